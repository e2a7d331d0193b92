/*
 * Common contract that lets folder, range and session entries share one save/load list.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.save_load

interface SaveLoadItemState {
    val id: Int
    val name: String
    val onClick: () -> Unit
    val onDelete: () -> Unit
    val onRename: () -> Unit
    val isPredefined: Boolean
}
