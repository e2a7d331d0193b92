/*
 * Details section with a click callback, a locked flag and notes keyed by NoteScope, empty by
 * default.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

import eu.lordarix.holdemlabtwo.ui.notes.NoteScope

data class NotesSection(
    val onClick: () -> Unit,
    val notes: Map<NoteScope, Pair<String?, Boolean>> = emptyMap(),
    val locked: Boolean
) : DetailsSection
