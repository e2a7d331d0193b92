/*
 * Defines the session preview's view, model and presenter roles. Local sessions load
 * synchronously, while Firestore sessions arrive through a Single that the presenter must
 * subscribe to.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview

import android.app.Activity

import eu.lordarix.holdemlabtwo.model.session.CurrentSession

import io.reactivex.Single

import pl.zenreno.mvparchitecture.mvp.MvpPresenter
import pl.zenreno.mvparchitecture.mvp.MvpView

interface SessionPreviewContract {

    interface View : MvpView<SessionPreviewViewState> {
        val activity: Activity
        fun finishWithResultCode(resultCode: Int)
    }

    interface Model {
        /**
         * Returns the session directly, with no asynchronous wrapper.
         */
        fun getSession(id: Int): CurrentSession
        fun getSessionFromFireStore(id: String): Single<CurrentSession>
        fun updateSession(session: CurrentSession)
    }

    interface Presenter : MvpPresenter<SessionPreviewViewState, View> {
        fun load()
        fun share()
    }
}
