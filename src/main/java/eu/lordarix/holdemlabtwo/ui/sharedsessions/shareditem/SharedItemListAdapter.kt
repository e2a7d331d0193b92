/*
 * Feeds shared sessions to a RecyclerView, one swipeable row each. Row taps and delete taps go
 * straight to the presenter, which updates its state; the new items are then assigned to list.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions.shareditem

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.ViewBinderHelper
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.database.DBSharedSession
import eu.lordarix.holdemlabtwo.ui.sharedsessions.SharedSessionsContract
import eu.lordarix.holdemlabtwo.util.extensions.inflate

class SharedItemListAdapter(private val presenter: SharedSessionsContract.Presenter) : RecyclerView.Adapter<SharedItemViewHolder>() {

    /**
     * Each assignment redraws every row, with no item-level diffing.
     */
    var list: List<DBSharedSession> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    private val viewBinderHelper = ViewBinderHelper()


    init {
        // Opening one row's swipe menu closes any other open row.
        viewBinderHelper.setOpenOnlyOne(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedItemViewHolder {
        return SharedItemViewHolder(parent.inflate(R.layout.viewholder_shareditem))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: SharedItemViewHolder, position: Int) {
        val session = list[position]
        // Swipe open/closed state is tracked under the session's hash code string. Sessions with
        // equal hash codes would share that state.
        viewBinderHelper.bind(holder.swipeLayout, session.hashCode().toString())
        holder.bind(session, { presenter.clickSession(session) }, { presenter.deleteSession(session) })
    }
}
