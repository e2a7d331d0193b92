/*
 * Shows a grid of cards to pick from, with one blank cell inserted at adapter position 10, so
 * there is always one more item than there are cards. Binding shifts adapter positions above 10
 * back by one to find the card, and notifyCardWithIdChanged applies the reverse shift. Each card
 * cell takes its look from notAvailableCards and selectedCards, both indexed or matched by card
 * id, and every tap reports that id to callback.
 */
package eu.lordarix.holdemlabtwo.ui.select_cards

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.ui.widget.CardView
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.inflate

class CardsToChooseListAdapter(
    val cards: List<Card>,
    val notAvailableCards: BooleanArray,
    val selectedCards: List<Int>,
    val callback: ClickCardListener): RecyclerView.Adapter<CardsToChooseListAdapter.ViewHolder>() {

    companion object {
        val TYPE_CARD = 0
        val TYPE_SPACE = 1
    }

    /**
     * When true, cards that are still available and not chosen are drawn at 0.4 alpha. Changing it
     * does not notify the adapter, so cells only change once they are rebound.
     */
    var cantSelectMore = false

    override fun getItemViewType(position: Int): Int {
        return if (position == 10) TYPE_SPACE else TYPE_CARD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardsToChooseListAdapter.ViewHolder {
        val v = parent.inflate(R.layout.viewholder_select_card)
        return if (viewType == TYPE_SPACE) {
            SpaceViewHolder(v)
        } else {
            ViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: CardsToChooseListAdapter.ViewHolder, pos: Int) {
        if (holder is SpaceViewHolder) return
        // Undoes the blank cell at 10: adapter position 11 shows cards[10], and position 9 shows
        // cards[9].
        val position = if (pos > 10) pos -1 else pos
        val cardId = cards[position].id
        if (!notAvailableCards[cardId] && !selectedCards.contains(cardId) && cantSelectMore) {
            holder.cardView.alpha = 0.4f
        } else {
            holder.cardView.alpha = 1.0f
        }
        holder.cardView.setCard(cards[position], !notAvailableCards[cardId])
        holder.cardView.unavailable = notAvailableCards[cardId]
        holder.cardView.choosen = selectedCards.contains(cardId)
        holder.cardView.setOnClickListener {
            callback.onClick(cardId)
        }
    }

    override fun getItemCount() = cards.size+1

    fun notifyCardWithIdChanged(cardId: Int) {
        val card = cards.filter { it.id == cardId }
        if (card.isNotEmpty()) {
            val pos = cards.indexOf(card[0])
            // Shifts list indexes from 10 up by one past the blank cell, so a card at list index
            // 12 refreshes adapter position 13. Only the first card with a matching id is
            // refreshed.
            notifyItemChanged(if (pos > 9) pos + 1 else pos)
        }
    }

    open class ViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val cardView: CardView = v.findViewById(R.id.lViewholderSelectCard)
    }

    /**
     * Uses the same layout as a card cell but hides its CardView, so position 10 keeps the cell's
     * space and shows nothing.
     */
    class SpaceViewHolder(v: View): ViewHolder(v) {
        init {
            val cardView: CardView = v.findViewById(R.id.lViewholderSelectCard)
            cardView.gone()
        }
    }

    interface ClickCardListener {
        fun onClick(cardId: Int)
    }
}
