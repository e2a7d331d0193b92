/*
 * Shows the result of a pot-odds check: the pot and call sizes, the equity needed to break even on
 * a call, and, when the player's equity is known, that equity and the expected profit of calling.
 * newInstance packs the three inputs into the fragment's arguments, and the lazy properties read
 * them back on first use in onCreateView. Tapping edit on the pot row reports step 0 through
 * backToStepListener, and the call row reports step 1, so the host can return to that input. Each
 * time the view is created, two analytics events are logged.
 */
package eu.lordarix.holdemlabtwo.ui.call_equity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.ui.widget.ResultRowView
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString

class CallEquityResultFragment: Fragment() {

    companion object {
        val ARG_POT_SIZE : String = "arg.call.equity.result.pot"
        val ARG_CALL_SIZE : String = "arg.call.equity.result.call"
        val ARG_PLAYER_EQUITY : String = "arg.call.equity.result.equity"
        val NO_VALUE = -1L

        /**
         * A null input is stored as NO_VALUE, which is -1 for the sizes and -1f for equity.
         * onCreateView reads -1f equity as unknown and hides the equity and profit rows.
         */
        fun newInstance(potSize: Long?, callSize: Long?, equity: Float?) : CallEquityResultFragment {
            val f = CallEquityResultFragment()
            val args = Bundle()
            args.putLong(ARG_POT_SIZE, potSize ?: NO_VALUE)
            args.putLong(ARG_CALL_SIZE, callSize ?: NO_VALUE)
            args.putFloat(ARG_PLAYER_EQUITY, equity ?: NO_VALUE.toFloat())
            f.arguments = args
            return f
        }
    }

    /**
     * The host sets this listener. While it is null, edit taps on the result rows do nothing.
     */
    interface BackToStepListener {
        fun backToStep(number: Int)
    }

    /**
     * These lazy reads need arguments to be set, as newInstance does. Otherwise the !! throws on
     * first access.
     */
    val potSize: Long by lazy { arguments!!.getLong(ARG_POT_SIZE, NO_VALUE) }
    val callSize: Long by lazy { arguments!!.getLong(ARG_CALL_SIZE, NO_VALUE) }
    val playerEquity: Float by lazy { arguments!!.getFloat(ARG_PLAYER_EQUITY, NO_VALUE.toFloat()) }

    var backToStepListener: BackToStepListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_call_result, container, false)

        view.findViewById<ResultRowView>(R.id.lCallResultPotSize).valueString = potSize.toString()
        view.findViewById<ResultRowView>(R.id.lCallResultPotSize).onEdit = { backToStepListener?.backToStep(0) }
        view.findViewById<ResultRowView>(R.id.lCallResultCallSize).valueString = callSize.toString()
        view.findViewById<ResultRowView>(R.id.lCallResultCallSize).onEdit = { backToStepListener?.backToStep(1) }

        // Break-even equity is the call divided by the final pot. For example, pot 100 and call 50
        // give 50 / 150 ≈ 0.333.
        val neededEquity = callSize.toFloat() / (potSize + callSize)
        view.findViewById<ResultRowView>(R.id.lCallResultNeededEquity).valueString = neededEquity.toPercentString()

        if (playerEquity == NO_VALUE.toFloat()) {
            view.findViewById<ResultRowView>(R.id.lCallResultYourEquity).gone()
            view.findViewById<ResultRowView>(R.id.lCallResultAvarageProfit).gone()
        } else {
            view.findViewById<ResultRowView>(R.id.lCallResultYourEquity).valueString = playerEquity.toPercentString()
            // The style is BAD only when the break-even share exceeds the player's equity. Equal
            // values count as GOOD.
            view.findViewById<ResultRowView>(R.id.lCallResultYourEquity).setValueStyle(if (neededEquity > playerEquity) ResultRowView.ValueStyle.BAD else ResultRowView.ValueStyle.GOOD)

            // This is the expected value of calling: the pot is won with probability equity and
            // the call is lost otherwise. Equity 0.4, pot 100 and call 50 give 40 − 30 = 10, which
            // is styled GOOD.
            val averageProfit = playerEquity * potSize - ((1 - playerEquity) * callSize)

            view.findViewById<ResultRowView>(R.id.lCallResultAvarageProfit).valueString = averageProfit.formatedValue
            view.findViewById<ResultRowView>(R.id.lCallResultAvarageProfit).setValueStyle(if (averageProfit > 0f) ResultRowView.ValueStyle.GOOD else ResultRowView.ValueStyle.BAD)
        }

        activity!!.logFirebaseEvent(FirebaseAnalytics.Event.SELECT_CONTENT,
                listOf(Pair(FirebaseAnalytics.Param.ITEM_NAME, this::class.java.simpleName)))

        activity!!.logFirebaseEvent("z_call_equity_result")

        view.findViewById<LinearLayout>(R.id.lCallResultRootContainer).requestFocus()

        return view
    }

    /**
     * Whole numbers print without decimals (10.0 becomes "10"), and others print with two decimals
     * (12.5 becomes "12.50").
     */
    val Float.formatedValue
        get() =  if (this == toLong().toFloat()) String.format("%.0f", this) else String.format("%.2f", this)
}
