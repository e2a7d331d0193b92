/*
 * Binds one player's session state into a row: the name label plus a container that shows a range
 * view or a two-card hand view. The container keeps at most one child. Each branch reuses that
 * child when it already has the right type, and otherwise clears the container and adds a fresh
 * view.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.ui.widget.HandView
import eu.lordarix.holdemlabtwo.ui.widget.SmallRangeView

class SessionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name = itemView.findViewById<TextView>(R.id.lSessionItemPlayerName)
    private val container = itemView.findViewById<FrameLayout>(R.id.lSessionItemHandRangeContainer)

    fun bind(state: SessionItemViewholderState) {
        // Without a stored name the label falls back to a numbered placeholder. playerId is
        // zero-based, so playerId 0 is shown as player 1.
        name.text = state.name ?: itemView.context.getString(R.string.player_name, state.playerId + 1)
        // A player with neither a range nor cards shows nothing, so a reused holder drops the view
        // of the player it showed before.
        if (state.range == null && state.cards == null) container.removeAllViews()

        if (state.range != null) {
            val rangeView = container.getChildAt(0) as? SmallRangeView ?: run {
                container.removeAllViews()
                SmallRangeView(itemView.context).also { container.addView(it) }
            }

            rangeView.setRange(state.range)
        }

        // When both range and cards are set, this branch runs second and replaces the range view
        // just filled, so the cards are what is shown.
        if (state.cards != null) {
            val cardsView = container.getChildAt(0) as? HandView ?: run {
                container.removeAllViews()
                HandView(itemView.context).also { container.addView(it) }
            }

            // Only the first two cards are read, so a shorter array throws.
            cardsView.setCards(state.cards[0], state.cards[1])
        }
    }
}
