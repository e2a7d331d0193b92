/*
 * Base holder for detail rows: subclasses bind any DetailsSection and may release per-row
 * resources in onRecycle, which does nothing by default.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection

abstract class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bindSection(section: DetailsSection)

    open fun onRecycle() {

    }
}
