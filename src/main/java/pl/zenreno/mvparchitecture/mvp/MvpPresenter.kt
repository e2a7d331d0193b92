/*
 * Presenter contract: BaseMvpFrameLayout calls onCreate, then attachView, then detachView before
 * onDestroy.
 */
package pl.zenreno.mvparchitecture.mvp

import android.content.Context

interface MvpPresenter<S : MvpViewState, V : MvpView<S>> {

    val context: Context?

    fun attachView(view: V)

    fun detachView()

    fun onCreate()

    fun onDestroy()
}
