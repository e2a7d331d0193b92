/*
 * Leaf entry of the predefined tree, holding a name, a hand count and a range string.
 */
package eu.lordarix.holdemlabtwo.model.predefinedranges

data class PredefinedRange(override val name: String,
                      val handsNumber: Int,
                      val rangeStringOld: String) : PredefinedItem {
}
