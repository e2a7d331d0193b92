/*
 * Tells DiffUtil how an old and a new section list relate, for
 * DetailsSectionsAdapter.refreshSections. Note the constructor order: the new list comes first,
 * then the old one.
 */
package eu.lordarix.holdemlabtwo.ui.details

import androidx.recyclerview.widget.DiffUtil
import eu.lordarix.holdemlabtwo.model.ui_model.details.BestWorstCardsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection

class DetailsSectionsDiffCallback(val newSections: List<DetailsSection>,
                                  val oldSections: List<DetailsSection>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldSections.size

    override fun getNewListSize(): Int = newSections.size

    // Same section class; best/worst cards sections must also share the title
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
            = newSections[newItemPosition].javaClass == oldSections[oldItemPosition].javaClass &&
            if (newSections[newItemPosition] is BestWorstCardsSection && oldSections[oldItemPosition] is BestWorstCardsSection) {
                (newSections[newItemPosition] as BestWorstCardsSection).title ==
                        (oldSections[oldItemPosition] as BestWorstCardsSection).title
            } else true

    /**
     * Only pairs that areItemsTheSame matched are checked here. Sections are compared with ==, so
     * an instance of a class that does not override equals counts as changed unless it is the very
     * same object, and the row is then rebound.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            newSections[newItemPosition] == oldSections[oldItemPosition]
}
