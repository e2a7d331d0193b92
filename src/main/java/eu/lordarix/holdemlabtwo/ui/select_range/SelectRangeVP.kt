/*
 * Contract between the hand-range selection screen and its presenter. The presenter receives user
 * events (mode choice, group taps, seekbar moves, suit picks, activity results, save and load) and
 * pushes updated hand counts and suit state back through the view's refresh methods.
 */
package eu.lordarix.holdemlabtwo.ui.select_range

import android.app.Activity
import android.content.Intent

import eu.lordarix.holdemlabtwo.model.ui_model.SelectSuitsState
import eu.lordarix.holdemlabtwo.ui.widget.RangeView

import java.util.BitSet

interface SelectRangeVP {
    interface View {

        val activity: Activity
        var rangeView: RangeView

        /**
         * Callers may omit withoutSeekbar, in which case it is false.
         */
        fun refreshSelectHands(selected: Int, from: Int, percent: Float, withoutSeekbar: Boolean = false)
        fun refreshSuitsCombinations(state: SelectSuitsState)
    }

    interface Presenter {

        fun start()
        var isSuitsToolbar: Boolean

        fun selectMode(mode: Int)
        fun back()
        fun rangeGroupClick(handGroupId: Int)
        fun rangeGroupLongClick(handGroupId: Int)
        fun seekbarProgressChanged(value: Int, randomMode: Boolean)
        fun clickSuitsView(suitsBitSets: BitSet)
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun goToSaveLoad()
        fun save()
    }
}
