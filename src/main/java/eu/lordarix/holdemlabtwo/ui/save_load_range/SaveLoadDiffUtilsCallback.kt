/*
 * Tells DiffUtil how the saved-items list changed, so the adapter updates only the affected rows.
 */
package eu.lordarix.holdemlabtwo.ui.save_load_range

import androidx.recyclerview.widget.DiffUtil

import eu.lordarix.holdemlabtwo.model.ui_model.save_load.SaveLoadItemState

/**
 * Takes the new list first and the old list second; swapping the arguments would turn insertions
 * into removals.
 */
class SaveLoadDiffUtilsCallback(val newList : List<SaveLoadItemState>, val oldList : List<SaveLoadItemState>) : DiffUtil.Callback() {
    /**
     * Matching needs both the same runtime class and the same id. For example, a folder and a
     * range that both have id 5 count as different rows.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) : Boolean = (newList[newItemPosition]::class.java == oldList[oldItemPosition]::class.java && newList[newItemPosition].id == oldList[oldItemPosition].id)

    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    /**
     * Relies on the items' equals, so a matched item with any changed field is rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = newList[newItemPosition] == oldList[oldItemPosition]

}
