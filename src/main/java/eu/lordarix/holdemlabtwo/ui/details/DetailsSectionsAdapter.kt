/*
 * Turns the presenter's list of detail sections into RecyclerView rows. getItemViewType picks a
 * view-type constant from each section's class, onCreateViewHolder picks a holder and layout from
 * that constant, and onBindViewHolder hands the section at that position to the holder.
 * refreshSections is the only way the list changes. It diffs the new list against the current one
 * and dispatches the resulting insertions, removals, moves and changes instead of redrawing every
 * row.
 */
package eu.lordarix.holdemlabtwo.ui.details

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.BecomePremiumSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.ChancesForSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.EquitiesSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.HandSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.NotesSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.PlayerNameSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.RangeSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.RateSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.TextSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.YouArePremiumSection
import eu.lordarix.holdemlabtwo.ui.details.viewholders.BecomePremiumSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.BestWorstCardsSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.ChancesForSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.EquitySectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.HandSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.NotesSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.PlayerNameSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.RangeSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.RateSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.SectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.TextSectionViewHolder
import eu.lordarix.holdemlabtwo.ui.details.viewholders.YouArePremiumSectionViewHolder
import eu.lordarix.holdemlabtwo.util.extensions.inflate

class DetailsSectionsAdapter(val presenter: DetailsVP.Presenter) : RecyclerView.Adapter<SectionViewHolder>() {

    /**
     * Current rows. The list starts empty, so nothing shows until the first refreshSections.
     */
    private var sections: List<DetailsSection> = listOf()

    override fun getItemCount(): Int = sections.size

    // Any other section type is shown as best/worst cards
    override fun getItemViewType(position: Int): Int =
            when (sections[position]) {
                is HandSection -> TYPE_HAND
                is RangeSection -> TYPE_RANGE
                is EquitiesSection -> TYPE_EQUITIES
                is ChancesForSection -> TYPE_CHANCES_FOR
                is BecomePremiumSection -> TYPE_BECOME_PREMIUM
                is YouArePremiumSection -> TYPE_YOU_ARE_PREMIUM
                is TextSection -> TYPE_TEXT
                is RateSection -> TYPE_RATE
                is PlayerNameSection -> TYPE_PLAYER_NAME
                is NotesSection -> TYPE_NOTES
                else -> TYPE_BEST_WORST_CARDS
            }

    /**
     * This must stay in step with getItemViewType. A new section type needs its own constant and a
     * branch in both whens, or it falls through to the best/worst cards holder. For example, a
     * TextSection maps to TYPE_TEXT, which is 6, and so gets a TextSectionViewHolder inflated from
     * viewholder_section_text.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder =
            when (viewType) {
                TYPE_HAND -> HandSectionViewHolder(parent.inflate(R.layout.viewholder_section_hand))
                TYPE_RANGE -> RangeSectionViewHolder(parent.inflate(R.layout.viewholder_section_range))
                TYPE_EQUITIES -> EquitySectionViewHolder(parent.inflate(R.layout.viewholder_section_equities))
                TYPE_CHANCES_FOR -> ChancesForSectionViewHolder(parent.inflate(R.layout.viewholder_section_changes_for))
                TYPE_BECOME_PREMIUM -> BecomePremiumSectionViewHolder(parent.inflate(R.layout.viewholder_section_become_pro))
                TYPE_YOU_ARE_PREMIUM -> YouArePremiumSectionViewHolder(parent.inflate(R.layout.viewholder_section_you_are_premium))
                TYPE_TEXT -> TextSectionViewHolder(parent.inflate(R.layout.viewholder_section_text))
                TYPE_RATE -> RateSectionViewHolder(parent.inflate(R.layout.viewholder_section_rate))
                TYPE_PLAYER_NAME -> PlayerNameSectionViewHolder(parent.inflate(R.layout.viewholder_section_player_name))
                TYPE_NOTES -> NotesSectionViewHolder(parent.inflate(R.layout.viewholder_section_notes))
                else -> BestWorstCardsSectionViewHolder(parent.inflate(R.layout.viewholder_section_best_worst))
            }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        // The holder was created for this position's view type, so it receives the section subtype
        // it was built for.
        holder.bindSection(sections[position])
    }

    override fun onViewRecycled(holder: SectionViewHolder) {
        // RecyclerView calls this when a holder is set aside for reuse; the holder's own onRecycle
        // runs at that point.
        holder.onRecycle()
    }

    fun refreshSections(newSections: List<DetailsSection>) {
        // The callback takes the new list first and the old list second, and here the old list is
        // still the current sections. calculateDiff runs on the calling thread, which in
        // DetailsActivity is the main thread. For example, old [hand, range] and new [hand, range,
        // notes] with equal first two items yields one insertion at position 2.
        val diff = DiffUtil.calculateDiff(DetailsSectionsDiffCallback(newSections, sections))
        // Each call replaces the list wholesale, before the notices that refer to it. An empty
        // list removes every item.
        sections = newSections
        diff.dispatchUpdatesTo(this)
    }

    companion object {
        /**
         * View-type ids, where only their distinctness matters. Any value without a branch in
         * onCreateViewHolder gets the best/worst cards holder.
         */
        const val TYPE_HAND = 0
        const val TYPE_RANGE = 1
        const val TYPE_EQUITIES = 2
        const val TYPE_CHANCES_FOR = 3
        const val TYPE_BECOME_PREMIUM = 4
        const val TYPE_YOU_ARE_PREMIUM = 5
        const val TYPE_TEXT = 6
        const val TYPE_BEST_WORST_CARDS = 7
        const val TYPE_RATE = 8
        const val TYPE_PLAYER_NAME = 9
        const val TYPE_NOTES = 10
    }
}
