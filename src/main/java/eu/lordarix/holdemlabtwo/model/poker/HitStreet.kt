/*
 * Wraps a single street number as a comparable value type.
 */
package eu.lordarix.holdemlabtwo.model.poker

data class HitStreet (
    val street : Int
)
