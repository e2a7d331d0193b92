/*
 * Common type for hit list entries, exposing only a name.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.hits

interface HitItem {
    val name: String
}
