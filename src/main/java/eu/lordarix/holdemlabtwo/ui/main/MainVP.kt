/*
 * Defines the contract between the main screen and its presenter. The presenter takes lifecycle
 * calls, activity results and user actions on cards, players, sessions and notes. The view offers
 * refresh methods that the presenter calls back, from single player rows and equities up to whole
 * premium and screen states.
 */
package eu.lordarix.holdemlabtwo.ui.main

import android.content.Intent

import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.ui_model.main.MainActivityPremiumState
import eu.lordarix.holdemlabtwo.model.ui_model.main.MainActivityState
import eu.lordarix.holdemlabtwo.ui.notes.NoteScope

import pl.zenreno.navigation.NavigatorActivity

interface MainVP {
  interface View {
    fun activity(): NavigatorActivity
    fun refreshTableCardsView()
    fun refreshList()
    /**
     * The payload allows a partial refresh of one player row rather than a full rebind.
     */
    fun refreshPlayer(id:Int, payload: String?)
    fun addPlayer(inPosition:Int)
    fun removePlayer(inPosition:Int)
    fun showCalculationsLoading()
    fun refreshEquities()
    fun refreshPremiumState(state: MainActivityPremiumState)
    fun refreshState(state: MainActivityState)
    fun refreshNotes()
  }

  interface Presenter {
    fun start()
    fun stop()
    fun pause()
    fun resume()
    fun onResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun clickTableCards()
    fun clickPlayerDetails(player: Player)
    fun clickPlayerHand(player: Player)
    fun sharedSessions()
    fun addDeadCards()
    fun saveLoadSession()
    fun share()
    fun clearAll()
    fun addPlayerWithRange()
    fun addPlayerWithCards()
    fun deletePlayer(player:Player)
    fun openPremiumModal()
    /**
     * Called with no argument, it opens a game-scope note with an empty string.
     */
    fun addNotes(noteScope: NoteScope = NoteScope.Game(""))
  }
}
