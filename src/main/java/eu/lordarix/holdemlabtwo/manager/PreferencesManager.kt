/*
 * Wraps two private SharedPreferences files. The common file holds the pro status, cell sizes,
 * first-open time, rating choices and the last share name, while the session file is written by
 * saveSession and read back by loadSession. Common settings are single keys with defaults. The
 * session is flattened into keys that end in a player index and, for filters, a filter index, and
 * it is rebuilt in the same order on load. Cards travel as ids looked up in Static.ALL_CARDS, and
 * filter bit sets are packed into range strings joined by FILTERS_SEPARATOR.
 */
package eu.lordarix.holdemlabtwo.manager

import android.content.Context
import com.example.calculationlib.utils.dimen
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.OwnHit
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.pro.ProStatus
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.extensions.bitSetFromRangeString
import eu.lordarix.holdemlabtwo.util.extensions.default
import eu.lordarix.holdemlabtwo.util.extensions.getStringNotNull
import eu.lordarix.holdemlabtwo.util.extensions.logd
import eu.lordarix.holdemlabtwo.util.extensions.toDBRangeString
import eu.lordarix.holdemlabtwo.util.extensions.toRangeString
import org.joda.time.DateTime

class PreferencesManager(val context: Context) {

    companion object {
        const val PRO_SUBSCRIPTION_IS_ON_KEY = "prefs.key.pro.subscription.is.on"
        const val PRO_ADVERTISEMENT_IS_ON_KEY = "prefs.key.pro.ads.is.on"
        const val PRO_ADVERTISEMENT_EXPIRED_TIME_KEY = "prefs.key.pro.ads.expired.time"
        const val SESSION_TABLE_CARDS = "prefs.key.session.table.cards.version2"
        const val SESSION_DEAD_CARDS = "prefs.key.session.dead.cards.version2"
        const val SESSION_GAME_NOTE = "prefs.key.session.game.note"
        /**
         * Note keys end with a dot and get the index appended. Other player keys get the index
         * appended directly. Filter keys get the player index and then the filter index, so player
         * 3, filter 1 uses the suffix "31".
         */
        const val SESSION_STREET_NOTES = "prefs.key.session.street.note."
        const val SESSION_PLAYERS_NUMBER = "prefs.key.session.players.number"
        const val SESSION_PLAYER_IS_RANGE_ON = "prefs.key.session.player.is.range.on"
        const val SESSION_PLAYER_CARDS = "prefs.key.session.player.cards"
        const val SESSION_PLAYER_FILTER = "prefs.key.session.player.filter.version2"
        const val SESSION_PLAYER_OWN_FILTERS_BITSETS = "prefs.key.session.player.own.filter.bitsets.version2"
        const val SESSION_PLAYER_OWN_FILTERS_NAMES = "prefs.key.session.player.own.filter.names.version2"
        const val SESSION_PLAYER_RANGE = "prefs.key.session.player.range"
        const val SESSION_PLAYER_NOTES = "prefs.key.session.player.note."
        const val SESSION_PLAYER_NAME = "prefs.key.session.player.name"
        const val RANGE_CELL_SIZE_KEY = "prefs.key.range.cell.size"
        const val EQUITY_MATRIX_CELL_SIZE_KEY = "prefs.key.equity.matrix.cell.size"
        const val PREFS_FIRST_FREE_PRO_VERSION_USED = "prefs.key.pro.first.free.version"
        const val FIRST_OPEN_TIME_KEY = "prefs.key.first.open.time"
        const val RATED_KEY = "prefs.key.rated"
        const val DO_NOT_WANT_TO_RATE_KEY = "prefs.key.dont.want.rate"
        const val SHARED_LAST_NAME_KEY = "prefs.key.share.last.name"

        const val PREFS_NAME_COMMON = "holdemlab.two.common.preferences"
        const val PREFS_NAME_SESSION = "holdemlab.two.session.preferences"

        /**
         * Joins the packed filter strings. A packed range string holds one char per byte, 0x00 to
         * 0x7F or 0xFF80 to 0xFFFF (BitSetExtensions), so this char never occurs in one.
         */
        private const val FILTERS_SEPARATOR = "\u00A6"
    }

