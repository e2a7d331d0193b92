/*
 * Immutable main-screen premium flag with an optional label text.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.main

data class MainActivityPremiumState(
        val isProOn: Boolean,
        val proText: String = ""
)
