/*
 * Defines the contract between the call-equity screen and its presenter. The view supplies its
 * activity and a stream of entered numbers, and the presenter takes navigation calls and publishes
 * view states.
 */
package eu.lordarix.holdemlabtwo.ui.call_equity

import android.app.Activity

import eu.lordarix.holdemlabtwo.model.ui_model.call_equity.CallEquityViewState

import io.reactivex.Observable

interface CallEquityVP {

    interface View {
        val activity: Activity
        fun observeValueChange(): Observable<Long>
    }

    interface Presenter {
        fun start()
        fun clickNext()
        fun onBack()
        fun editPot()
        fun editCall()
        fun stop()
        fun observeViewState(): Observable<CallEquityViewState>
    }
}