    /**
     * prefs holds app-wide settings; sessionPrefs holds only session data and is wiped by each
     * saveSession.
     */
    private val prefs = context.getSharedPreferences(PREFS_NAME_COMMON, Context.MODE_PRIVATE)
    private val sessionPrefs = context.getSharedPreferences(PREFS_NAME_SESSION, Context.MODE_PRIVATE)

    /**
     * An active subscription wins over an advertisement grant. The grant counts only while its
     * stored expiry, in milliseconds, is after now, and that expiry is returned; the subscription
     * result carries 0. An expired grant falls through to NO_SUBSCRIPTION, and its stored flag
     * stays as it is.
     */
    fun getProStatus(): ProStatus {
        return when {
            prefs.getBoolean(PRO_SUBSCRIPTION_IS_ON_KEY, false) -> ProStatus( true, 0, ProStatus.Type.SUBSCRIPTION)
            prefs.getBoolean(PRO_ADVERTISEMENT_IS_ON_KEY, false) && (prefs.getLong(PRO_ADVERTISEMENT_EXPIRED_TIME_KEY, 0) > System.currentTimeMillis()) -> ProStatus( true, prefs.getLong(PRO_ADVERTISEMENT_EXPIRED_TIME_KEY, 0), ProStatus.Type.ADVERTISMENT)
            else -> ProStatus(false, 0, ProStatus.Type.NO_SUBSCRIPTION)
        }
    }

    /**
     * Writes synchronously with commit and returns its success flag, unlike the other setters,
     * which apply asynchronously. Any type other than ADVERTISMENT, NO_SUBSCRIPTION included, sets
     * only the subscription flag. So saving NO_SUBSCRIPTION with isProOn false turns the
     * subscription off but leaves a stored advertisement grant untouched.
     */
    fun saveProStatus(proStatus: ProStatus): Boolean {
        with(prefs.edit()) {
            when(proStatus.type) {
                ProStatus.Type.ADVERTISMENT -> {
                    putBoolean(PRO_ADVERTISEMENT_IS_ON_KEY, proStatus.isProOn)
                    putLong(PRO_ADVERTISEMENT_EXPIRED_TIME_KEY, proStatus.expirationDate)
                }
                ProStatus.Type.SUBSCRIPTION -> putBoolean(PRO_SUBSCRIPTION_IS_ON_KEY, proStatus.isProOn)
                else -> putBoolean(PRO_SUBSCRIPTION_IS_ON_KEY, proStatus.isProOn)
            }
            return commit()
        }
    }

    /**
     * Falls back to the default_cell_size dimension from resources until setCellSize stores a
     * value; the equity matrix size uses the same default under its own key.
     */
    fun getCellSize(): Int {
        return prefs.getInt(RANGE_CELL_SIZE_KEY, context.dimen(R.dimen.default_cell_size))
    }

    fun setCellSize(size: Int) {
        with(prefs.edit()) {
            putInt(RANGE_CELL_SIZE_KEY, size)
            apply()
        }
    }

    fun getEquityMatrixCellSize(): Int {
        return prefs.getInt(EQUITY_MATRIX_CELL_SIZE_KEY, context.dimen(R.dimen.default_cell_size))
    }

    fun setEquityMatrixCellSize(size: Int) {
        with(prefs.edit()) {
            putInt(EQUITY_MATRIX_CELL_SIZE_KEY, size)
            apply()
        }
    }

