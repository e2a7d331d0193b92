/*
 * Shows up to four BestWorstCardView entries from a BestWorstCardsSection, with a progress bar
 * while the section is loading. Each card slot is tied to one list index, so the size of the cards
 * list decides how many slots appear; entries past the fourth are never displayed.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.BestWorstCardsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.ui.widget.BestWorstCardView
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class BestWorstCardsSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    val progressBar: ProgressBar = itemView.findViewById(R.id.lBestWorstSectionProgressBar)
    val title: TextView = itemView.findViewById(R.id.lBestWorstSectionTitle)
    val card1: BestWorstCardView = itemView.findViewById(R.id.lBestWorstSectionCard1)
    val card2: BestWorstCardView = itemView.findViewById(R.id.lBestWorstSectionCard2)
    val card3: BestWorstCardView = itemView.findViewById(R.id.lBestWorstSectionCard3)
    val card4: BestWorstCardView = itemView.findViewById(R.id.lBestWorstSectionCard4)

    override fun bindSection(section: DetailsSection) {
        if (section is BestWorstCardsSection) {
            title.text = section.title
            progressBar.visibleOrInvisible(section.isLoading)
            // A slot shows only when loading has finished and the list reaches its index: with two
            // cards loaded, card1 and card2 show, while card3 and card4 become invisible through
            // visibleOrInvisible.
            card1.visibleOrInvisible(!section.isLoading && section.cards.isNotEmpty())
            card2.visibleOrInvisible(!section.isLoading && section.cards.size > 1)
            card3.visibleOrInvisible(!section.isLoading && section.cards.size > 2)
            card4.visibleOrInvisible(!section.isLoading && section.cards.size > 3)
            // getOrNull skips binding for missing indices, so an unused slot keeps whatever it
            // showed before but stays hidden by the step above; each pair's first and second go to
            // bindData together with the shared startingEquity.
            section.cards.getOrNull(0)?.run { card1.bindData(first, second, section.startingEquity) }
            section.cards.getOrNull(1)?.run { card2.bindData(first, second, section.startingEquity) }
            section.cards.getOrNull(2)?.run { card3.bindData(first, second, section.startingEquity) }
            section.cards.getOrNull(3)?.run { card4.bindData(first, second, section.startingEquity) }

            // The whole row, not any single card, triggers clickedAction.
            itemView.setOnClickListener { section.clickedAction.invoke() }
        }
    }
}
