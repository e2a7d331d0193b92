package eu.lordarix.holdemlabtwo.model.poker

/**
 * Value type holding one integer street, compared by that value.
 */
data class StreetHandStrength(val street: Int)
