/*
 * Drives the session preview screen. On creation it fills the view state from a session, found
 * either by local database id or by Firestore id. The user can then load that session back into
 * the caller or share it. The loaded session is kept in a field so load can persist it through the
 * model before finishing with a result code. Sharing needs pro status: pro users get a dynamic
 * link built from the Firestore id, and others see the premium modal. Rx work runs on the io
 * scheduler, returns to the main thread and is tracked in one composite disposable cleared in
 * onDestroy.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.example.calculationlib.utils.toast
import com.google.firebase.crashlytics.FirebaseCrashlytics

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.DynamicLinksManager
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.loge

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import pl.zenreno.mvparchitecture.mvp.BaseMvpPresenter

class SessionPreviewPresenter(
    private val entry: SessionPreviewActivityEntry,
    restoredViewState: SessionPreviewViewState?,
    private val model: SessionPreviewContract.Model,
    private val dynamicLinksManager: DynamicLinksManager,
    private val preferencesManager: PreferencesManager
) : BaseMvpPresenter<SessionPreviewViewState, SessionPreviewContract.View>(), SessionPreviewContract.Presenter {

    var session: CurrentSession? = null
    /**
     * Starts from the restored state after recreation, so a pending shareLoading flag survives;
     * otherwise the default state keeps isLoading true until a session arrives.
     */
    override var currentState: SessionPreviewViewState = restoredViewState ?: SessionPreviewViewState()

    private val disposables = CompositeDisposable()

    override fun onCreate() {
        // The local database id wins when both ids are set; with neither id nothing is loaded and
        // the view stays in its loading state.
        if (entry.sessionDbId != null) {
            session = model.getSession(entry.sessionDbId)
            // Carries over the current shareLoading so rebuilding from the session doesn't drop a
            // share indicator already showing.
            refreshState(SessionPreviewViewState(session!!, currentState.shareLoading))
        } else if (entry.fireStoreId != null) {
            model.getSessionFromFireStore(entry.fireStoreId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    session = it
                    refreshState(SessionPreviewViewState(session!!, currentState.shareLoading))
                }, {
                    // On a Firestore failure the error is logged and reported, a toast is shown
                    // only if a context is still attached, and the screen closes with
                    // RESULT_CANCELED.
                    loge("Can't load session from firestore", it)
                    FirebaseCrashlytics.getInstance().recordException(it)
                    context?.let {
                        it.toast(context!!.getString(R.string.session_preview_cant_load_from_firestore), Toast.LENGTH_LONG)
                    }
                    mvpView?.finishWithResultCode(Activity.RESULT_CANCELED)
                })
                .addTo(disposables)
        }
    }

    override fun onDestroy() {
        // Disposing pending Firestore and link requests keeps their callbacks from reaching a
        // destroyed view.
        disposables.clear()
        super.onDestroy()
    }

    override fun load() {
        // If no session has been loaded yet, nothing is persisted but the screen still finishes
        // with the loaded-session result.
        session?.let {
            model.updateSession(it)
        }
        // result code telling the caller to load the previewed session
        mvpView?.finishWithResultCode(SessionPreviewActivity.RESULT_LOADED_SESSION)
    }

    override fun share() {
        // Raised before the pro check, and lowered in the link callbacks or after opening the
        // premium modal.
        refreshState(currentState.copy(shareLoading = true))
        if (preferencesManager.getProStatus().isProOn) {
            // A link is built from the Firestore id, so only sessions that have one can be shared
            // this way.
            entry.fireStoreId?.let { id ->
                dynamicLinksManager.createLink(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ shortLink ->
                        refreshState(currentState.copy(shareLoading = false))
                        dynamicLinksManager.sendInvitation(mvpView!!.activity, shortLink)
                    }, {
                        refreshState(currentState.copy(shareLoading = false))
                        mvpView?.activity?.toast(R.string.sharing_session_error, Toast.LENGTH_LONG)
                        mvpView?.activity?.logFirebaseEvent("error while sharing session!")
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }).addTo(disposables)
            }
        } else {
            // Non-pro users get the premium modal flagged as a blocked feature, with the
            // share-specific title passed in the extras.
            mvpView?.activity?.let {
                val title: String? = context?.getString(R.string.premium_share_session_blocked_title)
                it.startActivity(Intent(it, PremiumModalActivity::class.java).apply {
                    putExtras(Bundle().apply {
                        putBoolean("param.modal.blocked.feature", true)
                        putString("param.modal.blocked.title", title)
                    })
                })
            }
            refreshState(currentState.copy(shareLoading = false))
        }
    }

}
