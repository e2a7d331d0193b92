/*
 * Shows each card of a BestWorstState in a grid cell. Each cell is given the card looked up in
 * Static.ALL_CARDS by its stored index, the equity at the same position and the state's shared
 * starting equity.
 */
package eu.lordarix.holdemlabtwo.ui.best_worst

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.BestWorstState
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.widget.BestWorstCardView
import eu.lordarix.holdemlabtwo.util.extensions.inflate

class BestWorstListAdapter(
    val data: BestWorstState
) : RecyclerView.Adapter<BestWorstListAdapter.BestWorstViewHolder>() {
    /**
     * The count follows cards, so equities must hold at least as many entries.
     */
    override fun getItemCount(): Int = data.cards.size

    override fun onBindViewHolder(holder: BestWorstViewHolder, position: Int) {
        with(holder.bestWorstCardView) {
            // For position 2 this binds ALL_CARDS[cards[2]] with equities[2].
            bindData(
                Static.ALL_CARDS[data.cards[position]],
                data.equities[position],
                data.startingEquity
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BestWorstViewHolder =
        BestWorstViewHolder(
            parent.inflate(R.layout.viewholder_best_worst_card, false)
        )

    class BestWorstViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // The view is looked up once per holder and reused on each rebind.
        val bestWorstCardView: BestWorstCardView = itemView.findViewById(R.id.lBestWorstCardView)
    }
}
