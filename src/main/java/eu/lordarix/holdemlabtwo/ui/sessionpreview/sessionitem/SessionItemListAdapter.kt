/*
 * Adapts a list of per-player session states to a RecyclerView. Each row inflates the same item
 * layout and hands its state to the view holder for binding.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.util.extensions.inflate

import kotlin.properties.Delegates

class SessionItemListAdapter : RecyclerView.Adapter<SessionItemViewHolder>() {

    /**
     * Every assignment of a list, even an equal one, triggers a full notifyDataSetChanged refresh.
     * Changing the list in place does not, so callers must assign a new list.
     */
    var list: List<SessionItemViewholderState> by Delegates.observable(listOf(), { _, _, _ ->
        notifyDataSetChanged()
    })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionItemViewHolder {
        return SessionItemViewHolder(parent.inflate(R.layout.viewholder_sessionitem))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SessionItemViewHolder, position: Int) {
        holder.bind(list[position])
    }
}
