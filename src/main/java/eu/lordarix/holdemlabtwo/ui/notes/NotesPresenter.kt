/*
 * Drives the notes screen: on construction it takes the first scope in model.notesScopes that
 * matches the entry's scope and builds the state from it, unless a restored state is given.
 * Changing scope reloads that scope's note into a copied state. Each edit is saved to the model
 * under the current scope, and deletion clears every scope in the state.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import com.example.calculationlib.utils.toast
import eu.lordarix.holdemlabtwo.R
import pl.zenreno.mvparchitecture.mvp.BaseMvpPresenter

class NotesPresenter(
    private val entry: NotesActivityEntry,
    restoredViewState: NotesViewState?,
    private val model: NotesContract.Model,
) : BaseMvpPresenter<NotesViewState, NotesContract.View>(), NotesContract.Presenter {

    override lateinit var currentState: NotesViewState
    private lateinit var startingScope: NoteScope

    init {
        // Starting scope is the first available scope matching the entry's scope
        for(scope in model.notesScopes) {
            // Game matches on kind alone, while Street and Player also need equal ids, so an entry
            // for player 3 skips a Player scope with id 2.
            val isStartingScope = when(scope) {
                is NoteScope.Game -> entry.noteScope is NoteScope.Game
                is NoteScope.Street -> (entry.noteScope is NoteScope.Street) && scope.streetId == entry.noteScope.streetId
                is NoteScope.Player -> (entry.noteScope is NoteScope.Player) && scope.playerId == entry.noteScope.playerId
            }
            if(isStartingScope) {
                startingScope = scope
                currentState = restoredViewState ?: NotesViewState(
                    note = model.loadNote(startingScope),
                    suggestions = model.suggestions,
                    scopes = model.notesScopes,
                    currentScope = startingScope
                )
                break
            }
        }
        // Reached when no scope matched, including when the scope list is empty.
        if (!this::startingScope.isInitialized) {
            throw NoSuchElementException("Collection contains no element matching the predicate.")
        }
    }

    override fun changeScope(scope: NoteScope) {
        refreshState(
            currentState.copy(
                currentScope = scope,
                note = model.loadNote(scope)
            )
        )
    }

    override fun onNoteChanged(note: String) {
        model.saveNote(currentState.currentScope, note)
    }

    override fun deleteAllNotes() {
        currentState.scopes.forEach {
            // Clears by saving an empty string for each scope in the state.
            model.saveNote(it, "")
        }
        mvpView?.mvpContext?.toast(R.string.all_notes_deleted)
    }
}
