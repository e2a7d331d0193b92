/*
 * Lists the positive chances of a ChancesForSection as lines of "percent - name", with a progress
 * bar shown while loading. beginDelayedTransition on the root animates the switch between the
 * loading and loaded states.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.transitionseverywhere.TransitionManager

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.ChancesForSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class ChancesForSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    private val root = itemView.findViewById<FrameLayout>(R.id.lChancesSectionRoot)
    private val chancesText = itemView.findViewById<TextView>(R.id.lChancesSectionText)
    private val progressBar = itemView.findViewById<ProgressBar>(R.id.lChancesSectionProgressBar)

    override fun bindSection(section: DetailsSection) {
        if (section is ChancesForSection) {
            TransitionManager.beginDelayedTransition(root)
            progressBar.visibleOrInvisible(section.isLoading)
            chancesText.visibleOrGone(!section.isLoading)

            // Names come from the chances_for_names array by each chance's position, so zero
            // entries are first turned into null and dropped only after mapping, which keeps the
            // indexes lined up with the names. The list is then reversed: for chances [0, 0.3,
            // 0.1], index 2 is printed first, then index 1, and index 0 is left out.
            chancesText.text = section.chances.mapIndexed { index, chance ->
                if (chance.toDouble() > 0) {
                    "${chance.toDouble().toPercentString()} - ${itemView.context.resources.getStringArray(R.array.chances_for_names)[index]}"
                } else {
                    null
                }
            }.reversed()
                    .filterNotNull()
                    .joinToString(separator = "\n")
        }
    }
}
