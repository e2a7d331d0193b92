/*
 * Runs a three-step call-equity flow (enter pot, enter call, show result) as a small state machine
 * in which the current step decides where entered numbers go and how navigation moves. Numbers
 * from the view's observeValueChange stream are stored as pot or call size. Every input or
 * navigation call builds a CallEquityViewState from the step, both sizes and the fixed player
 * equity, and pushes it into a BehaviorSubject. Subscribers to observeViewState get the latest
 * state at once and then each later one. Nothing is emitted until the first input or navigation
 * call.
 */
package eu.lordarix.holdemlabtwo.ui.call_equity

import eu.lordarix.holdemlabtwo.model.ui_model.call_equity.CallEquityViewState
import eu.lordarix.holdemlabtwo.statics.Static

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class CallEquityPresenter(val view: CallEquityVP.View,
                          val playerEquity: Float) : CallEquityVP.Presenter {

    /**
     * Holds the subscription made in start so that stop can dispose it.
     */
    var disposable: Disposable? = null

    val stateSubject: BehaviorSubject<CallEquityViewState> = BehaviorSubject.create()

    var potSize  = Static.NO_VALUE.toLong()
    var callSize  = Static.NO_VALUE.toLong()
    var currentStep = CallEquityViewState.Step.ENTER_POT_SIZE

    override fun start() {
        disposable = view.observeValueChange()
                .subscribeOn(Schedulers.io())
                .subscribe { value ->
                    when (this.currentStep) {
                        CallEquityViewState.Step.ENTER_POT_SIZE -> {
                            this.potSize = value
                            emitState()
                        }
                        else -> {
                            this.callSize = value
                            emitState()
                        }
                    }
                }
    }

    override fun clickNext() {
        when (currentStep) {
            CallEquityViewState.Step.ENTER_POT_SIZE -> {
                this.currentStep = CallEquityViewState.Step.ENTER_CALL_SIZE
            }
            else -> {
                this.currentStep = CallEquityViewState.Step.RESULT
            }
        }
        emitState()
    }

    override fun onBack() {
        when (this.currentStep) {
            CallEquityViewState.Step.ENTER_POT_SIZE -> {
                // A state is still emitted below while the activity finishes.
                view.activity.finish()
            }
            CallEquityViewState.Step.ENTER_CALL_SIZE -> {
                this.currentStep = CallEquityViewState.Step.ENTER_POT_SIZE
            }
            CallEquityViewState.Step.RESULT -> {
                this.currentStep = CallEquityViewState.Step.ENTER_CALL_SIZE
            }
        }
        emitState()
    }

    override fun editPot() {
        this.currentStep = CallEquityViewState.Step.ENTER_POT_SIZE
        emitState()
    }

    override fun editCall() {
        this.currentStep = CallEquityViewState.Step.ENTER_CALL_SIZE
        emitState()
    }

    private fun emitState() {
        val state = CallEquityViewState(currentStep, potSize, callSize, playerEquity)
        stateSubject.onNext(state)
    }

    override fun stop() {
        this.disposable?.dispose()
        this.disposable = null
    }

    override fun observeViewState(): Observable<CallEquityViewState> {
        return stateSubject.subscribeOn(Schedulers.io())
    }
}
