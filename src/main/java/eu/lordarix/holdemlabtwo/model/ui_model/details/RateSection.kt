/*
 * Details section that holds only two callbacks, one to rate and one to decline.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class RateSection(
    val rate: () -> Unit,
    val dontRate: () -> Unit
) : DetailsSection
