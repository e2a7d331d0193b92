/*
 * Saved-range entry for the save/load list, which adds a percent value to the shared item fields.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.save_load

data class RangeViewState(
        override val id: Int,
        override val name: String,
        val percent: Float,
        override val isPredefined: Boolean,
        override val onClick: () -> Unit,
        override val onDelete: () -> Unit,
        override val onRename: () -> Unit
) : SaveLoadItemState
