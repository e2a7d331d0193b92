/*
 * Immutable snapshot of the main screen's emptiness flags, street and dead-card settings; any
 * change needs a new instance.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.main

data class MainActivityState(
        val tableCardsEmpty: Boolean,
        val playersEmpty: Boolean,
        val allEmpty: Boolean,
        val streetId: Int,
        val deadCardsNumber: Int,
        val deadCardEnabled: Boolean
)
