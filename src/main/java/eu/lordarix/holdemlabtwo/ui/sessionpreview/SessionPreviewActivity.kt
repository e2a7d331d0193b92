/*
 * Shows a saved session as a modal card, with its players in a grid and any table cards. The
 * screen data comes from the intent entry, and the presenter is built from that entry, a model,
 * the link manager and preferences. The presenter drives render with view states. Load, share or
 * delete go to the presenter or finish with a result code. Every exit goes through
 * finishWithAnimation, which sets the result and finishes only after the modal-out animation ends.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview

import android.content.Intent
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.base.BaseActivity
import eu.lordarix.holdemlabtwo.manager.DynamicLinksManager
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem.SessionItemListAdapter
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

import kotlinx.android.synthetic.main.activity_sessionpreview.*

class SessionPreviewActivity : BaseActivity<SessionPreviewViewState,
        SessionPreviewContract.View, SessionPreviewContract.Presenter>(), SessionPreviewContract.View {

    // Read lazily from the launching intent on first use, whether that is createPresenter or
    // setupViews.
    private val entry by lazy { SessionPreviewActivityEntry(intent) }

    override val statefulPresenter: Boolean = true
    override val layoutId: Int = R.layout.activity_sessionpreview
    override val activity = this
    // restoredViewState is null when there is no earlier state to restore, and the presenter
    // receives it as is.
    override fun createPresenter(restoredViewState: SessionPreviewViewState?) =
        SessionPreviewPresenter(entry, restoredViewState, createModel(), DynamicLinksManager(), PreferencesManager(this))

    private val adapter by lazy { SessionItemListAdapter() }

    private fun createModel() =
        SessionPreviewModel(app().databaseManager, app().currentSession, app().fireStoreManager)

    override fun setupViews() {
        // A vertical grid with two columns.
        lSessionPreviewList.layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        lSessionPreviewList.adapter = adapter
        lSessionPreviewTitle.text = entry.name
        // The icon follows the same fireStoreId test as the click branch in initActions: share for
        // a Firestore session, delete otherwise.
        lSessionPreviewThirdActionImageButton.setImageResource(if (entry.fireStoreId != null) R.drawable.ic_share_blue_selector else R.drawable.ic_delete_dark_selector)

        registerAnalytics()
        logFirebaseEvent("z_session_preview")

        // Tapping the backdrop outside the card dismisses the preview, the same as Back.
        lSessionPreviewRootContainer.setOnClickListener { finishWithAnimation() }
        lSessionPreviewCardviewContainer.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.modal_in
            )
        )
    }

    override fun initActions() {
        lSessionPreviewBackButton.setOnClickListener { finishWithAnimation() }
        lSessionPreviewPositiveButton.setOnClickListener { presenter.load() }
        lSessionPreviewThirdActionImageButton.setOnClickListener {
            // A Firestore session can only be shared, while a local session is closed with
            // RESULT_DELETE_SESSION so the caller does the deletion.
            if (entry.fireStoreId != null)
                presenter.share()
            else {
                finishWithAnimation(RESULT_DELETE_SESSION)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Empty window transitions are set here because the view animations already run the entry
        // and exit effects.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
    }

    override fun onBackPressed() {
        finishWithAnimation()
    }

    override fun render(newState: SessionPreviewViewState) {
        lSessionPreviewProgressBar.visibleOrGone(newState.isLoading)
        lSessionPreviewShareProgressBar.visibleOrGone(newState.shareLoading)
        // All three actions are disabled while either a load or a share is running, so a second
        // request cannot start mid-flight.
        lSessionPreviewPositiveButton.isEnabled = (!newState.isLoading && !newState.shareLoading)
        lSessionPreviewBackButton.isEnabled = (!newState.isLoading && !newState.shareLoading)
        lSessionPreviewThirdActionImageButton.isEnabled = (!newState.isLoading && !newState.shareLoading)

        adapter.list = newState.players

        // The table-cards area is hidden when the state has no cards.
        lSessionPreviewTableCardsContainer.visibleOrGone(!newState.tableCards.cards.isEmpty())
        lSessionPreviewTableCardsView.setCards(newState.tableCards.cards)
    }

    override fun finishWithResultCode(resultCode: Int) {
        finishWithAnimation(resultCode)
    }

    // The default code 0 equals Activity.RESULT_CANCELED. The backdrop fade and the card's
    // modal-out run together. The result is set and the code passed to finishWithResult only in
    // the modal-out end callback, so the Activity stays until that animation completes.
    private fun finishWithAnimation(resultCode: Int = 0) {
        lSessionPreviewRootContainer.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.fade_out)
        )
        lSessionPreviewCardviewContainer.startAnimation(
            AnimationUtils.loadAnimation(this, R.anim.modal_out).onAnimationEnd {
                setResult(resultCode)
                finishWithResult(resultCode = resultCode)
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Returning from the share invitation closes the preview with code 0, whatever resultCode
        // the invitation returned.
        if (requestCode == DynamicLinksManager.REQUEST_SEND_INVITATION) {
            finishWithAnimation()
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    companion object {
        /**
         * These custom codes sit apart from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller
         * can tell a delete request from a load.
         */
        const val RESULT_DELETE_SESSION = 100
        const val RESULT_LOADED_SESSION = 101
    }
}
