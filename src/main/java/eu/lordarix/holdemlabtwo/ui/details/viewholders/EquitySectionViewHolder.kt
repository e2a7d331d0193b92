/*
 * Shows equity, win and tie percentages from an EquitiesSection, plus a line about the sample
 * behind them. While loading, the progress bar shows and the three value containers become
 * invisible, and beginDelayedTransition on the root animates that switch. Each value is formatted
 * with toPercentString, using a decimal count from getPlacesNumber.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.transitionseverywhere.TransitionManager

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.EquitiesSection
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class EquitySectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    private val root = itemView.findViewById<FrameLayout>(R.id.lEquitiesSectionRoot)
    private val progress = itemView.findViewById<ProgressBar>(R.id.lEquitiesSectionProgressBar)
    private val equity = itemView.findViewById<TextView>(R.id.lEquitiesSectionEquity)
    private val equityContainer = itemView.findViewById<LinearLayout>(R.id.lEquitiesSectionEquityContainer)
    private val win = itemView.findViewById<TextView>(R.id.lEquitiesSectionWin)
    private val winContainer = itemView.findViewById<LinearLayout>(R.id.lEquitiesSectionWinContainer)
    private val tie = itemView.findViewById<TextView>(R.id.lEquitiesSectionTie)
    private val tieContainer = itemView.findViewById<LinearLayout>(R.id.lEquitiesSectionTieContainer)
    private val sampleText = itemView.findViewById<TextView>(R.id.lEquitiesSectionSampleText)

    override fun bindSection(section: DetailsSection) {
        if (section is EquitiesSection) {
            TransitionManager.beginDelayedTransition(root)
            progress.visibleOrInvisible(section.isLoading)
            equityContainer.visibleOrInvisible(!section.isLoading)
            winContainer.visibleOrInvisible(!section.isLoading)
            tieContainer.visibleOrInvisible(!section.isLoading)
            // When equities is null, the three texts are not touched and keep whatever was bound
            // earlier.
            section.equities?.let { equities ->
                equity.text = equities.equity.toPercentString(getPlacesNumber(equities.equity))
                win.text = equities.win.toPercentString(getPlacesNumber(equities.win))
                tie.text = equities.tie.toPercentString(getPlacesNumber(equities.tie))
            }

            // The sample line shows when the sample count is positive or the result is exact; the
            // exact flag also picks which string resource formats section.sample.
            sampleText.visibleOrInvisible((section.sample > 0) || section.isExact)
            sampleText.text = if (section.isExact) {
                itemView.context.getString(R.string.equities_section_sample_exact, section.sample)
            } else itemView.context.getString(R.string.equities_section_sample_number, section.sample)
        }
    }

    /**
     * Returns 0 decimal places for the exact bounds 0.0 and 1.0 and 2 for anything else, so 1.0 is
     * formatted with no decimals while 0.4567 gets two.
     */
    private fun getPlacesNumber(value: Double) = if (value == 0.0 || value == 1.0) 0 else 2
}
