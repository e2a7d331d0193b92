/*
 * Saves a poker session as one document in the Firestore "sessions" collection and reads it back.
 * On save, getSessionMap builds the document from CurrentSession, and getPlayersMap and
 * getPlayerFilters build its nested maps. Card ids are joined with "*" into plain strings. On
 * load, getSessionFromFirestoreData, getPlayersFromData and getFiltersFromData rebuild the objects
 * in reverse order. Both directions wrap the Firebase task in an RxJava Single, which emits once
 * from the success listener or fails from the failure listener.
 */
package eu.lordarix.holdemlabtwo.manager

import com.google.firebase.firestore.FirebaseFirestore
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.OwnHit
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.model.session.SessionFromFirestore
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.extensions.bitSetFromRangeString
import eu.lordarix.holdemlabtwo.util.extensions.getPlayersCards
import eu.lordarix.holdemlabtwo.util.extensions.logd
import eu.lordarix.holdemlabtwo.util.extensions.toDBRangeString
import eu.lordarix.holdemlabtwo.util.extensions.toRangeString
import io.reactivex.Single
import org.joda.time.DateTime

class FireStoreManager(private val db: FirebaseFirestore) {


    /**
     * Field keys for the stored document. The load path reads session and player fields by literal
     * strings with the same values, so renaming a constant here alone leaves saved documents
     * unreadable.
     */
    companion object {
        const val COLECTION_SESSION = "sessions"

        const val SESSION_OWNER_NAME = "owner_name"
        const val SESSION_NAME = "name"
        const val SESSION_GAME_NOTE = "game_note"
        const val SESSION_PREFLOP_NOTE = "preflop_note"
        const val SESSION_FLOP_NOTE = "flop_note"
        const val SESSION_TURN_NOTE = "turn_note"
        const val SESSION_RIVER_NOTE = "river_note"
        const val SESSION_DATE_TIME = "date_time"
        const val SESSION_TABLE_CARDS = "table_cards"
        const val SESSION_PLAYERS = "players"
        const val SESSION_DEAD_CARDS  = "dead_cards"

        const val PLAYER_NAME = "name"
        const val PLAYER_NOTE = "note"
        const val PLAYER_RANGE = "range"
        const val PLAYER_CARDS = "cards"
        const val PLAYER_FILTERS = "filters"

        const val FILTER_STREET_IDX = "street_idx"
        const val FILTER_RANGE = "range"
        const val FILTER_NAME = "name"
    }

    /**
     * add() lets Firestore generate the document id, and that id is what the Single emits. Callers
     * must keep it to call loadSession later. Because of Single.create, nothing is written until
     * the Single is subscribed.
     */
    fun saveSession(ownerName: String, sessionName: String, session: CurrentSession): Single<String> {
        return Single.create<String> {
            db.collection(COLECTION_SESSION)
                    .add(getSessionMap(ownerName, sessionName, session))
                    .addOnSuccessListener { documentReference -> it.onSuccess(documentReference.id)}
                    .addOnFailureListener { exception: Exception -> it.onError(exception) }
        }
    }

    /**
     * streetNotes is read at indices 0 to 3, so it must hold at least four entries. date_time is
     * the save moment in epoch millis. Card lists are stored as ids joined by "*", for example ids
     * 12, 40, 7 become "12*40*7", and an empty list becomes "".
     */
    private fun getSessionMap(ownerName: String, sessionName: String, session: CurrentSession): Map<String, Any?> {
        val playersMap = this.getPlayersMap(session)
        return mapOf(
                SESSION_OWNER_NAME to ownerName,
                SESSION_NAME to sessionName,
                SESSION_GAME_NOTE to session.note,
                SESSION_PREFLOP_NOTE to session.streetNotes[0],
                SESSION_FLOP_NOTE to session.streetNotes[1],
                SESSION_TURN_NOTE to session.streetNotes[2],
                SESSION_RIVER_NOTE to session.streetNotes[3],
                SESSION_DATE_TIME to DateTime().millis,
                SESSION_TABLE_CARDS to session.tableCards.cards.joinToString("*") { it.id.toString() },
                SESSION_DEAD_CARDS to session.deadCards.joinToString("*") { it.id.toString() },
                SESSION_PLAYERS to playersMap
        )
    }

    private fun getPlayersMap(session: CurrentSession): List<Map<String, Any?>> {
        return session.players.map { player ->
            val range = player.range
            // When there are no cards this is null, and the stored cards field is then null rather
            // than an empty string.
            val cards: ArrayList<Int>? = player.getPlayersCards()
            return@map mapOf(
                    PLAYER_NAME to player.name,
                    PLAYER_NOTE to player.note,
                    PLAYER_RANGE to range?.toDBRangeString(),
                    PLAYER_CARDS to cards?.joinToString("*"),
                    PLAYER_FILTERS to getPlayerFilters(player)
            )
        }
    }

