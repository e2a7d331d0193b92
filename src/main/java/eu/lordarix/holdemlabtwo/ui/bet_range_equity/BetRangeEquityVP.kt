/*
 * Defines the contract between the bet-versus-range equity screen and its presenter. The view
 * supplies a stream of entered values and its Activity. The presenter is driven by start and stop,
 * receives user actions and activity results, and publishes BetRangeEquityViewState through an
 * observable.
 */
package eu.lordarix.holdemlabtwo.ui.bet_range_equity

import android.app.Activity
import android.content.Intent

import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeEquityViewState

import io.reactivex.Observable

interface BetRangeEquityVP {
    interface View {
        fun observeValueChange() : Observable<Long>
        val activity: Activity
    }

    interface Presenter {
        fun start()
        fun stop()
        fun selectHand(hand: Hand)
        fun selectAnotherHand()
        fun selectActionFilter(actionId: Int)
        fun clickNext()
        fun skipValue()
        fun observeViewState() : Observable<BetRangeEquityViewState>
        fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
        fun editStepByNumber(number: Int)
        fun onBack()
        fun onBluffSelected()
    }
}
