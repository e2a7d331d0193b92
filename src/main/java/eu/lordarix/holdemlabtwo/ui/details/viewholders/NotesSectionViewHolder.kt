/*
 * Renders a NotesSection as an icon, a title and a list of notes built in code. The notes map is
 * rebuilt into the container on each bind, and every entry adds a label line followed by a text
 * line. A locked section keeps its click listener but ignores taps, and it shows a lock icon
 * instead of a chevron.
 */
package eu.lordarix.holdemlabtwo.ui.details.viewholders

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.example.calculationlib.utils.dimen

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.NotesSection
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrInvisible

class NotesSectionViewHolder(itemView: View) : SectionViewHolder(itemView) {

    private val context = itemView.context
    private val icon: ImageView = itemView.findViewById(R.id.lNotesSectionIcon)
    private val title: TextView = itemView.findViewById(R.id.lNotesSectionTitle)
    private val rightIcon: ImageView = itemView.findViewById(R.id.lNotesSectionRightIcon)
    private val notesContainer: LinearLayout = itemView.findViewById(R.id.lNotesSectionNotesContainer)

    override fun bindSection(section: DetailsSection) {
        if (section is NotesSection) {
            // An empty notes map shows the add icon and the title; once there is any note, the
            // plain notes icon replaces the add icon and the title is hidden.
            icon.setImageResource(if (section.notes.isEmpty()) R.drawable.ic_notes_add_blue else R.drawable.ic_notes_blue)
            title.visibleOrInvisible(section.notes.isEmpty())
            itemView.setOnClickListener { if (!section.locked) section.onClick.invoke() }
            rightIcon.setImageResource(if (section.locked) R.drawable.ic_locked_dark_selector else R.drawable.ic_chevron_right_dark_selector)

            // Views are recycled, so the old note lines are cleared before new ones are added;
            // without this, each bind would append duplicates.
            notesContainer.removeAllViews()
            section.notes.entries.forEach {
                TextView(context).apply {
                    setTextColor(ContextCompat.getColor(context, R.color.text_light_blue))
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.textsize_small).toFloat())
                    // The label puts the map key's name into the scope_note string, and a true
                    // second value in the entry's pair makes both the label and the note text
                    // bold.
                    text = context.getString(R.string.scope_note, it.key.name)
                    if (it.value.second) setTypeface(null, Typeface.BOLD)
                }.also { notesContainer.addView(it) }
                TextView(context).apply {
                    text = it.value.first
                    if (it.value.second) setTypeface(null, Typeface.BOLD)

                }.also { notesContainer.addView(it) }
            }
        }
    }
}
