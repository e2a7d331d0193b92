/*
 * Parcelable snapshot of the listed shared sessions and the selected tab, so the screen can be
 * restored.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions

import eu.lordarix.holdemlabtwo.model.database.DBSharedSession
import kotlinx.android.parcel.Parcelize
import pl.zenreno.mvparchitecture.mvp.MvpViewState

@Parcelize
data class SharedSessionsViewState(
        val items: List<DBSharedSession> = emptyList(),
        val isSharedByUser: Boolean
) : MvpViewState
