/*
 * Screen for saving the current range, or the current session when no range is passed, into
 * folders, and for browsing what is already saved. It implements SaveLoadVP.View and leaves the
 * decisions to SaveLoadPresenter, which gets the intent extras, the app's database manager, the
 * preferences and the current session. The presenter starts in onCreate and stops in onDestroy.
 * The list and path streams are subscribed in onStart and disposed in onStop, so the views update
 * only while the screen is visible. The presenter calls back through hideSaveContainer and
 * setRangeNameETText.
 */
package eu.lordarix.holdemlabtwo.ui.save_load_range

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.model.database.DBFolder
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.statics.Constants
import eu.lordarix.holdemlabtwo.ui.widget.PathView
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_save_load_range.*
import pl.zenreno.navigation.NavigatorActivity

class SaveLoadActivity : NavigatorActivity(), SaveLoadVP.View {

    override val activity: SaveLoadActivity
        get() = this

    companion object {
        const val RESULT_RANGE = "result.range"
        const val RESULT_CODE_RANGE_SAVED = 102
        const val RESULT_CODE_SESSION_SAVED = 103
        const val RESULT_CODE_SESSION_LOADED = 104
        const val RESULT_CODE_LOADED = 101
        const val ARG_RANGE = "arg.range"
        const val ARG_IS_SESSION = "arg.is.session"
    }

    /**
     * Created on first access, which is mPresenter.start() in onCreate, so startingRange and
     * isSession are read from the intent at that point.
     */
    private val mPresenter: SaveLoadVP.Presenter by lazy {
        SaveLoadPresenter(this, startingRange, app().databaseManager, PreferencesManager(this), isSession, app().currentSession)
    }

    private val mAdapter: SaveLoadAdapter by lazy { SaveLoadAdapter() }

    /**
     * Null when no range extra was sent; onCreate then hides the percentage and uses the session
     * hint.
     */
    private val startingRange: Range? by lazy {
        // The typed getParcelableExtra overload exists only from API 33
        if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra(ARG_RANGE, Range::class.java)
        } else {
            intent.getParcelableExtra<Parcelable>(ARG_RANGE) as? Range
        }
    }
    /**
     * Defaults to false when the extra is absent.
     */
    private val isSession: Boolean by lazy { intent.getBooleanExtra(ARG_IS_SESSION, false) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_save_load_range)
        setTitle(if (isSession) R.string.title_save_load_session else R.string.title_save_load_range)
        registerAnalytics()
        logFirebaseEvent(if (isSession) "z_save_load_session_activity" else "z_save_load_activity")
        // ADJUST_PAN pans the window so the focused name field stays visible, instead of resizing
        // the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setupList()
        mPresenter.start()
        initActions()
        observeRangeNameAndSetButtonEnable()
        startingRange?.let {
            // Number of set hands divided by ALL_HANDS_SIZE as a float, so integer division cannot
            // round it down to 0; if half the hands are set, 0.5 is passed to toPercentString.
            lSaveLoadToSavePercent.text = (it.hands.cardinality() / Constants.ALL_HANDS_SIZE.toFloat()).toPercentString()
            lSaveLoadNameET.hint = getString(R.string.save_load_save_range_hint)
        } ?: kotlin.run {
            lSaveLoadToSavePercent.gone()
            lSaveLoadNameET.hint = getString(R.string.save_load_save_session_hint)

        }
    }

    private fun observeRangeNameAndSetButtonEnable() {
        // Starts disabled because the field is empty; afterTextChanged enables the button for any
        // non-empty text, including text the presenter sets through setRangeNameETText.
        lSaveLoadSaveButton.isEnabled = false
        lSaveLoadNameET.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable) {
                lSaveLoadSaveButton.isEnabled = s.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
        })
    }

    override fun onDestroy() {
        mPresenter.stop()
        super.onDestroy()
    }

    /**
     * Re-subscribes on every start because onStop disposes and clears all subscriptions.
     */
    override fun onStart() {
        super.onStart()
        observeNewData()
    }

    private fun setupList() {
        lSaveLoadList.layoutManager = LinearLayoutManager(this)
        lSaveLoadList.adapter = mAdapter
    }

    private fun initActions() {
        lSaveLoadSaveButton.setOnClickListener { mPresenter.save(lSaveLoadNameET.text.toString()) }
        // Passes null to selectFolder when the home entry of the path bar is tapped.
        lSaveLoadHomeContainer.setOnClickListener { mPresenter.selectFolder(null) }

        // Done saves the typed name and returns true to mark the action as handled; any other
        // action returns false so the default handling applies.
        lSaveLoadNameET.setOnEditorActionListener { view, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    mPresenter.save(view.text.toString())
                    return@setOnEditorActionListener true
                }
                else -> return@setOnEditorActionListener false
            }
        }

    }

    private fun observeNewData() {
        disposables.add(mPresenter.observeList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { mAdapter.items = it })
        disposables.add(mPresenter.observePath()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { refreshPath(it) })
    }

    private fun refreshPath(pathList: List<DBFolder>) {
        // Keeps child 0, the fixed home entry, and removes everything after it before rebuilding;
        // with 4 children, the 3 from index 1 are removed.
        lSaveLoadPathContainer.removeViews(1, lSaveLoadPathContainer.childCount - 1)
        pathList.indices.forEach { i ->
            val pathView = PathView(this)
            pathView.item = pathList[i]
            // For a path [A, B, C], A and B become clickable and select their folder, while C is
            // marked current and gets no listener.
            if (i == pathList.lastIndex) pathView.setCurrent() else pathView.setOnClickListener {
                mPresenter.selectFolder(pathList[i])
            }
            lSaveLoadPathContainer.addView(pathView)
        }
    }

    override fun onStop() {
        // Disposes each subscription and empties the list, so the next onStart begins with a fresh
        // set.
        disposables.forEach { it.dispose() }
        disposables.clear()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_save_load, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button cancels with an empty Intent, without asking the
                // presenter.
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
                true
            }
            R.id.menuitem_new_folder -> {
                mPresenter.addFolder()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back is left entirely to the presenter; super is not called, so the activity does not finish
     * on its own.
     */
    override fun onBackPressed() {
        mPresenter.back()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results from screens launched here go to the presenter before the default handling.
        mPresenter.onResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun hideSaveContainer(isHidden: Boolean) {
        // Shown when isHidden is false and gone when it is true.
        lSaveLoadBottomContainer.visibleOrGone(!isHidden)
    }

    override fun setRangeNameETText(text: String) {
        lSaveLoadNameET.setText(text)
    }

    /**
     * Shared by observeNewData, which adds to it, and onStop, which disposes and clears it.
     */
    val disposables = mutableListOf<Disposable>()
}
