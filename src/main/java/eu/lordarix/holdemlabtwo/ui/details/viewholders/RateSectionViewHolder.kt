/*
 * Binds a RateSection to a row with two buttons and sends each click to the section's rate or
 * dontRate callback; any other section type leaves the row untouched.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.Button

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.RateSection

class RateSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    val rateButton: Button = itemView.findViewById(R.id.lRateSectionRate)
    val dontRateButton: Button = itemView.findViewById(R.id.lRateSectionDontRate)

    override fun bindSection(section: DetailsSection) {
        if (section !is RateSection)
            return

        // Listeners are reset on each bind so a reused row calls the section it now shows.
        rateButton.setOnClickListener { section.rate() }
        dontRateButton.setOnClickListener { section.dontRate() }
    }
}
