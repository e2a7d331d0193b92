/*
 * Row holder for a selectable hit range that shows its name, percentage and a checkbox. bindData
 * fills the row from a HitItemRange, while refreshSelection later updates only the stored item and
 * the checkbox state, leaving name and percent untouched.
 */
package eu.lordarix.holdemlabtwo.ui.hits.viewholder

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItem
import eu.lordarix.holdemlabtwo.model.ui_model.hits.HitItemRange
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString

class HitRangeViewHolder(itemView: View) : HitItemViewHolder(itemView) {

    val transitionContainer: View = itemView.findViewById(R.id.lHitsRangeTransitionContainer)
    val name: TextView = itemView.findViewById(R.id.lHitRangeName)
    val percent: TextView = itemView.findViewById(R.id.lHitRangePercent)
    val checkBox: CheckBox = itemView.findViewById(R.id.lHitRangeCheckbox)
    val showImage: ImageView = itemView.findViewById(R.id.lHitRangeShowImage)

    /**
     * Last range given to this row; stays null until a HitItemRange is bound or refreshed.
     */
    var hitItem: HitItemRange? = null

    override fun bindData(item: HitItem) {
        // Any other HitItem type leaves the row as it was.
        if (item is HitItemRange) {
            name.text = item.name
            hitItem = item
            percent.text = item.percent.toPercentString()
            checkBox.isChecked = (item.isSelected || item.isSelectedByAnother)
            // A range selected by another shows checked but disabled, so this row cannot toggle
            // it.
            checkBox.isEnabled = !item.isSelectedByAnother
        }
    }

    fun refreshSelection(hitItem: HitItemRange) {
        this.hitItem = hitItem
        checkBox.isChecked = (hitItem.isSelected || hitItem.isSelectedByAnother)
        checkBox.isEnabled = !hitItem.isSelectedByAnother
    }
}
