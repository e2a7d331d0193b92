/*
 * Folder entry for the save/load list.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.save_load

/**
 * Data-class equality compares these lambdas by reference, so two otherwise equal states differ
 * unless they share the same callback objects.
 */
data class FolderViewState(
        override val id: Int,
        override val name: String,
        override val isPredefined: Boolean,
        override val onClick: () -> Unit,
        override val onDelete: () -> Unit,
        override val onRename: () -> Unit
) : SaveLoadItemState
