/*
 * Holds what the session preview screen renders: a loading flag, one item state per player, the
 * table cards and a share progress flag. It is Parcelable so the presenter's state can be
 * restored. A secondary constructor derives the state from a session and marks it loaded. The
 * CREATOR reads fields in the order writeToParcel writes them: isLoading as an int, the player
 * count followed by each player parcelable, the table cards through their own creator, then
 * shareLoading.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview

import android.os.Parcel
import android.os.Parcelable

import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.ui.sessionpreview.sessionitem.SessionItemViewholderState

import pl.zenreno.mvparchitecture.mvp.MvpViewState

data class SessionPreviewViewState(
    val isLoading: Boolean = true,
    val players: List<SessionItemViewholderState> = emptyList(),
    val tableCards: TableCards = TableCards(),
    val shareLoading: Boolean = false
) : MvpViewState {

    constructor(session: CurrentSession, shareLoading: Boolean = false) : this(
        isLoading = false,
        players = session.players.toPlayerStates(),
        tableCards = session.tableCards,
        shareLoading = shareLoading
    )

    companion object CREATOR : Parcelable.Creator<SessionPreviewViewState> {

        override fun createFromParcel(parcel: Parcel): SessionPreviewViewState = SessionPreviewViewState(
            isLoading = parcel.readInt() != 0,
            players = parcel.readInt().let { count ->
                ArrayList<SessionItemViewholderState>(count).apply {
                    repeat(count) {
                        add(parcel.readParcelable(SessionItemViewholderState::class.java.classLoader)!!)
                    }
                }
            },
            tableCards = TableCards.CREATOR.createFromParcel(parcel),
            shareLoading = parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<SessionPreviewViewState?> = arrayOfNulls(size)

        // Player ids are list positions, so two players become ids 0 and 1. Cards are set only
        // when card1 is present, and card2 is then required too.
        private fun Iterable<Player>.toPlayerStates(): List<SessionItemViewholderState> = mapIndexed { index, player ->
            SessionItemViewholderState(
                playerId = index,
                name = player.name,
                range = player.range,
                cards = if (player.card1 != null) arrayOf(player.card1!!, player.card2!!) else null
            )
        }
    }

    override fun describeContents(): Int = 0
    /**
     * Any change to this order must be mirrored in createFromParcel, or restored state reads
     * shifted fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(if (isLoading) 1 else 0)
        writeInt(players.size)
        players.forEach { writeParcelable(it, flags) }
        tableCards.writeToParcel(parcel, flags)
        writeInt(if(shareLoading) 1 else 0)
    }
}
