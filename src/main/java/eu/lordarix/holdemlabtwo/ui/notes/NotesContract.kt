/*
 * Declares the MVP parts of the notes screen: a view rendering NotesViewState, a presenter for
 * scope changes, note edits and delete-all, and a model storing one note per scope.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import pl.zenreno.mvparchitecture.mvp.MvpPresenter
import pl.zenreno.mvparchitecture.mvp.MvpView

interface NotesContract {
    interface View : MvpView<NotesViewState>

    interface Presenter : MvpPresenter<NotesViewState, View> {
        fun changeScope(scope: NoteScope)
        fun onNoteChanged(note: String)

        fun deleteAllNotes()
    }

    interface Model {
        val notesScopes: List<NoteScope>
        val suggestions: List<String>
        fun saveNote(scope: NoteScope, note: String)
        fun loadNote(scope: NoteScope): String?
    }
}
