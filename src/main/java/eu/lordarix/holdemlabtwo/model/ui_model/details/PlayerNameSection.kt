/*
 * Details section with a player name, a rename callback and two nullable side callbacks.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class PlayerNameSection(
    val name: String,
    val renameAction: () -> Unit,
    val leftAction: (() -> Unit)?,
    val rightAction: (() -> Unit)?
) : DetailsSection
