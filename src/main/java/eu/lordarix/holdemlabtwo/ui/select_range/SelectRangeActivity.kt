/*
 * Hosts a poker range picker: this activity only builds and updates the screen and forwards every
 * user action to SelectRangePresenter, which calls back through SelectRangeVP.View to redraw.
 * onCreate inflates the seekbar container, sets up the toolbar, tabs, range grid and suits bottom
 * sheet, and only then starts the presenter, so any callback the presenter makes finds every view
 * already bound. Seekbar drags, grid taps, suits clicks, menu items, home and back all go to the
 * presenter. The presenter then calls refreshSelectHands and refreshSuitsCombinations. The bottom
 * sheet state, together with whether any suits container is shown, decides which toolbar is used,
 * and presenter.isSuitsToolbar is kept in step with that choice.
 */
package eu.lordarix.holdemlabtwo.ui.select_range

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView

import com.example.calculationlib.utils.dimen
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.Scene
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.ui_model.SelectSuitsState
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.widget.RangeView
import eu.lordarix.holdemlabtwo.ui.widget.ScrollableRangeView
import eu.lordarix.holdemlabtwo.ui.widget.SuitsContainerView
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.inflate
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.setOnTabSelected
import eu.lordarix.holdemlabtwo.util.extensions.visible

import kotlinx.android.synthetic.main.activity_select_range.*
import kotlinx.android.synthetic.main.layout_select_mode.view.*

import java.util.BitSet

