/*
 * Details section for an EvalEquity result, null by default, plus a sample count and an exactness
 * flag.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

import com.example.calculationlib.model.EvalEquity

data class EquitiesSection(
        val isLoading: Boolean = false,
        val equities: EvalEquity? = null,
        val sample: Long = 0,
        val isExact: Boolean = false
) : DetailsSection
