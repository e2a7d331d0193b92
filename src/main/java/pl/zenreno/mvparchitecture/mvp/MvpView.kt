/*
 * View contract through which a presenter delivers each new state and reads a Context.
 */
package pl.zenreno.mvparchitecture.mvp

import android.content.Context

interface MvpView<S : MvpViewState> {

    fun refreshState(viewState: S)

    val mvpContext: Context?
}
