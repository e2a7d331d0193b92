/*
 * Adapts a CurrentSession to the notes screen. It builds the scope list and the suggestion words
 * once at construction, then reads or writes the note field that belongs to each scope. Game maps
 * to session.note, Street to streetNotes by index, and Player to that player's note by list
 * position.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import android.content.Context

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.session.CurrentSession

class NotesModel(val session: CurrentSession, context: Context) : NotesContract.Model {
    override val notesScopes: List<NoteScope>
    override val suggestions: List<String>
    /**
     * Unnamed players get a numbered label; index 0 is formatted with 1.
     */
    private val playerNames = session.players.mapIndexed { i, player ->
        player.name ?: context.getString(R.string.player_name, i + 1)
    }

    init {
        suggestions = context.resources.getStringArray(R.array.notes_suggestions).toList() + playerNames
        // The order is Game first, then streets with ids 0 upward in street_names order, then
        // players.
        notesScopes = listOf<NoteScope>(NoteScope.Game(context.getString(R.string.notes_scope_game))) +
                context.resources.getStringArray(R.array.street_names).mapIndexed { i, s ->
                    NoteScope.Street(s, i)
                } + session.players.mapIndexed { i, _ ->
            NoteScope.Player(playerNames[i], i)
        }
    }

    /**
     * Empty or whitespace-only text is stored as null, so clearing the field removes the note.
     */
    override fun saveNote(scope: NoteScope, note: String) {
        when (scope) {
            is NoteScope.Game -> session.note = note.trim().ifEmpty { null }
            is NoteScope.Street -> session.streetNotes[scope.streetId] = note.trim().ifEmpty { null }
            is NoteScope.Player -> session.players[scope.playerId].note = note.trim().ifEmpty { null }
        }
    }

    override fun loadNote(noteScope: NoteScope): String? {
        return when (noteScope) {
            is NoteScope.Game -> session.note
            is NoteScope.Street -> session.streetNotes[noteScope.streetId]
            is NoteScope.Player -> session.players[noteScope.playerId].note
        }
    }
}
