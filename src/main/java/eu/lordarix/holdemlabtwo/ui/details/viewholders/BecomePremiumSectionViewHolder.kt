/*
 * Fills a premium-offer card from a BecomePremiumSection: the title, message and primary button
 * label come straight from the section, and both buttons pass their clicks to the section's
 * lambdas. The views are looked up once, at construction, and bindSection does nothing for any
 * other DetailsSection type.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.BecomePremiumSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

class BecomePremiumSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    val title: TextView = itemView.findViewById(R.id.lBecomeProTitle)
    val message: TextView = itemView.findViewById(R.id.lBecomeProMessage)
    val primaryButton: Button = itemView.findViewById(R.id.lBecomeProPremiumButton)
    val secondaryButton: Button = itemView.findViewById(R.id.lBecomeProAdButton)

    override fun bindSection(section: DetailsSection) {
        if (section is BecomePremiumSection) {
            title.text = section.title
            message.text = section.message
            primaryButton.text = section.primaryAcionTitle
            primaryButton.setOnClickListener { section.primaryAction.invoke() }
            // The secondary button is switched through visibleOrGone on whether secondaryAction
            // exists, and its listener still uses a safe call, so a null action does nothing.
            secondaryButton.visibleOrGone(section.secondaryAction != null)
            secondaryButton.setOnClickListener { section.secondaryAction?.invoke() }
        }
    }
}
