/*
 * Generic MVP activity base that adds app(), which casts the application to HoldemLabApp so
 * subclasses reach its shared session and managers.
 */
package eu.lordarix.holdemlabtwo.base

import eu.lordarix.holdemlabtwo.HoldemLabApp
import pl.zenreno.mvparchitecture.mvp.BaseMvpActivity
import pl.zenreno.mvparchitecture.mvp.MvpPresenter
import pl.zenreno.mvparchitecture.mvp.MvpView
import pl.zenreno.mvparchitecture.mvp.MvpViewState

abstract class BaseActivity<S: MvpViewState, V: MvpView<S>, P: MvpPresenter<S, V>> : BaseMvpActivity<S, V, P>(){
    fun app() = application as HoldemLabApp
}
