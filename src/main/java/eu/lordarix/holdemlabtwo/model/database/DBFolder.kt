/*
 * Immutable folder record that carries only the shared DBItem fields.
 */
package eu.lordarix.holdemlabtwo.model.database

data class DBFolder(
        override val id: Int,
        override val name: String,
        override val parent: Int,
        override val isPredefined: Boolean): DBItem
