/*
 * Holds the state and the attached view, and pushes the state to the view on attach and on every
 * change.
 */
package pl.zenreno.mvparchitecture.mvp

import android.content.Context

abstract class BaseMvpPresenter<S : MvpViewState, V : MvpView<S>> : MvpPresenter<S, V> {

    abstract var currentState: S

    var mvpView: V? = null

    final override fun attachView(view: V) {
        this.mvpView = view
        // The view is rendered at once, before onViewAttached runs.
        mvpView?.refreshState(currentState)
        onViewAttached()
    }

    final override fun detachView() {
        viewWillBeDetached()
        mvpView = null
    }

    override fun onCreate() {

    }

    override fun onDestroy() {

    }

    fun refreshState(newState: S) {
        // Equal states are skipped; while no view is attached, the state is only stored and
        // reaches the view on the next attach.
        if (currentState != newState) {
            currentState = newState
            mvpView?.refreshState(currentState)
        }
    }

    open fun onViewAttached() {}

    open fun viewWillBeDetached() {}

    override val context: Context?
        get() = mvpView?.mvpContext
}
