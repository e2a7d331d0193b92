/*
 * Binds a HandSection's two cards to a HandView and sends taps on either the hand or the edit
 * image to the section's onEditHand; other section types are ignored.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.ImageView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.HandSection
import eu.lordarix.holdemlabtwo.ui.widget.HandView

class HandSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    val handView: HandView = itemView.findViewById(R.id.lHandSectionHandView)
    val editView: ImageView = itemView.findViewById(R.id.lHandSectionEditImage)

    override fun bindSection(section: DetailsSection) {
        if (section is HandSection) {
            handView.setCards(section.card1, section.card2)
            // Both listeners call the same lambda, so either view starts the same edit.
            handView.setOnClickListener { section.onEditHand.invoke() }
            editView.setOnClickListener { section.onEditHand.invoke() }
        }
    }

}
