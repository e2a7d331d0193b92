/*
 * Details section with click and finish callbacks and an optional time that defaults to null.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class YouArePremiumSection(
    val onClick: () -> Unit,
    val onFinished: () -> Unit,
    val time: Long? = null
) : DetailsSection
