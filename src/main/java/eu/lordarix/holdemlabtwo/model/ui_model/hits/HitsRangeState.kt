/*
 * Holds a percent text and a combinations text as one value.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.hits

data class HitsRangeState(
    val percentString: String,
    val combinationsString: String
)
// todo remove?