class SelectRangeActivity : AppCompatActivity(), SelectRangeVP.View,
    SuitsContainerView.SuitsViewClickListener {

    /**
     * Exposed to the presenter through the View interface; assigned in onCreate and again in
     * setupRangeView from the same view lookup.
     */
    override lateinit var rangeView: RangeView

    private var mAnalytics: FirebaseAnalytics? = null
    private lateinit var mSuitsSheetBehavior: BottomSheetBehavior<NestedScrollView>
    private lateinit var mSeekbar: SeekBar
    private lateinit var mCombinationsTv: TextView
    private lateinit var mPercentTv: TextView

    /**
     * Built on first access, which is presenter.start() in onCreate, so the lazy intent extras it
     * receives are read only then.
     */
    val presenter: SelectRangeVP.Presenter by lazy { SelectRangePresenter(this, playerId, range, selectableRange, seekbarPoints, messageToResult) }

    /**
     * Falls back to -1 when the intent has no extras or no player id.
     */
    val playerId by lazy { intent.extras?.getInt(ARG_PLAYER_ID, -1) ?: -1 }
    val screenTitle by lazy { intent.getStringExtra(ARG_TITLE) }
    /**
     * On API 33 and later the typed getParcelableExtra is used, otherwise the untyped one with a
     * safe cast; a missing or wrongly typed extra yields an empty Range().
     */
    val range: Range by lazy { (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(ARG_RANGE, Range::class.java) else intent.getParcelableExtra<Parcelable>(ARG_RANGE) as? Range) ?: Range() }
    /**
     * Without this extra the whole grid is selectable, taken from Static.RANGE_ALL_SELECTED.
     */
    private val selectableRange: Range by lazy { (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getParcelableExtra(ARG_SELECTABLE_RANGE, Range::class.java) else intent.getParcelableExtra<Parcelable>(ARG_SELECTABLE_RANGE) as? Range) ?: Static.RANGE_ALL_SELECTED }
    val randomMode: Boolean by lazy { intent.getBooleanExtra(ARG_RANDOM_MODE, false) }
    /**
     * Seekbar resolution equals the number of set bits in the selectable hands, capped at
     * SEEKBAR_MAX_POINTS; for example 40 selectable hands give a max of 40, while any count above
     * 221 gives 221.
     */
    private val seekbarPoints: Int by lazy { selectableRange.hands.cardinality().let { if (it > SEEKBAR_MAX_POINTS) SEEKBAR_MAX_POINTS else it } }
    private val messageToResult: String? by lazy { intent.getStringExtra(ARG_MESSAGE_TO_RESULT) }

    /**
     * Cleared while a ChangeBounds transition runs and set again on end or cancel, so
     * refreshSuitsCombinations never starts a second animation over a running one.
     */
    var transitionFreeToGo: Boolean = true
    /**
     * Written by refreshSuitsCombinations and read by toggleToolbarState to choose the suits
     * toolbar.
     */
    private var someOfSuitsContainerVisible = false
    /**
     * Stays null until onCreateOptionsMenu runs, which is why the toolbar methods use safe calls
     * on these items.
     */
    private var menuItemAccept: MenuItem? = null
    private var menuItemSaveLoad: MenuItem? = null

    companion object {
        const val REQUEST_SAVE_LOAD = 1

        const val ARG_PLAYER_ID = "arg.select.range.player.id"
        const val ARG_TITLE = "arg.select.range.title"
        const val ARG_RANGE = "arg.select.range.range"
        const val ARG_RANDOM_MODE = "arg.select.range.random.mode"
        const val ARG_MESSAGE_TO_RESULT = "arg.select.range.message.to.result"
        const val ARG_SELECTABLE_RANGE = "arg.select.range.selectable.range"
        const val RESULT_RANGE = "result.range"
        const val RESULT_FROM_COUNT = "arg.select.range.from.count"
        const val RESULT_PLAYER_ID = "result.playerId"

        const val MODE_SELECT = 0
        const val MODE_SUITS = 1

        const val STATE_PLAYER_ID = "state.playerId"
        const val STATE_RANGE = "state.range"

        const val SEEKBAR_MAX_POINTS = 221
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_range)

        mAnalytics = registerAnalytics()

        // Bound before the presenter is created, because the presenter may draw into rangeView as
        // soon as it starts.
        rangeView = findViewById<ScrollableRangeView>(R.id.lSelectRangeRange).scalableView as RangeView

        // Must run before presenter.start(), since refreshSelectHands writes to mSeekbar and the
        // two text views initialised here.
        setupSelectModeContainer()
        setupViews()

        presenter.start()

        logFirebaseEvent("z_select_range")

    }

    private fun setupViews() {
        setupActionBar()
        setupTabs()
        setupRangeView()
        setupSuitsBottomSheet()
        setupSuitsListeners()

    }

    private fun setupSelectModeContainer() {
        // The layout is attached to the container first, so the synthetic lookups below can find
        // its children.
        lSelectRangeModeSelectContainer.inflate(R.layout.layout_select_mode, true)
        lSelectRangeModeSelectContainer.lSelectModePickerTitle.text = if (randomMode) getString(R.string.select_mode_picker_random) else getString(R.string.select_mode_picker_best)
        mSeekbar = lSelectRangeModeSelectContainer.lSelectModeSeekBar
        // The maximum is set before any progress is applied, so progress values computed in
        // refreshSelectHands fall inside the range.
        mSeekbar.max = seekbarPoints
        mSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded; the setProgress call in refreshSelectHands would
                // otherwise feed back into the presenter.
                if (fromUser) presenter.seekbarProgressChanged(progress, randomMode)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mCombinationsTv = lSelectRangeModeSelectContainer.lSelectModeCombinationsTv
        mPercentTv = lSelectRangeModeSelectContainer.lSelectModePercentTv
    }

    private fun setupSuitsBottomSheet() {
        mSuitsSheetBehavior = BottomSheetBehavior.from(lSelectRangeSuitsSheet)
        mSuitsSheetBehavior.peekHeight = dimen(R.dimen.selectrange_bottom_container_height)
        mSuitsSheetBehavior.isHideable = true
        // The sheet starts hidden and appears only after the suits tab is chosen in selectMode.
        mSuitsSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        mSuitsSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Every state change re-evaluates the toolbar, keeping it matched to the sheet.
                toggleToolbarState()
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
    }

    private fun toggleToolbarState() {
        when (mSuitsSheetBehavior.state) {
            // The suits toolbar needs an expanded sheet with at least one visible suits container;
            // dragging and settling states leave the toolbar untouched.
            BottomSheetBehavior.STATE_EXPANDED -> if (someOfSuitsContainerVisible) setupSuitsToolbar() else setupNormalToolbar()
            BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.STATE_COLLAPSED -> setupNormalToolbar()
            else -> {
            }
        }
    }

    /**
     * Hides accept and load, switches the home icon to a confirm mark, collapses the app bar and
     * tells the presenter the suits toolbar is active.
     */
    private fun setupSuitsToolbar() {
        setTitle(R.string.select_suits_title)
        menuItemAccept?.setVisible(false)
        menuItemSaveLoad?.setVisible(false)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_ok)
        presenter.isSuitsToolbar = true
        lSelectRangeTabsAppbar.setExpanded(false, true)
    }

    private fun setupNormalToolbar() {
        title = screenTitle
        menuItemAccept?.setVisible(true)
        menuItemSaveLoad?.setVisible(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        presenter.isSuitsToolbar = false
        lSelectRangeTabsAppbar.setExpanded(true, true)
    }

    private fun setupActionBar() {
        setSupportActionBar(lSelectRangeToolbar)
        title = screenTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setupTabs() {
        val select = lSelectRangeTabs.newTab()
        val suits = lSelectRangeTabs.newTab()
        select.setText(R.string.select_mode_title)
        suits.setText(R.string.suits_mode_title)
        lSelectRangeTabs.addTab(select)
        lSelectRangeTabs.addTab(suits)
        // Tabs are matched by identity; the presenter learns the new mode before the sheet is
        // changed here.
        lSelectRangeTabs.setOnTabSelected { tab ->
            when (tab) {
                select -> {
                    presenter.selectMode(MODE_SELECT); selectMode(MODE_SELECT); }
                suits -> {
                    presenter.selectMode(MODE_SUITS); selectMode(MODE_SUITS); }
            }
        }
    }

    fun selectMode(mode: Int) {
        when (mode) {
            MODE_SELECT -> {
                lActivitySelectSuitsOffsuited.gone()
                lActivitySelectSuitsSuited.gone()
                lActivitySelectSuitsPaired.gone()
                // The sheet must be hideable for the STATE_HIDDEN request to take effect.
                mSuitsSheetBehavior.isHideable = true
                mSuitsSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            }
            MODE_SUITS -> {
                // In suits mode the sheet cannot be swiped away, only collapsed to its peek
                // height.
                mSuitsSheetBehavior.isHideable = false
                mSuitsSheetBehavior.peekHeight = dimen(R.dimen.selectrange_bottom_container_height)
                mSuitsSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
    }

    private fun setupRangeView() {
        rangeView = findViewById<ScrollableRangeView>(R.id.lSelectRangeRange).scalableView as RangeView
        rangeView.groupClickListener = object : RangeView.GroupClickListener {
            override fun onClickGroup(handGroupId: Int) {
                presenter.rangeGroupClick(handGroupId)
            }

            override fun onLongClickGroup(handGroupId: Int) {
                presenter.rangeGroupLongClick(handGroupId)
            }
        }
    }

    private fun setupSuitsListeners() {
        lActivitySelectSuitsOffsuited.listener = this
        lActivitySelectSuitsSuited.listener = this
        lActivitySelectSuitsPaired.listener = this
    }

    override fun clickedSuitsViewWithId(suitsBitSet: BitSet?) {
        // A null bitset is ignored and never reaches the presenter.
        suitsBitSet?.let { presenter.clickSuitsView(suitsBitSet) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_select_range, menu)
        menuItemAccept = menu?.findItem(R.id.menuitem_accept)
        menuItemSaveLoad = menu?.findItem(R.id.menuitem_load)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Home is fully handled by the presenter; accept and load fall through to the
                // superclass result.
                presenter.back(); return true
            }
            R.id.menuitem_accept -> presenter.save()
            R.id.menuitem_load -> presenter.goToSaveLoad()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super is not called, so closing the screen is left entirely to presenter.back().
        presenter.back()
    }

    override fun refreshSelectHands(selected: Int, from: Int, percent: Float, withoutSeekbar: Boolean) {
        // Maps a 0–100 percent onto the seekbar and truncates; with 221 points, 50% gives 110.5,
        // which becomes 110. withoutSeekbar skips this when the change came from the seekbar
        // itself.
        if (!withoutSeekbar) mSeekbar.setProgress((seekbarPoints * (percent / 100)).toInt())
        mCombinationsTv.text = getString(R.string.select_mode_hands_combinations, selected, from)
        // Formats with one decimal in the default locale; 12.345 becomes "12.3 %", and the decimal
        // separator may be a comma.
        mPercentTv.text = "%.1f".format(percent) + " %"
    }

    override fun refreshSuitsCombinations(state: SelectSuitsState) {
        // If an animation is still running, only the animation is skipped; the new state below is
        // still applied.
        if (transitionFreeToGo) {
            val transition = ChangeBounds()
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionStart(transition: Transition) {
                    transitionFreeToGo = false
                }

                override fun onTransitionEnd(transition: Transition) {
                    transitionFreeToGo = true
                }

                override fun onTransitionCancel(transition: Transition) {
                    transitionFreeToGo = true
                }

                override fun onTransitionPause(transition: Transition) {}

                override fun onTransitionResume(transition: Transition) {}
            })


            // Animates, via ChangeBounds on the sheet root, the bound changes caused by the
            // visibility updates that follow.
            TransitionManager.go(Scene(lSelectRangeSuitsSheet as ViewGroup), transition)

        }
        someOfSuitsContainerVisible =
            state.offsuitedActive || state.suitedActive || state.pairActive
        lSelectRangeSuitsTitle.text = getString(if (someOfSuitsContainerVisible) R.string.select_suits_mode_message_selected else R.string.select_suits_mode_message_not_selected)
        // Visible containers may have just changed, so the toolbar is recomputed while the sheet
        // is expanded.
        toggleToolbarState()
        // Each of the three suit groups is either shown with its states and bitsets from
        // SelectSuitsState, or hidden.
        if (state.offsuitedActive) {
            lActivitySelectSuitsOffsuited.visible()
            lActivitySelectSuitsOffsuited.setStates(state.offsuitedStateArray)
            lActivitySelectSuitsOffsuited.bitSets = state.offsuitesBitSets
        } else lActivitySelectSuitsOffsuited.gone()
        if (state.suitedActive) {
            lActivitySelectSuitsSuited.visible()
            lActivitySelectSuitsSuited.setStates(state.suitedStateArray)
            lActivitySelectSuitsSuited.bitSets = state.suitesBitSets
        } else lActivitySelectSuitsSuited.gone()
        if (state.pairActive) {
            lActivitySelectSuitsPaired.visible()
            lActivitySelectSuitsPaired.setStates(state.pairStateArray)
            lActivitySelectSuitsPaired.bitSets = state.pairBitSets
        } else lActivitySelectSuitsPaired.gone()
    }

    /**
     * Gives the presenter an Activity reference through the View interface.
     */
    override val activity: Activity
        get() = this

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, including one for REQUEST_SAVE_LOAD, goes to the presenter unfiltered.
        presenter.onResult(requestCode, resultCode, data)
    }
}
