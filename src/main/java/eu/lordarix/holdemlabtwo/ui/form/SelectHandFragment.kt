/*
 * Shows a list of players with their two-card hands. The user can pick one of them or tap one of
 * two further options, which are wired to onChooseAnotherHandListener and onBluffListener.
 * newInstance packs the titles, player names and a flat array of card indexes into the arguments.
 * onCreateView rebuilds one clickable row per player from them and routes every tap to one of
 * three host-set callbacks, which do nothing while null.
 */
package eu.lordarix.holdemlabtwo.ui.form

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.widget.DividerView
import eu.lordarix.holdemlabtwo.ui.widget.SelectHandRowView

class SelectHandFragment: Fragment() {

    companion object {

        val ARG_TITLE = "arg.select.hand.title"
        val ARG_SUBTITLE = "arg.select.hand.subtitle"
        val ARG_PLAYERS_NAMES = "arg.select.hand.names"
        val ARG_HANDS = "arg.select.hand.hands"

        /**
         * hands must hold two indexes into Static.ALL_CARDS per player, and playerNames must have
         * at least one name per pair, or onCreateView throws an index error.
         */
        fun newInstance(title: kotlin.String, subtitle: kotlin.String, playerNames: kotlin.Array<kotlin.String>, hands: IntArray): SelectHandFragment {
            val fragment = SelectHandFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, title)
            args.putString(ARG_SUBTITLE, subtitle)
            args.putStringArray(ARG_PLAYERS_NAMES, playerNames)
            args.putIntArray(ARG_HANDS, hands)
            fragment.arguments = args
            return fragment
        }

    }

    var onSelectHandListener: ((Hand) -> Unit)? = null

    var onChooseAnotherHandListener: (() -> Unit)? = null

    var onBluffListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_select_hand_form, container, false)
        rootView.findViewById<TextView>(R.id.lFormHeaderTitle).text = arguments!!.getString(ARG_TITLE)
        rootView.findViewById<TextView>(R.id.lFormHeaderSubtitle).text = arguments!!.getString(ARG_SUBTITLE)
        val playersNames = (arguments?.getStringArray(ARG_PLAYERS_NAMES) ?: arrayOf())
        // Two card indexes per player, in the order of the players' names
        val playersCards = (arguments?.getIntArray(ARG_HANDS) ?: IntArray(0))
        // Integer division drops a trailing unpaired index, so 5 indexes give 2 rows; [0, 5, 12,
        // 30] gives row 0 with cards 0 and 5 and row 1 with cards 12 and 30.
        val size = playersCards.size / 2
        (0 until size).forEach { i ->
            val first: Card = Static.ALL_CARDS[playersCards[2*i]]
            val second: Card = Static.ALL_CARDS[playersCards[2*i+1]]
            // context!! relies on the fragment being attached, which holds while onCreateView
            // runs.
            val handView = SelectHandRowView(context!!)
            handView.setPlayerName(playersNames[i])
            handView.setCards(first, second)
            handView.setOnClickListener {
                // The tapped row's two cards are wrapped in a new Hand, with Static.NO_VALUE as
                // its first argument, before reaching the listener.
                onSelectHandListener?.invoke(Hand(Static.NO_VALUE, first, second))
            }
            rootView.findViewById<LinearLayout>(R.id.lSelectHandFormContainer).addView(handView)
            // A divider follows every row, including the last one.
            rootView.findViewById<LinearLayout>(R.id.lSelectHandFormContainer).addView(DividerView(context))
        }
        // These two option views are wired whether or not any hand rows were built.
        rootView.findViewById<FrameLayout>(R.id.lSelectHandFormSelectAnother).setOnClickListener {
            onChooseAnotherHandListener?.invoke()
        }
        rootView.findViewById<FrameLayout>(R.id.lSelectHandFormBluff).setOnClickListener {
            onBluffListener?.invoke()
        }
        return rootView
    }

}
