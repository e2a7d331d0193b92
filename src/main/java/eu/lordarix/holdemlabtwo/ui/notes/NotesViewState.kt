/*
 * Parcelable screen state holding the shown note, available scopes, suggestions and the selected
 * scope.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import kotlinx.parcelize.Parcelize
import pl.zenreno.mvparchitecture.mvp.MvpViewState

@Parcelize
data class NotesViewState(
    val note: String?,
    val scopes: List<NoteScope>,
    val suggestions: List<String>,
    val currentScope: NoteScope,
) : MvpViewState
