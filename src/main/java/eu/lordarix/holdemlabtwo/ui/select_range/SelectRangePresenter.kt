/*
 * Drives a hand-range picker: it edits the mutable range, bounded by selectableRange, in response
 * to clicks, long clicks, suit-panel taps and seekbar moves, and then pushes each change to
 * mView's range view and counters. Two modes share this state. In MODE_SELECT a tap toggles a
 * whole hand group; in MODE_SUITS a tap marks the group active in mActiveHandGroups, and
 * refreshSuitsMode merges the suit bitsets of all active groups into slot states for the suit
 * panel. The screen ends through save or back, and onResult handles the save/load screen's reply.
 */
package eu.lordarix.holdemlabtwo.ui.select_range

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.example.calculationlib.utils.contentView
import com.google.android.material.snackbar.Snackbar
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.HandsGroup
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.model.ui_model.SelectSuitsState
import eu.lordarix.holdemlabtwo.statics.Constants
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.statics.StaticHandsGroups
import eu.lordarix.holdemlabtwo.ui.save_load_range.SaveLoadActivity
import eu.lordarix.holdemlabtwo.util.BitSetUtils
import eu.lordarix.holdemlabtwo.util.RangeUtils
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.count
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.isAllFalse
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.logd
import java.util.BitSet
import java.util.Random

/**
 * seekbarPoints is the divisor that turns a seekbar value into a fraction. messageToResult is not
 * read here and is only echoed back in the result bundle.
 */
