/*
 * Details section with an icon resource id, a text, a locked flag and a click callback.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class TextSection(
    val iconRes: Int,
    val text: String,
    val locked: Boolean,
    val onClick: () -> Unit
) : DetailsSection
