/*
 * A named folder node whose items can include nested folders, forming a tree.
 */
package eu.lordarix.holdemlabtwo.model.predefinedranges

data class PredefinedFolder(override val name: String, val items: List<PredefinedItem>) : PredefinedItem {
}
