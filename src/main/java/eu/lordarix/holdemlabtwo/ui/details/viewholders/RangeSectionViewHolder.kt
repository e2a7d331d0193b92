/*
 * Binds a RangeSection to a row with a small range view, edit and preview icons, and a percent
 * label with its caption. The constructor looks up the child views once, and bindSection fills
 * them from the section. A streetId of 0 stands for the starting range. Any higher value picks the
 * street_names entry at streetId minus one. Taps on the range view and on the edit icon both call
 * onEditRange.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.RangeSection
import eu.lordarix.holdemlabtwo.ui.widget.SmallRangeView
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

class RangeSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    private val context: Context
    private val rangeView: SmallRangeView
    private val editImage: ImageView
    private val previewImage: ImageView
    private val percentTv: TextView
    private val ofTv: TextView

    init {
        context = itemView.context

        rangeView = itemView.findViewById(R.id.lRangeSectionRange)
        editImage = itemView.findViewById(R.id.lRangeSectionEdit)
        previewImage = itemView.findViewById(R.id.lRangeSectionPreview)
        percentTv = itemView.findViewById(R.id.lRangeSectionPercentTv)
        ofTv = itemView.findViewById(R.id.lRangeSectionOfTv)
    }

    override fun bindSection(section: DetailsSection) {
        if (section !is RangeSection)
            return

        // The filter is on only after the first street and only when the section keeps less than
        // the whole range. For example, percent 0.4 with streetId 2 gives true, while percent 1 or
        // streetId 0 gives false.
        val filterOn = section.percent < 1f && section.streetId > 0

        rangeView.setRangeNumber(section.handsNumber)
        rangeView.setOnClickListener { section.onEditRange() }
        rangeView.isFilterOn = filterOn

        editImage.visibleOrGone(section.streetId == 0)
        editImage.setOnClickListener { section.onEditRange() }
        previewImage.setOnClickListener { section.onPreviewRange() }

        percentTv.text = section.percent.toPercentString()
        ofTv.text = if (section.streetId == 0) context.getString(R.string.range_of_all_hands)
        else context.getString(
            R.string.range_of_prev_street,
            context.resources.getStringArray(R.array.street_names)[section.streetId - 1]
        )

        // Both labels stay visible for streetId 0 even though filterOn is false there.
        percentTv.visibleOrGone(filterOn || section.streetId == 0)
        ofTv.visibleOrGone(filterOn || section.streetId == 0)
    }
}