    private fun getPlayerFilters(player: Player): List<Map<String, Any?>> {
        // idx is the position in player.filters and is saved as the street index. Own filters
        // carry a name and selected hits do not. getFiltersFromData relies on that missing name to
        // tell the two kinds apart.
        return player.filters.mapIndexed { idx, f ->
            val ownFiltersMap = f.ownFilters.map {
                mapOf(
                        FILTER_STREET_IDX to idx,
                        FILTER_RANGE to it.bitSet.toRangeString(),
                        FILTER_NAME to it.name
                )
            }

            val filterHitsMap = f.selectedHits.map {
                mapOf(
                        FILTER_STREET_IDX to idx,
                        FILTER_RANGE to it.toRangeString()
                )
            }

            // All streets go into one flat list. Each entry keeps its street index so loading
            // can split them back per street.
            ownFiltersMap + filterHitsMap
        }.flatten()
    }

    fun loadSession(id: String): Single<SessionFromFirestore> {
        logd("load session from firestore with id = $id")

        // The Single fails with NoSuchElementException when no document has this id. It fails with
        // IllegalStateException when the document lacks a usable name or owner name.
        return Single.create {
            db.collection(COLECTION_SESSION)
                    .document(id)
                    .get()
                    .addOnSuccessListener { documentSnapshot ->
                        if (documentSnapshot.exists()) {
                            val sessionFromFirestore = documentSnapshot.data?.let { data ->
                                getSessionFromFirestoreData(data, id)
                            }
                            if (sessionFromFirestore != null) it.onSuccess(sessionFromFirestore)
                            else it.onError(IllegalStateException("Cannot create session from firestore data"))
                        } else it.onError(NoSuchElementException("Session not exists"))
                    }
                    .addOnFailureListener { exception: Exception -> it.onError(exception) }

        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun getSessionFromFirestoreData(data: Map<String, Any?>, id: String): SessionFromFirestore? {
        // Only the session name and owner are required. If either is missing or is not a string,
        // the whole load is rejected with null.
        val sessionName = data["name"] as? String ?: return null
        val sessionOwnerName = data["owner_name"] as? String ?: return null

        val tableCardsString = data["table_cards"] as? String ?: ""
        val deadCardsString = data["dead_cards"] as? String ?: ""

        // The empty-piece filter is needed because splitting "" yields one empty piece. Table card
        // pieces go through toInt, so a non-numeric piece throws. Dead cards use toIntOrNull and
        // silently drop such pieces. Each id indexes Static.ALL_CARDS directly.
        val tableCards = TableCards(tableCardsString.split("*")
                .filter { it.isNotEmpty() }
                .map { it.toInt() }
                .map { Static.ALL_CARDS[it] })

        val deadCards = deadCardsString.split("*")
                .filter { it.isNotEmpty() }
                .mapNotNull { it.toIntOrNull() }
                .map { Static.ALL_CARDS[it] }

        val game_note = data["game_note"] as? String

        val streetNotes = arrayOf(
                data["preflop_note"] as? String,
                data["flop_note"] as? String,
                data["turn_note"] as? String,
                data["river_note"] as? String)

        // A missing or non-list players field loads as a session with no players.
        val playersData = data["players"] as? List<Map<String, Any>>
        val players = playersData?.let { getPlayersFromData(it) } ?: ArrayList()

        return SessionFromFirestore(
                CurrentSession(players, tableCards, deadCards, game_note, streetNotes),
                sessionName,
                sessionOwnerName,
                id)
    }

    @Suppress("UNCHECKED_CAST")
    private fun getPlayersFromData(data: List<Map<String, Any>>): MutableList<Player> {
        return data.map {
            val cardsString = it["cards"] as? String
            val rangeString = it["range"] as? String
            val filtersData = it["filters"] as? List<Map<String, Any?>>

            // Only the first two parsed cards become the player's two cards. Missing cards or a
            // missing cards field give null for each.
            val cards = cardsString?.split("*")?.filter { it.isNotEmpty() }?.map { it.toInt() }?.map { Static.ALL_CARDS[it] }
            // convert range string from DB format
            val range = rangeString?.let { Range(it) }

            val name = it["name"] as? String
            val note = it["note"] as? String

            // Only street indices 0, 1 and 2 are rebuilt, so any saved filter entry with a higher
            // street index is ignored. With no filters field, each street gets an empty Filter.
            Player(cards?.getOrNull(0),
                    cards?.getOrNull(1),
                    range,
                    hasRange = range != null,
                    filters = Array(3) { streetIdx -> filtersData?.let { getFiltersFromData(it, streetIdx) } ?: Filter() },
                    name = name,
                    note = note
            )
        }.toMutableList()
    }

    private fun getFiltersFromData(filtersData: List<Map<String, Any?>>, streetId: Int): Filter {
        val filter = Filter()
        // Firestore returns stored integers as Long, hence the cast before comparing with
        // streetId. getValue throws if an entry has no street_idx key.
        filtersData.filter { (it.getValue(FILTER_STREET_IDX) as? Long)?.toInt() == streetId }.forEach {
            // An entry with a name becomes an OwnHit, and an entry without one becomes a selected
            // hit. A missing range throws IllegalStateException through error().
            if (it[FILTER_NAME] != null) {
                filter.ownFilters += OwnHit(
                        (it[FILTER_RANGE] as? String)?.bitSetFromRangeString() ?: error("Range in filter from firestore cant be null"),
                        it[FILTER_NAME] as? String ?: error("Name of OwnHit from firestore cant be null")
                )
            } else {
                filter.selectedHits.add((it[FILTER_RANGE] as? String)?.bitSetFromRangeString() ?: error("Range in filter from firestore cant be null"))
            }
        }

        return filter
    }

}
