/*
 * Abstract RecyclerView holder for hit list rows; subclasses look up their child views and fill
 * them from a HitItem in bindData.
 */
package eu.lordarix.holdemlabtwo.ui.hits.viewholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem

abstract class HitItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val view: View = itemView

    val context: Context = itemView.context

    abstract fun bindData(item: HitItem)
}
