/*
 * Declares the shared-sessions MVP contract. The view renders state, opens previews and finishes.
 * The presenter receives tab, click, delete and preview-result events. The model fetches sessions
 * for one tab or deletes one by database id.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions

import eu.lordarix.holdemlabtwo.model.database.DBSharedSession
import eu.lordarix.holdemlabtwo.ui.sessionpreview.SessionPreviewActivityEntry

import pl.zenreno.mvparchitecture.mvp.MvpPresenter
import pl.zenreno.mvparchitecture.mvp.MvpView

interface SharedSessionsContract {
    interface View: MvpView<SharedSessionsViewState> {
        fun openSessionPreview(previewEntry: SessionPreviewActivityEntry, dbId: Int)
        /**
         * Callers that omit the code finish with 0.
         */
        fun finish(resultCode: Int = 0)
    }

    interface Presenter: MvpPresenter<SharedSessionsViewState, View> {
        fun changeTab(sharedByUser: Boolean)
        fun clickSession(session: DBSharedSession)
        fun deleteSession(session: DBSharedSession)
        fun resultFromPreview(resultCode: Int, dbId: Int)
    }

    interface Model {
        fun getSharedSessions(sharedByUser: Boolean): List<DBSharedSession>
        fun deleteSharedSession(dbId: Int)
    }
}
