/*
 * Shows and edits the note for one scope at a time, with a spinner of scopes and an auto-complete
 * text field for the note. Input flows one way: spinner selection goes to presenter.changeScope
 * and text changes go to presenter.onNoteChanged. The presenter sends NotesViewState values back
 * through render. render compares each field with currentState and touches a widget only when its
 * field changed, so the note text is rewritten only on a scope switch and not while the user
 * types.
 */
package eu.lordarix.holdemlabtwo.ui.notes

import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView

import androidx.appcompat.widget.AppCompatSpinner

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.base.BaseActivity
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onTextChange
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics

class NotesActivity : BaseActivity<NotesViewState, NotesContract.View, NotesContract.Presenter>(),
    NotesContract.View {
    override val statefulPresenter = true

    override val layoutId = R.layout.activity_notes

    /**
     * Built lazily from the launching intent; the intent constructor of NotesActivityEntry throws
     * if the scope extra is absent.
     */
    private val entry: NotesActivityEntry by lazy { NotesActivityEntry(intent) }

    /**
     * The presenter gets the starting scope, any restored state and a model over the app's current
     * session.
     */
    override fun createPresenter(restoredViewState: NotesViewState?) =
        NotesPresenter(entry, restoredViewState, NotesModel(app().currentSession, this))

    // region Life cycle

    override fun setupViews() {
        setTitle(getString(R.string.title_notes))
        registerAnalytics()
        logFirebaseEvent("z_notes_activity")
    }

    override fun initActions() {
        findViewById<AppCompatSpinner>(R.id.lNotesScopesSpinner).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // currentState is null before the first render; position indexes the same
                    // scopes list the adapter was built from.
                    currentState?.scopes?.let {
                        presenter.changeScope(it[position])
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        }
        findViewById<AutoCompleteTextView>(R.id.lNotesEditText).apply {
            onTextChange { presenter.onNoteChanged(it) }
        }
    }

    // endregion Life cycle

    // region Menu

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_notes, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.menuitem_delete_note -> {
            // Deleting one note means submitting empty text for the current scope.
            findViewById<AutoCompleteTextView>(R.id.lNotesEditText).setText("")
            presenter.onNoteChanged("")
            true
        }
        R.id.menuitem_delete_all_notes -> {
            findViewById<AutoCompleteTextView>(R.id.lNotesEditText).setText("")
            presenter.deleteAllNotes()
            true
        }
        android.R.id.home -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    // endregion Menu

    override fun render(newState: NotesViewState) {

        // scopes spinner
        if (currentState?.scopes != newState.scopes) {
            findViewById<AppCompatSpinner>(R.id.lNotesScopesSpinner).apply {
                val arrayAdapter = ArrayAdapter(this@NotesActivity, R.layout.spinner_item, newState.scopes)
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                adapter = arrayAdapter
            }
            findViewById<AppCompatSpinner>(R.id.lNotesScopesSpinner).apply {
                // Finds the position of the current scope: a Game scope matches any Game entry,
                // while players and streets match by id rather than by name. If nothing matches,
                // indexOfFirst returns -1.
                val selectedItem = newState.scopes.indexOfFirst {
                    when (it) {
                        is NoteScope.Game -> newState.currentScope is NoteScope.Game
                        is NoteScope.Player ->
                            newState.currentScope is NoteScope.Player
                                    && newState.currentScope.playerId == it.playerId
                        is NoteScope.Street ->
                            newState.currentScope is NoteScope.Street
                                    && newState.currentScope.streetId == it.streetId
                    }
                }
                setSelection(selectedItem)
            }
        }

        // suggestions
        if (currentState?.suggestions != newState.suggestions) {
            // The suggestion adapter is rebuilt only when the suggestion list itself changes.
            findViewById<AutoCompleteTextView>(R.id.lNotesEditText).setAdapter(
                ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, newState.suggestions)
            )
        }

        // note
        if (currentState?.currentScope != newState.currentScope) {
            // Replaced only on a scope switch, so state updates within one scope do not overwrite
            // what is being typed.
            findViewById<AutoCompleteTextView>(R.id.lNotesEditText).apply {
                setText(newState.note)
            }
        }
    }
}
