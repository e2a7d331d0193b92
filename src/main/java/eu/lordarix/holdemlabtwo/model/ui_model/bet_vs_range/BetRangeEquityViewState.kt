/*
 * Holds the state of a step-by-step bet-versus-range form: the current step and the values entered
 * so far. The sizes default to Static.NO_VALUE until set, and the range and result states default
 * to new empty instances.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range

import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeFormViewState
import eu.lordarix.holdemlabtwo.statics.Static

data class BetRangeEquityViewState(
        val step: Step,
        val hand: Hand? = null,
        val potSize: Long = Static.NO_VALUE.toLong(),
        val betSize: Long = Static.NO_VALUE.toLong(),
        val raiseSize: Long = Static.NO_VALUE.toLong(),
        val actionRangesState: ActionRangeFormViewState = ActionRangeFormViewState(),
        val result: BetRangeResultViewState = BetRangeResultViewState()
) {

    /**
     * number gives each step's position, from 0 for hand selection to 5 for the result.
     */
    enum class Step(val number: Int) {
        SELECT_HAND(0),
        POT_SIZE(1),
        BET_SIZE(2),
        RAISE_SIZE(3),
        SELECT_ACTIONS_FILTERS(4),
        RESULT(5)
    }
}
