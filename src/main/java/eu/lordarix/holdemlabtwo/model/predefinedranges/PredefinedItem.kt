/*
 * Common interface for predefined folders and ranges, requiring only a name.
 */
package eu.lordarix.holdemlabtwo.model.predefinedranges

interface PredefinedItem {
    val name: String
}