    /**
     * Clearing first removes keys left by players or filters from an earlier save, so loadSession
     * never reads leftovers. Table and dead cards are card ids joined by "*": ids 5 and 12 give
     * "5*12", and no cards give an empty string. A range player stores its range plus three keys
     * per filter, and a card player stores its two card ids as a string set. The write goes
     * through apply, so it finishes in the background.
     */
    fun saveSession(session: CurrentSession) {
        logd("Save Session in sharedPreferences")
        with(sessionPrefs.edit()) {
            clear()
            //Players number
            putInt(SESSION_PLAYERS_NUMBER, session.players.size)

            //Table Cards
            putString(SESSION_TABLE_CARDS, session.tableCards.cards.joinToString("*") { it.id.toString() })

            //Dead Cards
            putString(SESSION_DEAD_CARDS, session.deadCards.joinToString("*") { it.id.toString() })

            putString(SESSION_GAME_NOTE, session.note)
            // loadSession reads back only indexes 0 to 3.
            session.streetNotes.forEachIndexed { index, s ->
                putString("$SESSION_STREET_NOTES$index", s)
            }

            session.players.forEachIndexed { i, player ->
                putBoolean(SESSION_PLAYER_IS_RANGE_ON + i, player.hasRange)
                putString(SESSION_PLAYER_NOTES + i, player.note)
                // When there is no name, no key is written, and loadSession then reads null.
                if(player.name != null) {
                    putString(SESSION_PLAYER_NAME + i, player.name)
                }
                if (player.hasRange) {
                    putString(SESSION_PLAYER_RANGE + i, player.range!!.toDBRangeString())
                    player.filters.forEachIndexed { filterNumber, filter ->
                        //Filter
                        putString(SESSION_PLAYER_FILTER + i + filterNumber, filter.selectedHits.joinToString(FILTERS_SEPARATOR) { it.toRangeString() })

                        // Own Filters Bitsets
                        putString(SESSION_PLAYER_OWN_FILTERS_BITSETS + i + filterNumber, filter.ownFilters.joinToString(FILTERS_SEPARATOR) { it.bitSet.toRangeString() })

                        // Own Filters Names
                        putString(SESSION_PLAYER_OWN_FILTERS_NAMES + i + filterNumber, filter.ownFilters.joinToString(FILTERS_SEPARATOR) { it.name })
                    }
                }else {
                    val cards_i = setOf(player.card1!!.id.toString(), player.card2!!.id.toString())
                    putStringSet(SESSION_PLAYER_CARDS + i, cards_i)
                }
            }
            apply()
        }
    }

