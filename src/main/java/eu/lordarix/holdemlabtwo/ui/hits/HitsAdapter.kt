/*
 * Feeds a RecyclerView from a list of HitItem, using a range row for each HitItemRange entry and a
 * label row for every other entry. Range rows push their item's totalBitSet into selectionSubject
 * when the row or its checkbox is clicked, and push a HitWatchItem into showSubject when the image
 * is clicked. Both subjects are set by the owner, and clicks send nothing while they are null.
 * Binding with the DIFF_REFRESH_SELECTION payload refreshes only the selection of range rows
 * instead of doing a full rebind.
 */
package eu.lordarix.holdemlabtwo.ui.hits

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItemRange
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitWatchItem
import eu.lordarix.holdemlabtwo.ui.hits.viewholder.HitItemViewHolder
import eu.lordarix.holdemlabtwo.ui.hits.viewholder.HitLabelViewHolder
import eu.lordarix.holdemlabtwo.ui.hits.viewholder.HitRangeViewHolder
import eu.lordarix.holdemlabtwo.util.extensions.inflate
import io.reactivex.subjects.PublishSubject
import java.util.BitSet

class HitsAdapter: RecyclerView.Adapter<HitItemViewHolder>() {

    companion object {

        val TYPE_RANGE = 0
        val TYPE_LABEL = 1

        /**
         * Payload passed to notifyItemRangeChanged so that the payload overload of
         * onBindViewHolder calls refreshSelection instead of bindData.
         */
        val DIFF_REFRESH_SELECTION = "diff.refresh.selection"
    }

    /**
     * The owner replaces this list as a whole and must call a notify method afterwards, because
     * positions index straight into it.
     */
    var list: List<HitItem> = listOf()

    var selectionSubject: PublishSubject<BitSet>? = null

    var showSubject: PublishSubject<HitWatchItem>? = null

    override fun getItemViewType(position: Int): Int {
        return if(list[position] is HitItemRange) TYPE_RANGE else TYPE_LABEL
    }

    override fun onBindViewHolder(holder: HitItemViewHolder, position: Int) {
        holder.bindData(list[position])
    }

    override fun onBindViewHolder(
        holder: HitItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // A full bind happens only when there is no payload; when payloads are present, bindData
        // is skipped and only recognised payloads act.
        if(payloads.isEmpty()) holder.bindData(list[position])

        // Partial update: only the selection state of range rows is refreshed
        payloads.forEach {
            if(it == DIFF_REFRESH_SELECTION) {
                // Label holders ignore the payload. The cast below relies on the item at this
                // position still being a HitItemRange, as it was when the range view type was
                // chosen.
                when(holder) {
                    is HitRangeViewHolder -> holder.refreshSelection(list[position] as HitItemRange)
                }
            }
        }
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HitItemViewHolder {
        // Listeners are attached once, at creation, and read hitItem when the click happens, so
        // they act on whatever item the recycled holder currently holds; a null hitItem sends
        // nothing.
        return if(viewType == TYPE_RANGE) HitRangeViewHolder(parent.inflate(R.layout.viewholder_hit_range))
            .apply {
                view.setOnClickListener {
                    hitItem?.let { item -> selectionSubject?.onNext(item.totalBitSet) }
                }

                checkBox.setOnClickListener {
                    hitItem?.let { item -> selectionSubject?.onNext(item.totalBitSet) }
                }

                showImage.setOnClickListener {
                    hitItem?.let { item -> showSubject?.onNext(HitWatchItem(item)) }
                }

            } else HitLabelViewHolder(parent.inflate(R.layout.viewholder_hit_label))
    }

}
