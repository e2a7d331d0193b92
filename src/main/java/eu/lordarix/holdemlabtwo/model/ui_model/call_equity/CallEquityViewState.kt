/*
 * Holds the call-equity screen's current step and its pot size, call size and player equity, each
 * defaulting to Static.NO_VALUE converted to its type.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.call_equity

import eu.lordarix.holdemlabtwo.statics.Static

data class CallEquityViewState(
        val step: Step,
        val potSize: Long = Static.NO_VALUE.toLong(),
        val callSize: Long = Static.NO_VALUE.toLong(),
        val playerEquity: Float = Static.NO_VALUE.toFloat()
) {

    enum class Step(val number: Int) {
        ENTER_POT_SIZE(0),
        ENTER_CALL_SIZE(1),
        RESULT(2)
    }

}
