/*
 * Fields common to folder, range and session records, so they can be handled together.
 */
package eu.lordarix.holdemlabtwo.model.database

interface DBItem {
    val id: Int
    val name: String
    val parent: Int
    val isPredefined :Boolean
}
