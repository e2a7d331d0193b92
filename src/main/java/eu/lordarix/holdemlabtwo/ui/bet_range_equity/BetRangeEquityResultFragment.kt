/*
 * Shows the result screen of the bet-versus-range equity flow. The companion's newInstance packs
 * the hand, pot, bet and raise sizes, the action form state and the results into the arguments
 * Bundle, and lazy properties read them back. onCreateView fills the summary views from those
 * values, wires the edit listeners and renders the result rows through refreshResults.
 * refreshResults can be called again later with new results, but only after onCreateView has
 * assigned rowsContainer. Taps on the summary sections are reported through backToStepListener as
 * step numbers of BetRangeEquityViewState.Step.
 */
package eu.lordarix.holdemlabtwo.ui.bet_range_equity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeEquityViewState
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeResultViewState
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeFormViewState
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionType
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.widget.ResultRowView
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone
import kotlinx.android.synthetic.main.fragment_bet_range_result.view.*

class BetRangeEquityResultFragment : Fragment() {

    companion object {
        /**
         * A null hand is allowed and stands for the bluff case, which onCreateView shows in place
         * of the hero hand.
         */
        fun newInstance(hand: Hand?, potSize: Long, betSize: Long, raiseSize: Long, actions: ActionRangeFormViewState, results: BetRangeResultViewState): BetRangeEquityResultFragment {
            val fragment = BetRangeEquityResultFragment()
            Bundle().apply {
                putParcelable(ARG_BETTING_HAND, hand)
                putLong(ARG_POT_SIZE, potSize)
                putLong(ARG_BET_SIZE, betSize)
                putLong(ARG_RAISE_SIZE, raiseSize)
                putParcelable(ARG_ACTIONS_STATE, actions)
                putParcelable(ARG_RESULTS, results)
            }.let {
                fragment.arguments = it
            }
            return fragment
        }

        const val ARG_BETTING_HAND = "arg.bet.range.result.hand"
        const val ARG_POT_SIZE = "arg.bet.range.result.pot"
        const val ARG_BET_SIZE = "arg.bet.range.result.bet"
        const val ARG_RAISE_SIZE = "arg.bet.range.result.raise"
        const val ARG_ACTIONS_STATE = "arg.bet.range.result.actions.state"
        const val ARG_RESULTS = "arg.bet.range.result.results"
    }

    private lateinit var rowsContainer: LinearLayout
    // Read lazily on first access, so it is null both when no hand was passed and when arguments
    // are missing.
    val hand by lazy { arguments?.getParcelable(ARG_BETTING_HAND) as Hand? }
    // Falls back to 0 only when the fragment has no arguments at all; a Bundle without the key
    // also yields 0 from getLong.
    private val potSize by lazy { arguments?.getLong(ARG_POT_SIZE) ?: 0L }
    private val betSize by lazy { arguments?.getLong(ARG_BET_SIZE) ?: 0L }
    private val raiseSize by lazy { arguments?.getLong(ARG_RAISE_SIZE) ?: 0L }
    // Throws if the fragment was not built through newInstance, because requireArguments and the
    // non-null assertion both fail on missing state.
    private val actionState by lazy { requireArguments().getParcelable<ActionRangeFormViewState>(ARG_ACTIONS_STATE)!! }

    // Receives a Step number so the host can return to that step; while it is null, taps on the
    // summary do nothing.
    var backToStepListener: ((Int) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bet_range_result, container, false)

        // Exactly one of the hand and bluff views is visible, chosen by whether a hand was passed.
        view.lBetRangeResultHand.visibleOrGone(hand != null)
        view.lBetRangeResultBluff.visibleOrGone(hand == null)

        hand?.let {
            view.lBetRangeResultHand.setCards(it.card1, it.card2)
        }

        view.lBetRangeResultPotSize.valueString = potSize.toString()
        view.lBetRangeResultBetSize.valueString = betSize.toString()
        // The raise row is hidden when raiseSize equals Static.NO_VALUE, but its value string is
        // still set.
        view.lBetRangeResultRaiseSize.visibleOrGone(raiseSize != Static.NO_VALUE.toLong())
        view.lBetRangeResultRaiseSize.valueString = raiseSize.toString()

        // A missing CALL or FOLD entry leaves that label with whatever text the layout gives it,
        // unlike RAISE, whose label is hidden.
        actionState.actions[ActionType.CALL]?.let {
            view.lBetRangeResultRangeActionValueCall.text = it.percent.toPercentString()
        }

        actionState.actions[ActionType.FOLD]?.let {
            view.lBetRangeResultRangeActionValueFold.text = it.percent.toPercentString()
        }

        actionState.actions[ActionType.RAISE]?.let {
            view.lBetRangeResultRangeActionValueRaise.text = it.percent.toPercentString()
        } ?: run {
            view.lBetRangeResultRangeActionValueRaise.gone()
        }

        setupListeners(view)

        // Must be assigned before refreshResults, since rowsContainer is lateinit and reading it
        // earlier throws.
        rowsContainer = view.lBetRangeResultResultRowsContainer

        val results = arguments?.getParcelable<BetRangeResultViewState>(ARG_RESULTS)!!

        refreshResults(results)

        // Logged on every view creation, including re-creation of the same fragment.
        requireActivity().logFirebaseEvent("z_bet_range_equity_result")

        return view
    }

    private fun setupListeners(rootView: View) {
        rootView.lBetRangeResultHeroHandContainer.setOnClickListener {
            backToStepListener?.invoke(BetRangeEquityViewState.Step.SELECT_HAND.number)
        }
        rootView.lBetRangeResultPotSize.onEdit = {
            backToStepListener?.invoke(BetRangeEquityViewState.Step.POT_SIZE.number)
        }

        rootView.lBetRangeResultBetSize.onEdit = {
            backToStepListener?.invoke(BetRangeEquityViewState.Step.BET_SIZE.number)
        }

        rootView.lBetRangeResultRaiseSize.onEdit = {
            backToStepListener?.invoke(BetRangeEquityViewState.Step.RAISE_SIZE.number)
        }

        rootView.lBetRangeResultVillainRangeContainer.setOnClickListener {
            backToStepListener?.invoke(BetRangeEquityViewState.Step.SELECT_ACTIONS_FILTERS.number)
        }
    }

    // Rebuilds rows only when the count changes. For example, 3 existing rows and 4 results clear
    // the container and add 4 new rows, while 4 rows and 4 results reuse the views and only update
    // their state. Children that are not ResultRowView are skipped.
    fun refreshResults(results: BetRangeResultViewState) {
        if (results.rows.size != rowsContainer.childCount) {
            rowsContainer.removeAllViews()
            createRows(results.rows.size)
        }

        results.rows.forEachIndexed { index, state ->
            rowsContainer.getChildAt(index)?.let {
                (it as? ResultRowView)?.setViewState(state)
            }
        }
    }

    // An empty range (1..0) adds nothing when count is 0.
    private fun createRows(count: Int) {
        (1..count).forEach {
            rowsContainer.addView(ResultRowView(requireContext()))
        }
    }
}
