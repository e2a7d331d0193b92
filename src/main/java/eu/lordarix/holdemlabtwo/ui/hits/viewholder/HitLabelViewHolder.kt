/*
 * Row holder that shows a hit item's name as a plain label.
 */
package eu.lordarix.holdemlabtwo.ui.hits.viewholder

import android.view.View
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem

class HitLabelViewHolder(itemView: View) : HitItemViewHolder(itemView) {

    val name: TextView = itemView.findViewById(R.id.lHitLabelName)

    override fun bindData(item: HitItem) {
        // The name is inserted into the hit_label_string format resource rather than shown as is.
        name.text = context.getString(R.string.hit_label_string, item.name)
    }
}
