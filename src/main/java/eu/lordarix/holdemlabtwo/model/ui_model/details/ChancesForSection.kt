/*
 * Details section of Double chances; the data class's equals compares the array by reference.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class ChancesForSection(
        val isLoading: Boolean = false,
        val chances: Array<Double> = arrayOf()
) : DetailsSection
