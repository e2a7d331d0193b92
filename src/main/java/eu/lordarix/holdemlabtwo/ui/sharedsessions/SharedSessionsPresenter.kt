/*
 * Builds the shared-sessions screen state and reacts to tab changes, row clicks, deletions and
 * preview results. Each change re-queries the model for the current tab and hands a new state to
 * refreshState; the isSharedByUserTab field is what every re-query reads.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions

import eu.lordarix.holdemlabtwo.model.database.DBSharedSession
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivity
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivityEntry
import pl.zenreno.mvparchitecture.mvp.BaseMvpPresenter

class SharedSessionsPresenter(
        restoredViewState: SharedSessionsViewState?,
        private val model: SharedSessionsContract.Model
) : BaseMvpPresenter<SharedSessionsViewState, SharedSessionsContract.View>(), SharedSessionsContract.Presenter {


    /**
     * Restores the selected tab after recreation and falls back to the first (false) tab on a
     * fresh start.
     */
    private var isSharedByUserTab = restoredViewState?.isSharedByUser ?: false

    /**
     * A fresh presenter queries the model immediately; a restored one reuses the saved list
     * without querying.
     */
    override var currentState: SharedSessionsViewState = restoredViewState
            ?: SharedSessionsViewState(model.getSharedSessions(isSharedByUserTab), isSharedByUserTab)


    override fun changeTab(sharedByUser: Boolean) {
        isSharedByUserTab = sharedByUser
        // Positional copy: the first argument replaces items, the second sets isSharedByUser.
        refreshState(currentState.copy(model.getSharedSessions(sharedByUser), isSharedByUserTab))
    }

    override fun clickSession(session: DBSharedSession) {
        // Passes the database id alongside the preview entry, matching the dbId that
        // resultFromPreview receives.
        mvpView?.openSessionPreview(SessionPreviewActivityEntry(fireStoreId = session.fireStoreId, name = session.name), session.id)
    }

    override fun resultFromPreview(resultCode: Int, dbId: Int) {
        // Result codes other than these two are ignored.
        when (resultCode) {
            // Session deleted in preview
            SessionPreviewActivity.RESULT_DELETE_SESSION -> {
                model.deleteSharedSession(dbId)
                refreshState(currentState.copy(items = model.getSharedSessions(isSharedByUserTab)))
            }
            // Preview asked to go back
            SessionPreviewActivity.RESULT_LOADED_SESSION -> {
                mvpView?.finish(SharedSessionsActivity.RESULT_CODE_LOADED)
            }
        }
    }

    override fun deleteSession(session: DBSharedSession) {
        model.deleteSharedSession(session.id)
        refreshState(currentState.copy(items = model.getSharedSessions(isSharedByUserTab)))
    }

}
