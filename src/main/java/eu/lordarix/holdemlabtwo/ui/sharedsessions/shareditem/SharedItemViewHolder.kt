/*
 * Fills one shared-session row with the session's name, the owner's name and the session's date
 * and time. It also wires the row body and its delete area to the callbacks the adapter supplies.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions.shareditem

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.database.DBSharedSession

class SharedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Public so the adapter can register it with its ViewBinderHelper.
     */
    val swipeLayout : SwipeRevealLayout = itemView.findViewById(R.id.lSharedItemSwipeLayout)
    private val container : ConstraintLayout = itemView.findViewById(R.id.lSharedItemContainer)
    private val context : Context = itemView.context
    private val ownerNameTv : TextView = itemView.findViewById(R.id.lSharedItemOwnerName)
    private val sessionNameTv : TextView = itemView.findViewById(R.id.lSharedItemSessionName)
    private val timeTv : TextView = itemView.findViewById(R.id.lSharedItemTime)
    private val dateTv : TextView = itemView.findViewById(R.id.lSharedItemDate)
    private val deleteButton : LinearLayout = itemView.findViewById(R.id.lSharedItemDeleteContainer)

    fun bind(state: DBSharedSession,
             onClick: (DBSharedSession) -> Unit,
             onDelete: (DBSharedSession) -> Unit) = with(state) {

        sessionNameTv.text = name
        ownerNameTv.text = playerName

        // Both labels come from the same instant, so date and time always describe one moment.
        val dateMillis = dateTime.millis
        // Shows a numeric date that always includes the year, formatted for the device's locale.
        dateTv.text = DateUtils.formatDateTime(context, dateMillis,
                DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        timeTv.text = DateUtils.formatDateTime(context, dateMillis, DateUtils.FORMAT_SHOW_TIME)

        // Listeners are replaced on every bind, so a recycled holder always reports the session it
        // currently shows.
        container.setOnClickListener { onClick(state) }
        deleteButton.setOnClickListener { onDelete(state) }
    }
}
