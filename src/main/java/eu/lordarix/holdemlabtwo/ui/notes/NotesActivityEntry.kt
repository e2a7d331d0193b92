/*
 * Carries the NoteScope that NotesActivity opens with, writing it to and reading it from the
 * Intent under PARAM_NOTE_SCOPE.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import android.content.Intent
import android.os.Build
import android.os.Parcelable

import pl.zenreno.navigation.ActivityEntry

class NotesActivityEntry(val noteScope: NoteScope = NoteScope.Game("")) : ActivityEntry {
    override val type = NotesActivity::class.java

    override fun putToIntent(): (Intent) -> Unit = { it.putExtra(PARAM_NOTE_SCOPE, noteScope) }

    companion object {
        const val PARAM_NOTE_SCOPE = "param.note.scope"
    }

    /**
     * Uses the typed getParcelableExtra on API 33 and later and a cast below that; a missing or
     * non-NoteScope extra fails at !!.
     */
    constructor(intent: Intent) : this(
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(
            PARAM_NOTE_SCOPE,
            NoteScope::class.java
        ) else intent.getParcelableExtra<Parcelable>(PARAM_NOTE_SCOPE) as? NoteScope)!!
    )
}