class SelectRangePresenter(
    val mView: SelectRangeVP.View,
    val playerId: Int,
    var range: Range,
    var selectableRange: Range,
    val seekbarPoints: Int,
    val messageToResult: String?):
    SelectRangeVP.Presenter {

    /**
     * Set from outside. While it is true, back leaves suit editing instead of closing the screen.
     */
    override var isSuitsToolbar: Boolean = false
    val session: CurrentSession = mView.activity.app().currentSession
    // 0 - selecting hands, 1 - choosing suits of active hand groups
    var mMode = SelectRangeActivity.MODE_SELECT
    /**
     * Holds one flag per hand-group index. resetActiveHandsGroups replaces the array instead of
     * clearing it, so the range view must be handed the new array each time.
     */
    var mActiveHandGroups = BooleanArray(169)

    /**
     * Gives the view the selectable range before the first draw, so cells are drawn against the
     * right bounds.
     */
    override fun start() {
        mView.rangeView.mSelectableRange = selectableRange
        refreshRangeView(range)
        refreshSelectMode()
    }

    private fun refreshRangeView(range: Range) {
        mView.rangeView.mRange = range
        mView.rangeView.refreshRange()
    }

    override fun selectMode(mode: Int) {
        mMode = mode
        // Returning to select mode drops all active groups, so no suit marks from the previous
        // mode stay highlighted.
        if (mode == SelectRangeActivity.MODE_SELECT)
            resetActiveHandsGroups()
    }

    override fun goToSaveLoad() {
        val saveLoadIntent = Intent(mView.activity, SaveLoadActivity::class.java)
        saveLoadIntent.putExtra("arg.range", range)
        mView.activity.startActivityForResult(saveLoadIntent, SelectRangeActivity.REQUEST_SAVE_LOAD)
    }

    override fun save() {
        // Does two jobs: if any group is active, it only closes suit editing and clears the panel;
        // only when nothing is active does it finish the screen with the range.
        if (!mActiveHandGroups.isAllFalse()) {
            resetActiveHandsGroups()
            refreshSuitsMode()
            mView.activity.logFirebaseEvent("z_select_range_save_suits")
        } else {
            mView.activity.finishWithResult(Bundle().apply {
                putParcelable("result.range", range)
                putParcelable("arg.select.range.selectable.range", selectableRange)
                putString("arg.select.range.message.to.result", messageToResult)
                // from.count is the size of selectableRange, not of the chosen range.
                putInt("arg.select.range.from.count", selectableRange.hands.cardinality())
                putInt("result.playerId", playerId)
            })
        }
    }

    override fun back() {
        if (isSuitsToolbar) {
            resetActiveHandsGroups()
            refreshSuitsMode()
            isSuitsToolbar = false
        } else {
            mView.activity.setResult(Activity.RESULT_CANCELED)
            mView.activity.finish()
        }
    }

    /**
     * Swaps in a fresh array and hands it to the view, so the view and the presenter never hold
     * different arrays.
     */
    private fun resetActiveHandsGroups() {
        mActiveHandGroups = BooleanArray(169)
        mView.rangeView.mActiveHandGroups = mActiveHandGroups
        mView.rangeView.refreshRange()
    }

    override fun rangeGroupLongClick(handGroupId: Int) {
        // Long clicks do nothing in suits mode.
        if (mMode != SelectRangeActivity.MODE_SELECT) return
        // The toggle direction comes once from the clicked group alone. Every list that contains
        // the group then follows that single decision.
        val selectedAll = RangeUtils.checkIfAllHandsSelected(range, Static.ALL_HAND_GROUPS[handGroupId], selectableRange)
        for (ids in StaticHandsGroups.GROUPS) {
            ids.forEachIndexed { index, id ->
                if (id == handGroupId) {
                    // Takes the list up to and including the clicked group. For list [a, b, c, d]
                    // with c clicked, a, b and c are all selected or all deselected.
                    val groupIds = ArrayList<Int>().apply {for (i in 0..index) add(ids[i])}
                    if (selectedAll) {
                        RangeUtils.deselectAll(range, groupIds)
                    } else {
                        RangeUtils.selectAll(range, groupIds, selectableRange)
                    }
                    groupIds.forEach { groupId -> mView.rangeView.refreshCell(groupId) }
                    refreshSelectMode()
                }
            }
        }
    }

    override fun rangeGroupClick(handGroupId: Int) {
        when(mMode) {
            SelectRangeActivity.MODE_SELECT -> {
                // Toggles the group within the selectable hands, then redraws only that cell and
                // the counters.
                RangeUtils.selectDeslectHandsGroup(range, Static.ALL_HAND_GROUPS[handGroupId], selectableRange)
                mView.rangeView.refreshCell(handGroupId)
                refreshSelectMode()
            }
            SelectRangeActivity.MODE_SUITS -> {
                // In suits mode a tap never changes the range; it only marks the group for the
                // suit panel.
                mActiveHandGroups[handGroupId] = !mActiveHandGroups[handGroupId]
                mView.rangeView.setActiveHands(mActiveHandGroups)
                mView.rangeView.refreshCell(handGroupId)
                refreshSuitsMode()
            }
        }
    }

    /**
     * Builds one BitSet per slot for each group type (12, 4 and 6 slots), ORing in the bits of
     * every active group of that type. The result is that each slot of the panel covers the same
     * slot across all active groups.
     */
    private fun refreshSuitsMode() {
        var activeOffsuited = false
        val offsuitedViews = Array(12){BitSet()}
        var activeSuited = false
        val suitedViews = Array(4){BitSet()}
        var activePaired = false
        val pairedViews = Array(6){BitSet()}
        for (i in 0..mActiveHandGroups.lastIndex) {
            if (mActiveHandGroups[i]) {
                when (Static.ALL_HAND_GROUPS[i].type) {
                    HandsGroup.HangsGroupType.OFFSUITED -> {
                        activeOffsuited = true
                        // A map entry lists bit indexes by slot, so its length must not exceed its
                        // type's slot count. A group with no entry only sets the type's active
                        // flag.
                        Static.SUITS_HAND_GROUPS_MAP[i]?.forEachIndexed { index, selectedSuit ->
                            offsuitedViews[index].set(selectedSuit)
                        }
                    }
                    HandsGroup.HangsGroupType.SUITED -> {
                        activeSuited = true
                        Static.SUITS_HAND_GROUPS_MAP[i]?.forEachIndexed { index, selectedSuit ->
                            suitedViews[index].set(selectedSuit)
                        }
                    }
                    HandsGroup.HangsGroupType.PAIRED -> {
                        activePaired = true
                        Static.SUITS_HAND_GROUPS_MAP[i]?.forEachIndexed { index, selectedSuit ->
                            pairedViews[index].set(selectedSuit)
                        }
                    }
                }
            }
        }
        // Reduces each slot's merged bits to one display state through checkSelectedSuitsState.
        val selectedOffsuitedIds = List(12){checkSelectedSuitsState(offsuitedViews[it])}.toIntArray()
        val selectedSuitedIds = List(4){checkSelectedSuitsState(suitedViews[it])}.toIntArray()
        val selectedPairedIds = List(6){checkSelectedSuitsState(pairedViews[it])}.toIntArray()
        mView.refreshSuitsCombinations(SelectSuitsState(
            activeOffsuited, selectedOffsuitedIds, offsuitedViews,
            activeSuited, selectedSuitedIds, suitedViews,
            activePaired, selectedPairedIds, pairedViews
        ))
    }

    /**
     * The order of checks matters. A slot with no selectable hand, including an empty slot, is
     * DISABLED before the "all selected" test can match it. Otherwise it is SELECTED when every
     * selectable hand is in the range, NOT_SELECTED when none is, and PARTIAL_SELECTED in between.
     */
    private fun checkSelectedSuitsState(handBitSet: BitSet): Int {
        return when {
            BitSetUtils.and(handBitSet, selectableRange.hands).cardinality() == 0 -> Constants.DISABLED
            RangeUtils.checkIfAllHandsSelected(range, handBitSet, selectableRange) -> Constants.SELECTED
            !range.hands.intersects(handBitSet) -> Constants.NOT_SELECTED
            else -> Constants.PARTIAL_SELECTED
        }
    }

    private fun refreshSelectMode(withoutSeekbar: Boolean = false) {
        val selectedCount = range.count()
        val fromCount = selectableRange.count()
        // For example, 30 chosen out of 120 selectable gives 25.0. A selectableRange of zero size
        // gives a float division by zero, not an exception.
        val percents = (selectedCount.toFloat()/fromCount*100f)
        mView.refreshSelectHands(selectedCount, fromCount, percents, withoutSeekbar)
    }

    override fun clickSuitsView(suitsBitSets: BitSet) {
        if (RangeUtils.checkIfAllHandsSelected(range, suitsBitSets, selectableRange)) {
            // Deselecting clears every bit of the set, including bits outside selectableRange.
            // Selecting adds only the selectable ones.
            range.hands.andNot(suitsBitSets)
        } else {
            RangeUtils.selectAll(range, suitsBitSets, selectableRange)
        }
        for (i in 0..mActiveHandGroups.lastIndex) {
            if (mActiveHandGroups[i]) mView.rangeView.refreshCell(i)
        }
        refreshSuitsMode()
        refreshSelectMode()
    }

    override fun seekbarProgressChanged(value: Int, random: Boolean) {
        // For example, with seekbarPoints 100, a value of 25 and 200 selectable hands, the target
        // is 50 hands; fractional results are truncated.
        val percent = (value.toFloat()/seekbarPoints)
        val numberOfHandsNeedsBeSelected = (selectableRange.hands.cardinality()*percent).toInt()
        // The range is cleared only when it must shrink. When it grows, the hands already chosen
        // stay in place and are topped up to the target.
        if (range.hands.cardinality() > numberOfHandsNeedsBeSelected) {
            range.hands = BitSet()
        }
        if (random) {
            selectRandomHands(numberOfHandsNeedsBeSelected)
        } else {
            selectBestHands(numberOfHandsNeedsBeSelected)
        }
        refreshRangeView(range)
        refreshSelectMode(true)
    }

    /**
     * Draws indexes over all hands and sets only the selectable ones; a repeated index leaves the
     * count unchanged. The loop ends only once the range holds the target number of hands, and it
     * makes a new Random on every draw.
     */
    private fun selectRandomHands(numberOfHandsNeedsBeSelected: Int) {
        while (range.hands.cardinality() < numberOfHandsNeedsBeSelected) {
            val rand = Random().nextInt(Constants.ALL_HANDS_SIZE)
            if (selectableRange.hands.get(rand))
                range.hands.set(rand, true)
        }
    }

    /**
     * Walks groups in SELECTING_HAND_ORDER, adding each group's selectable hands until the target
     * is reached. It assumes the order list runs long enough for that to happen.
     */
    private fun selectBestHands(numberOfHandsNeedsBeSelected: Int) {
        var count = 0
        while (range.hands.cardinality() < numberOfHandsNeedsBeSelected) {
            val nextHandsGroupToSelected = Static.ALL_HAND_GROUPS[Static.SELECTING_HAND_ORDER[count]]
            val nextHandsGroupToSelectedBitSet = BitSetUtils.and(nextHandsGroupToSelected.bitsValue, selectableRange.hands)
            // When a whole group would overshoot the target, its hands are added one at a time
            // from the lowest index. For example, if 10 more hands are needed and the group has
            // 12, its 10 lowest bits are set.
            if (nextHandsGroupToSelectedBitSet.cardinality() > (numberOfHandsNeedsBeSelected - range.hands.cardinality())) {
                var i = 0
                // BitSet.size() is the allocated bit capacity, which is at least one past every
                // set bit, so the scan cannot miss a hand.
                while (range.hands.cardinality() < numberOfHandsNeedsBeSelected && i < nextHandsGroupToSelectedBitSet.size()) {
                    if (nextHandsGroupToSelectedBitSet.get(i))
                        range.hands.set(i)
                    i++
                }
            } else {
                range.hands.or(nextHandsGroupToSelectedBitSet)
            }
            count++
        }

    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logd("result code = $resultCode")
        // 101 - range loaded, 102 - range saved
        if (requestCode == SelectRangeActivity.REQUEST_SAVE_LOAD && resultCode == SaveLoadActivity.RESULT_CODE_LOADED) {
            data?.let {
                // Uses the typed getParcelableExtra from API 33 upward, and otherwise casts the
                // result; anything that is not a Range is ignored.
                val range = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    it.getParcelableExtra("result.range", Range::class.java)
                } else {
                    it.getParcelableExtra<Parcelable>("result.range") as? Range
                }
                range?.let {
                    this.range = it
                    refreshRangeView(it)
                    refreshSelectMode()
                }
            }
        } else if (requestCode == SelectRangeActivity.REQUEST_SAVE_LOAD && resultCode == SaveLoadActivity.RESULT_CODE_RANGE_SAVED) {
            // Confirms a save with a long Snackbar in the primary color with white text; it is
            // skipped if the activity has no content view.
            val contentView = mView.activity.contentView
            contentView?.let {
                val dialogText = it.resources.getString(R.string.range_saved)
                val snackbar = Snackbar.make(contentView, dialogText, Snackbar.LENGTH_LONG)
                snackbar.view.setBackgroundColor(ContextCompat.getColor(contentView.context, R.color.colorPrimary))
                val textView: TextView? = snackbar.view.findViewById(eu.lordarix.holdemlabtwo.R.id.snackbar_text)
                textView?.setTextColor(ContextCompat.getColor(contentView.context, R.color.white))
                snackbar.show()
            }
        }
    }
}
