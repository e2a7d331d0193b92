/*
 * Shows a player's name with rename, left and right controls taken from a PlayerNameSection; any
 * other section type leaves the views untouched.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.PlayerNameSection

class PlayerNameSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    private val leftImage: ImageView = itemView.findViewById(R.id.lPlayerNameSectionLeftButton)
    private val rightImage: ImageView = itemView.findViewById(R.id.lPlayerNameSectionRightButton)
    private val nameTv: TextView = itemView.findViewById(R.id.lPlayerNameSectionNameTv)
    private val editButton: ImageView = itemView.findViewById(R.id.lPlayerNameSectionEditImage)

    override fun bindSection(section: DetailsSection) {
        val sec = if (section is PlayerNameSection) section else null
        sec?.let {
            // A missing left or right action disables that image, and the safe call in its
            // listener makes a tap do nothing anyway.
            leftImage.isEnabled = it.leftAction != null
            rightImage.isEnabled = it.rightAction != null
            nameTv.text = it.name
            // The click lambdas name their View parameter _ because it already refers to the
            // section here.
            editButton.setOnClickListener { _ -> it.renameAction.invoke() }
            leftImage.setOnClickListener { _ -> it.leftAction?.invoke() }
            rightImage.setOnClickListener { _ -> it.rightAction?.invoke() }
        }
    }

}
