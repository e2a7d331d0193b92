/*
 * Binds a TextSection to a tappable row showing an icon, a title and a right-hand marker, and
 * sends row clicks to the section's onClick.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.TextSection

class TextSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    val icon: ImageView = itemView.findViewById(R.id.lTextSectionIcon)
    val title: TextView = itemView.findViewById(R.id.lTextSectionTitle)
    val rightIcon: ImageView = itemView.findViewById(R.id.lTextSectionRightIcon)

    override fun bindSection(section: DetailsSection) {
        if (section !is TextSection)
            return

        icon.setImageResource(section.iconRes)
        title.text = section.text
        itemView.setOnClickListener { section.onClick() }

        // The marker is a lock for locked sections and a chevron otherwise; it is set on every
        // bind so a reused row never keeps the previous choice.
        rightIcon.setImageResource(
            if (section.locked) R.drawable.ic_locked_dark_selector
            else R.drawable.ic_chevron_right_dark_selector
        )
    }
}
