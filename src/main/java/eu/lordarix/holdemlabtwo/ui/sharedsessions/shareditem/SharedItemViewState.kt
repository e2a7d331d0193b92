package eu.lordarix.holdemlabtwo.ui.sharedsessions.shareditem

import org.joda.time.DateTime

/**
 * Holds one shared-session row's data plus click and delete callbacks that receive that row's own
 * state.
 */
data class SharedItemViewState(
        val id : Int,
        val name : String,
        val playerName: String,
        val fireStoreId: String,
        val dateTime : DateTime,
        val onClick: (SharedItemViewState) -> Unit,
        val onDelete: (SharedItemViewState) -> Unit
)