    /**
     * Reverses saveSession key by key, rebuilding players up to the stored count. Range players
     * always get exactly three filters, indexes 0 to 2, and a missing filter key yields an empty
     * Filter. Any exception, such as a bad card id or a card player with fewer than two stored
     * ids, is sent to Crashlytics. An empty session is then returned, keeping only the street
     * notes read so far.
     */
    fun loadSession(): CurrentSession {
        // Filled while loading; also returned on failure with whatever was read
        val streetNotes = Array<String?>(4) { null }
        try {
            val players = ArrayList<Player>()
            // Empty pieces are dropped so that an empty stored string gives no cards instead of
            // failing the number parse.
            val tablecards = TableCards(sessionPrefs.getStringNotNull(SESSION_TABLE_CARDS).split("*").filter { it.isNotEmpty() }.map { Static.ALL_CARDS[it.toInt()] })
            val deadcards = sessionPrefs.getStringNotNull(SESSION_DEAD_CARDS).split("*").filter { it.isNotEmpty() }.map { Static.ALL_CARDS[it.toInt()] }
            val gameNote = sessionPrefs.getString(SESSION_GAME_NOTE, null)
            for (index in 0 until 4) {
                streetNotes[index] = sessionPrefs.getString("$SESSION_STREET_NOTES$index", null)
            }
            logd("Load Session from sharedPreferences, number o players = " + sessionPrefs.getInt(SESSION_PLAYERS_NUMBER, 0))
            for (i in 0 until sessionPrefs.getInt(SESSION_PLAYERS_NUMBER, 0)) {
                val hasRange = sessionPrefs.getBoolean(SESSION_PLAYER_IS_RANGE_ON + i, false)
                if(hasRange) {
                    val range = Range(sessionPrefs.getStringNotNull(SESSION_PLAYER_RANGE + i))
                    val filters = (0..2).map { filterNumber ->
                        val filter = sessionPrefs.getStringNotNull(SESSION_PLAYER_FILTER + i + filterNumber, "").split(FILTERS_SEPARATOR).filter { it.isNotEmpty() }.map { it.bitSetFromRangeString() }.toMutableList()
                        val ownFilters = sessionPrefs.getStringNotNull(SESSION_PLAYER_OWN_FILTERS_BITSETS + i + filterNumber, "").split(FILTERS_SEPARATOR).filter { it.isNotEmpty() }.map { it.bitSetFromRangeString() }
                        // Names are not filtered for empties, so a blank name keeps its place
                        // beside its bit set. take trims the list to the number of bit sets: with
                        // no own filters the stored "" splits into one empty piece, and take(0)
                        // drops it.
                        val ownFiltersNames = sessionPrefs.getStringNotNull(SESSION_PLAYER_OWN_FILTERS_NAMES + i + filterNumber, "").split(FILTERS_SEPARATOR).take(ownFilters.size)
                        val ownFiltersWithName = ownFilters.mapIndexed { index, bitSet ->
                            OwnHit(bitSet, ownFiltersNames[index])
                        }
                        Filter(filter, ownFiltersWithName)
                    }.toTypedArray()
                    val name = sessionPrefs.getString(SESSION_PLAYER_NAME + i, null)
                    val formerPlayer = Player(range = range, hasRange = true, filters = filters, name = name, note = sessionPrefs.getString(SESSION_PLAYER_NOTES + i, null))
                    players.add(formerPlayer)
                }else {
                    //Load players cards
                    val cards = sessionPrefs.getStringSet(SESSION_PLAYER_CARDS + i, emptySet<String>()).default(emptySet()).map { it.toInt() }.map { Static.ALL_CARDS[it] }
                    players.add(Player(card1 = cards[0], card2 = cards[1], hasRange = false, name = sessionPrefs.getString(SESSION_PLAYER_NAME + i, null), note = sessionPrefs.getString(SESSION_PLAYER_NOTES + i, null)))
                }

            }
            return CurrentSession(players, tablecards, deadcards, gameNote, streetNotes)
        }catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return CurrentSession(arrayListOf(), TableCards(), emptyList(), null, streetNotes)
        }
    }

    fun isFirstFreeVersionUsed(): Boolean {
        return prefs.getBoolean(PREFS_FIRST_FREE_PRO_VERSION_USED, false)
    }

    fun useFirstFreeVersion() {
        with(prefs.edit()) {
            putBoolean(PREFS_FIRST_FREE_PRO_VERSION_USED, true)
            apply()
        }
    }

    /**
     * Static.NO_VALUE marks an unset time and is mapped to null.
     */
    fun getFirstOpenTime(): Long? {
        val time = prefs.getLong(FIRST_OPEN_TIME_KEY, Static.NO_VALUE.toLong())
        return if(time == Static.NO_VALUE.toLong()) null else time
    }

    /**
     * Also replaces a stored time that lies after the current clock, so a first-open time in the
     * future is reset to now.
     */
    fun addFirstOpenIfThereIsnt() {
        val currentTime = System.currentTimeMillis()
        val time = getFirstOpenTime()
        if(time == null || time > currentTime) {
            with(prefs.edit()) {
                putLong(FIRST_OPEN_TIME_KEY, currentTime)
                apply()
            }
        }
    }

    /**
     * Becomes true once two days have passed since the first open: a first open at time t gives
     * true only after t plus two days. With no stored time, it records now and returns false.
     */
    fun isTwoDaysGoneAlready(): Boolean {
        val time = getFirstOpenTime()
        if(time != null) {
            val firstOpen = DateTime(time)
            val twoDaysLater = firstOpen.plusDays(2)
            return twoDaysLater.isBeforeNow
        }
        addFirstOpenIfThereIsnt()
        return false
    }

    /**
     * Shown only when the user has neither rated nor declined and two days have passed. The check
     * may record the first-open time as a side effect.
     */
    fun shouldShowRateSection(): Boolean {
        return !prefs.getBoolean(DO_NOT_WANT_TO_RATE_KEY, false)
                && !prefs.getBoolean(RATED_KEY, false)
                && isTwoDaysGoneAlready()
    }

    fun appRated() {
        with(prefs.edit()) {
            putBoolean(RATED_KEY, true)
            apply()
        }
    }

    fun dontRate() {
        with(prefs.edit()) {
            putBoolean(DO_NOT_WANT_TO_RATE_KEY, true)
            apply()
        }
    }

    /**
     * getShareLastName returns null until this has been called once.
     */
    fun saveShareLastName(name: String) {
        with(prefs.edit()) {
            putString(SHARED_LAST_NAME_KEY, name)
            apply()
        }
    }

    fun getShareLastName(): String? {
        return prefs.getString(SHARED_LAST_NAME_KEY, null)
    }
}
