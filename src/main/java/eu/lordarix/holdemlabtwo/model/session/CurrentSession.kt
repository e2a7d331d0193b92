/*
 * Holds the mutable state of one session: players, table cards, dead cards, a game note and four
 * street notes. Assigning tableCards or deadCards reports their card counts to Crashlytics as
 * custom keys. logPlayersToCrashlytics reports player counts the same way. clear and update change
 * this instance in place, reusing the same players list and streetNotes array, so code holding
 * those references sees the new contents.
 */
package eu.lordarix.holdemlabtwo.model.session

import com.google.firebase.crashlytics.FirebaseCrashlytics

import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.TableCards

data class CurrentSession(
        val players: MutableList<Player> = ArrayList()
) {
    var tableCards: TableCards = TableCards()
        set(value) {
            field = value
            FirebaseCrashlytics.getInstance().setCustomKey("TABLE_CARDS_NUMBER", tableCards.cards.size)
        }

    var deadCards: List<Card> = emptyList()
        set(value) {
            field = value
            FirebaseCrashlytics.getInstance().setCustomKey("DEAD_CARDS_NUMBER", deadCards.size)
        }
    var note: String? = null
    val streetNotes: Array<String?> = arrayOfNulls(4)

    /**
     * Street notes are copied element by element into the fixed four-slot array, so a source array
     * longer than four throws an index-out-of-bounds exception.
     */
    constructor(players: MutableList<Player>, tableCards: TableCards, deadCards: List<Card>, gameNote: String?, streetNotes: Array<String?>) : this(players) {
        this.tableCards = tableCards
        this.deadCards = deadCards
        this.note = gameNote
        streetNotes.forEachIndexed { index, aStringNote ->
            this.streetNotes[index] = aStringNote
        }
    }

    fun logPlayersToCrashlytics() {
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("PLAYERS_NUMBER", players.size)
            // Players without a range are counted as having cards.
            setCustomKey("PLAYERS_WITH_CARDS", players.filter { !it.hasRange }.size)
            setCustomKey("PLAYERS_WITH_RANGE", players.filter { it.hasRange }.size)
            setCustomKey("PLAYERS_WITH_FILTERS", players.filter { it.filters.any { filter -> filter.selectedHits.isNotEmpty() } }.size)
        }
    }

    fun clear() {
        players.clear()
        logPlayersToCrashlytics()

        tableCards = TableCards()
        deadCards = emptyList()
        note = null
        streetNotes.fill(null)
    }

    /**
     * Replaces the contents rather than the object, and assigning through the card setters
     * refreshes the Crashlytics card counts.
     */
    fun update(newSession: CurrentSession) {
        this.players.clear()
        this.players.addAll(newSession.players)
        this.note = newSession.note
        this.streetNotes[0] = newSession.streetNotes[0]
        this.streetNotes[1] = newSession.streetNotes[1]
        this.streetNotes[2] = newSession.streetNotes[2]
        this.streetNotes[3] = newSession.streetNotes[3]
        this.tableCards = newSession.tableCards
        this.deadCards = newSession.deadCards
    }
}
