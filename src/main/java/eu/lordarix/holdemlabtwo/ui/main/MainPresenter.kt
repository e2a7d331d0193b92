/*
 * Runs the main screen of a poker equity calculator. It keeps the shared CurrentSession of
 * players, table cards and dead cards in step with the view, and opens picker and detail screens
 * with request codes whose results onResult writes back into the session. When enough input is
 * present it asks CalculationManager for equities. On resume it watches the pro status, driving a
 * once-a-second countdown label and the gating of save/load, dead cards, notes and sharing.
 * start() draws the first state, resume() subscribes, and pause() disposes the pro and timer
 * subscriptions.
 */
package eu.lordarix.holdemlabtwo.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import com.example.calculationlib.utils.contentView
import com.example.calculationlib.utils.snack
import com.google.android.material.snackbar.Snackbar
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.CalculationManager
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.pro.ProStatus
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.model.ui_model.main.MainActivityPremiumState
import eu.lordarix.holdemlabtwo.model.ui_model.main.MainActivityState
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.details.DetailsActivity
import eu.lordarix.holdemlabtwo.ui.notes.NoteScope
import eu.lordarix.holdemlabtwo.ui.notes.NotesActivityEntry
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity
import eu.lordarix.holdemlabtwo.ui.save_load_range.SaveLoadActivity
import eu.lordarix.holdemlabtwo.ui.select_cards.SelectCardsActivity
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity
import eu.lordarix.holdemlabtwo.ui.sharedsessions.SharedSessionsActivity
import eu.lordarix.holdemlabtwo.ui.sharedsessions.SharedSessionsActivityEntry
import eu.lordarix.holdemlabtwo.ui.shareform.ShareFormActivityEntry
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.cardsUsed
import eu.lordarix.holdemlabtwo.util.extensions.clearEquities
import eu.lordarix.holdemlabtwo.util.extensions.count
import eu.lordarix.holdemlabtwo.util.extensions.currentStreetId
import eu.lordarix.holdemlabtwo.util.extensions.getEquityEntry
import eu.lordarix.holdemlabtwo.util.extensions.getPlayersCards
import eu.lordarix.holdemlabtwo.util.extensions.playersRange
import eu.lordarix.holdemlabtwo.util.extensions.removeFiltersAfterStreet
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Seconds

class MainPresenter(private val mView: MainVP.View,
                    val session: CurrentSession,
                    private val calculationManager: CalculationManager,
                    private val proManager: ProManager) : MainVP.Presenter {

    /**
     * Request codes tell onResult which launched screen is answering, so each must stay distinct;
     * RESULT_OK is an alias of the Activity constant.
     */
    companion object {
        const val REQUEST_CODE_SELECT_RANGE: Int = 0
        const val REQUEST_CODE_SELECT_PLAYER_CARDS: Int = 1
        const val REQUEST_CODE_SELECT_TABLE_CARDS: Int = 2
        const val REQUEST_CODE_NEW_PLAYER_HAND: Int = 3
        const val REQUEST_CODE_DETAILS: Int = 4
        const val REQUEST_CODE_NEW_PLAYER_RANGE: Int = 5
        const val REQUEST_CODE_DEAD_CARDS: Int = 6
        const val REQUEST_CODE_SAVE_SESSION: Int = 7
        /**
         * Sent as the player id when the player does not exist yet; onResult for new players does
         * not read an id back and appends a fresh Player instead.
         */
        const val NEW_PLAYER_ID: Int = 100
        const val RESULT_OK = Activity.RESULT_OK
    }

    /**
     * A running equity request is disposed before any screen that can change players is opened, so
     * a late result cannot write into a changed list.
     */
    private var calculationDisposable: Disposable? = null
    private var proDisposable: Disposable? = null
    private var timerDisposable: Disposable? = null

    /**
     * Stays null until the first pro status arrives after resume; every gate compares isProOn to
     * true, so null counts as not pro.
     */
    private var currentPremiumState: MainActivityPremiumState? = null
    /**
     * Last pro flag seen, so refreshState reruns only when the flag flips and not on every timer
     * tick.
     */
    private var currentProOn = false

    override fun start() {
        refreshState()
        mView.refreshList()
        calculateIfNeeded()
    }

    override fun resume() {
        // Asks the manager to recheck subscriptions before the status stream is observed.
        proManager.checkSubscriptions()

        proDisposable = proManager.observeProStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { status ->
                    timerDisposable?.dispose()
                    // Each new status drops the previous countdown, so at most one timer ticks at
                    // a time.
                    timerDisposable = null

                    val expirationDate = DateTime(status.expirationDate)

                    // Unexpired expiration date gives a live countdown, an expired one with
                    // SUBSCRIPTION type gives a fixed pro label, anything else turns pro off.
                    if (expirationDate.isAfterNow) {
                        // The first tick fires at once; ticks the main thread cannot keep up with
                        // are dropped instead of queued.
                        val disposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                                .onBackpressureDrop()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Rechecked on each tick, so once expiry passes the tick
                                    // reports pro off; refreshState then runs only on that first
                                    // flip because currentProOn stays false.
                                    if (expirationDate.isAfterNow) {
                                        val now = DateTime.now()
                                        // Hours are total, minutes and seconds are remainders: 1 h
                                        // 5 m 7 s left gives hoursBetween 1, minutesBetween 65 %
                                        // 60 = 5, secondsBetween 3907 % 60 = 7, shown as
                                        // "1:05:07"; with 4 m 9 s left the hours are 0 and the
                                        // label is "04:09".
                                        val hours = Hours.hoursBetween(now, expirationDate).hours
                                        val minutes = Minutes.minutesBetween(now, expirationDate).minutes % 60
                                        val seconds = Seconds.secondsBetween(now, expirationDate).seconds % 60

                                        val timeString = if (hours > 0) {
                                            String.format("%d:%02d:%02d", hours, minutes, seconds)
                                        } else {
                                            String.format("%02d:%02d", minutes, seconds)
                                        }

                                        val timerString = mView.activity().getString(R.string.main_activiy_premium_timer_format, timeString)
                                        refreshPremiumState(true, timerString)
                                    } else {
                                        refreshPremiumState(false)
                                    }
                                }
                        timerDisposable = disposable
                    } else if (status.type == ProStatus.Type.SUBSCRIPTION) {
                        val timerString = mView.activity().getString(R.string.main_activiy_premium)
                        refreshPremiumState(true, timerString)
                    } else {
                        refreshPremiumState(false)
                    }
                }
    }

    override fun pause() {
        proDisposable?.dispose()
        timerDisposable?.dispose()
        proDisposable = null
        timerDisposable = null
    }

    override fun stop() {

    }

    /**
     * The view gets the new premium state on every call, including each tick, while the wider
     * screen state, which carries deadCardEnabled, is rebuilt only when isProOn changes.
     */
    internal fun refreshPremiumState(isProOn: Boolean, timerString: String = "") {
        val premiumState = MainActivityPremiumState(isProOn, timerString)

        mView.refreshPremiumState(premiumState)

        currentPremiumState = premiumState
        if (currentProOn != isProOn) {
            currentProOn = isProOn
            refreshState()
        }
    }

    /**
     * Pro users open the save/load screen in session mode; others get the premium modal flagged as
     * a blocked feature with a matching title.
     */
    override fun saveLoadSession() {
        if (currentPremiumState?.isProOn == true) {
            val intent = Intent(mView.activity(), SaveLoadActivity::class.java)
            intent.putExtra("arg.is.session", true)

            mView.activity().startActivityForResult(intent, REQUEST_CODE_SAVE_SESSION)
        } else {
            val activity = mView.activity()
            val title = activity.getString(R.string.premium_save_session_blocked_title)
            val bundle = Bundle()
            bundle.putBoolean("param.modal.blocked.feature", true)
            bundle.putString("param.modal.blocked.title", title)
            val intent = Intent(activity, PremiumModalActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    override fun clickPlayerHand(player: Player) {
        if (player.hasRange) {
            openSelectRange(player)
        } else {
            openSelectCardsActivity(player)
        }
    }

    /**
     * A request needs at least two players, each holding both hole cards or a non-empty range;
     * otherwise equities are cleared. Example: two players where one has only card1 and no range
     * leads to clearCalculations and no request.
     */
    private fun calculateIfNeeded() {
        calculationDisposable?.dispose()

        if (session.players.size < 2) {
            clearCalculations()
            return
        }

        for (player in session.players) {
            val hasCards = player.card1 != null && player.card2 != null
            // A null range counts as empty; wholeRangeOnPreflop = false means the range check
            // looks at the player's own selection.
            val hasNonEmptyRange = session.playersRange(player, wholeRangeOnPreflop = false)?.let { it.count() != 0 } ?: false
            if (!hasCards && !hasNonEmptyRange) {
                clearCalculations()
                return
            }
        }

        mView.showCalculationsLoading()

        // Equities come back in player order and are stored under the current street id, so index
        // i must still match session.players[i] when the response lands.
        calculationDisposable = calculationManager.calculateEquity(session.getEquityEntry())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { equityResponse ->
                    for ((i, equity) in equityResponse.equities.withIndex()) {
                        session.players[i].equities[session.currentStreetId()] = equity
                    }
                    mView.refreshEquities()
                }

    }

    /**
     * Empties every player's equities and redraws them, so the view never shows numbers for an
     * input that no longer qualifies.
     */
    private fun clearCalculations() {
        for (player in session.players) {
            player.clearEquities()
        }

        session.logPlayersToCrashlytics()

        mView.refreshEquities()
    }

    private fun openSelectCardsActivity(player: Player) {
        calculationDisposable?.dispose()

        val intent = Intent(mView.activity(), SelectCardsActivity::class.java)
        // The player id sent is the list index, which onResult uses directly to index
        // session.players.
        intent.putExtra("arg.evalCards", player.getPlayersCards() as Serializable)
        intent.putExtra("arg.type", SelectCardsActivity.TYPE_PLAYER)
        intent.putExtra("arg.playerId", session.players.indexOf(player))
        intent.putExtra("arg.usedCards", session.cardsUsed())
        mView.activity().startActivityForResult(intent, REQUEST_CODE_SELECT_PLAYER_CARDS)
    }

    private fun openSelectRange(player: Player) {
        calculationDisposable?.dispose()

        val intent = Intent(mView.activity(), SelectRangeActivity::class.java)
        intent.putExtra("arg.select.range.player.id", session.players.indexOf(player))
        intent.putExtra("arg.select.range.title", mView.activity().getString(R.string.title_select_range, mView.activity().resources.getStringArray(R.array.street_names)[0]))
        // The range passed is the player's range for street 0 with the whole-range flag set, and
        // the title uses the first street name.
        intent.putExtra("arg.select.range.range", session.playersRange(session.players.indexOf(player), 0, true))
        mView.activity().startActivityForResult(intent, REQUEST_CODE_SELECT_RANGE)
    }

    /**
     * The details screen receives the player index and current street; its result always triggers
     * a list refresh in onResult.
     */
    override fun clickPlayerDetails(player: Player) {
        calculationDisposable?.dispose()

        val intent = Intent(mView.activity(), DetailsActivity::class.java)
        intent.putExtra("arg.player.id", session.players.indexOf(player))
        intent.putExtra("arg.street.id", session.currentStreetId())

        mView.activity().startActivityForResult(intent, REQUEST_CODE_DETAILS)
    }

    override fun addPlayerWithCards() {
        // Two events are logged so both the general add and the card-based add are counted.
        mView.activity().logFirebaseEvent("z_add_player")
        mView.activity().logFirebaseEvent("z_add_player_cards")

        val intent = Intent(mView.activity(), SelectCardsActivity::class.java)
        intent.putExtra("arg.type", SelectCardsActivity.TYPE_PLAYER)
        intent.putExtra("arg.playerId", NEW_PLAYER_ID)
        intent.putExtra("arg.usedCards", session.cardsUsed())
        mView.activity().startActivityForResult(intent, REQUEST_CODE_NEW_PLAYER_HAND)
    }

    /**
     * No range extra is sent, so the range screen starts from its own default for the new player.
     */
    override fun addPlayerWithRange() {
        mView.activity().logFirebaseEvent("z_add_player")
        mView.activity().logFirebaseEvent("z_add_player_range")

        val intent = Intent(mView.activity(), SelectRangeActivity::class.java)
        intent.putExtra("arg.select.range.player.id", NEW_PLAYER_ID)
        intent.putExtra("arg.select.range.title", mView.activity().getString(R.string.title_select_range, mView.activity().resources.getStringArray(R.array.street_names)[0]))
        mView.activity().startActivityForResult(intent, REQUEST_CODE_NEW_PLAYER_RANGE)
    }

    override fun addDeadCards() {
        if (currentPremiumState?.isProOn == true) {
            val intent = Intent(mView.activity(), SelectCardsActivity::class.java)
            intent.putExtra("arg.type", SelectCardsActivity.TYPE_DEAD_CARDS)
            // Dead cards travel as card ids; the result maps them back through Static.ALL_CARDS.
            intent.putExtra("arg.evalCards", ArrayList(session.deadCards.map { card -> card.id }) as Serializable)
            intent.putExtra("arg.usedCards", session.cardsUsed())
            mView.activity().startActivityForResult(intent, REQUEST_CODE_DEAD_CARDS)
        } else {
            val activity = mView.activity()
            val title = activity.getString(R.string.premium_dead_cards_blocked_title)
            val bundle = Bundle()
            bundle.putBoolean("param.modal.blocked.feature", true)
            bundle.putString("param.modal.blocked.title", title)
            val intent = Intent(activity, PremiumModalActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    /**
     * Any result from the notes screen, whatever its code, refreshes the notes shown.
     */
    override fun addNotes(noteScope: NoteScope) {
        if (currentPremiumState?.isProOn == true) {
            mView.activity().navigate(NotesActivityEntry(noteScope)) { _, _, _ ->
                mView.refreshNotes()
            }
        } else {
            val activity = mView.activity()
            val title = activity.getString(R.string.premium_notes_blocked_title)
            val bundle = Bundle()
            bundle.putBoolean("param.modal.blocked.feature", true)
            bundle.putString("param.modal.blocked.title", title)
            val intent = Intent(activity, PremiumModalActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    /**
     * The index is taken before removal so the undo action can put the same Player object back at
     * the same position.
     */
    override fun deletePlayer(player: Player) {
        calculationDisposable?.dispose()

        val index = session.players.indexOf(player)

        session.players.removeAt(index)
        session.logPlayersToCrashlytics()
        mView.removePlayer(index)
        calculateIfNeeded()
        refreshState()

        mView.activity().logFirebaseEvent("delete_player")

        // Without a content view no snackbar is shown, so the deletion cannot be undone.
        mView.activity().contentView?.let { contentView ->
            Snackbar.make(contentView, mView.activity().getString(R.string.player_deleted, index + 1), Snackbar.LENGTH_LONG)
                    .setAction(R.string.undo) {
                        session.players.add(index, player)
                        session.logPlayersToCrashlytics()
                        mView.refreshList()
                        calculateIfNeeded()
                        refreshState()
                    }
                    .show()
        }
    }

    /**
     * Clears the session and redraws without requesting a calculation.
     */
    override fun clearAll() {
        calculationDisposable?.dispose()
        session.clear()
        mView.refreshList()
        refreshState()
    }

    override fun clickTableCards() {
        calculationDisposable?.dispose()
        val intent = Intent(mView.activity(), SelectCardsActivity::class.java)
        // The current table cards are passed as ids so the picker opens with them preselected.
        intent.putExtra("arg.evalCards", ArrayList(session.tableCards.cards.map { it.id }) as Serializable)
        intent.putExtra("arg.type", SelectCardsActivity.TYPE_TABLE)
        intent.putExtra("arg.usedCards", session.cardsUsed())
        mView.activity().startActivityForResult(intent, REQUEST_CODE_SELECT_TABLE_CARDS)
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SELECT_RANGE && resultCode == RESULT_OK) {
            // API 33 and later use the typed getter; older versions read a plain Parcelable and
            // cast, so a wrong type becomes null. A missing id (-1) or range leaves the session
            // untouched.
            if (Build.VERSION.SDK_INT >= 33) {
                val range = data?.getParcelableExtra("result.range", Range::class.java)
                val playerId = data?.getIntExtra("result.playerId", -1)
                        ?: -1
                if (playerId != -1 && range != null) {
                    session.players[playerId].range = range
                    session.logPlayersToCrashlytics()
                    mView.refreshPlayer(playerId, "diffRange")
                }
            } else {
                val range = data?.getParcelableExtra<Parcelable>("result.range") as? Range
                val playerId = data?.getIntExtra("result.playerId", -1) ?: -1
                if (playerId != -1 && range != null) {
                    session.players[playerId].range = range
                    session.logPlayersToCrashlytics()
                    mView.refreshPlayer(playerId, "diffRange")
                }
            }
        }
        if (requestCode == REQUEST_CODE_SELECT_PLAYER_CARDS && resultCode == RESULT_OK && data != null) {
            // Ids index Static.ALL_CARDS; with fewer than two ids the missing hole cards become
            // null, so an empty list clears the hand.
            val evalCards: ArrayList<Int> = data.getIntegerArrayListExtra("result.evalCards")!!
            val playerId = data.getIntExtra("result.playerId", -1)
            val player = session.players[playerId]
            player.card1 = if (evalCards.size > 0) Static.ALL_CARDS[evalCards[0]] else null
            player.card2 = if (evalCards.size > 1) Static.ALL_CARDS[evalCards[1]] else null
            session.logPlayersToCrashlytics()
            mView.refreshPlayer(playerId, "diffHand")
        }
        if (requestCode == REQUEST_CODE_SELECT_TABLE_CARDS && resultCode == RESULT_OK && data != null) {
            val evalCards: ArrayList<Int> = data.getIntegerArrayListExtra("result.evalCards")!!
            val newTableCards = TableCards(evalCards.map { id -> Static.ALL_CARDS[id] })

            // Index of the last card in the leading run that matches the current table cards
            val changedStreet = newTableCards.cards.foldIndexed(-1) { i, foldStreet, card ->
                val oldCard = session.tableCards.cards.getOrNull(i)

                if (card == oldCard) {
                    if (foldStreet == i - 1) i else foldStreet
                } else {
                    foldStreet
                }
            }
            // Three matching leading cards (value 2) return 1, four (value 3) return 2, and fewer
            // than three return 0.
            val returnStreet = if (changedStreet >= 2) changedStreet - 1 else 0

            // Filters beyond the kept street are removed before the new cards replace the old
            // ones.
            session.removeFiltersAfterStreet(returnStreet)

            session.tableCards = newTableCards
            mView.refreshTableCardsView()
        }
        if (requestCode == REQUEST_CODE_NEW_PLAYER_HAND && resultCode == RESULT_OK && data != null) {
            val evalCards = data.getIntegerArrayListExtra("result.evalCards")!!
            // A card-based player is created with hasRange = false, so tapping its hand later
            // opens the card picker.
            val player = Player(card1 = if (evalCards.size > 0) Static.ALL_CARDS[evalCards[0]] else null, card2 = if (evalCards.size > 1) Static.ALL_CARDS[evalCards[1]] else null, hasRange = false)
            session.players.add(player)
            session.logPlayersToCrashlytics()
            mView.addPlayer(session.players.indexOf(player))
        }
        if (requestCode == REQUEST_CODE_NEW_PLAYER_RANGE && resultCode == RESULT_OK && data != null) {
            // A missing or unreadable range falls back to an empty Range(), which leaves the
            // player unable to pass the calculation check until a range is chosen.
            val range = if (Build.VERSION.SDK_INT >= 33) {
                data.getParcelableExtra("result.range", Range::class.java)
                        ?: Range()
            } else {
                data.getParcelableExtra<Parcelable>("result.range") as? Range
                        ?: Range()
            }
            val player = Player(hasRange = true)
            player.range = range
            session.players.add(player)
            session.logPlayersToCrashlytics()
            mView.addPlayer(session.players.indexOf(player))
        }
        if (requestCode == REQUEST_CODE_DEAD_CARDS && resultCode == RESULT_OK && data != null) {
            val evalCards = data.getIntegerArrayListExtra("result.evalCards")!!
            session.deadCards = ArrayList(evalCards.map { id -> Static.ALL_CARDS[id] })
        }
        // Details results refresh the list regardless of result code, since that screen can edit
        // players.
        if (requestCode == REQUEST_CODE_DETAILS) {
            mView.refreshList()
        }
        // A save only shows a snackbar and returns, skipping the state refresh and recalculation;
        // a load redraws table and list and continues below.
        if (requestCode == REQUEST_CODE_SAVE_SESSION && resultCode == SaveLoadActivity.RESULT_CODE_SESSION_SAVED) {
            mView.activity().snack(R.string.session_saved)
            return
        } else if (requestCode == REQUEST_CODE_SAVE_SESSION && resultCode == SaveLoadActivity.RESULT_CODE_SESSION_LOADED) {
            mView.activity().logFirebaseEvent("z_load_saved_session")

            mView.refreshTableCardsView()
            mView.refreshList()
        }

        // Every path that did not return, including cancelled or unmatched results, refreshes
        // state and schedules a calculation, restarting any request the launching method disposed.
        refreshState()

        // The calculation runs 50 ms later through runOnUiThread, after refreshState has been sent
        // to the view.
        Handler().postDelayed({
            mView.activity().runOnUiThread {
                calculateIfNeeded()
            }
        }, 50)
    }

    /**
     * Derives the screen flags from the session; dead cards stay disabled until pro status is
     * known to be on.
     */
    private fun refreshState() {
        val state = MainActivityState(
                tableCardsEmpty = session.tableCards.cards.isEmpty(),
                playersEmpty = session.players.isEmpty(),
                allEmpty = session.tableCards.cards.isEmpty() && session.players.isEmpty(),
                streetId = session.currentStreetId(),
                deadCardsNumber = session.deadCards.size,
                deadCardEnabled = currentPremiumState?.isProOn ?: false
        )
        mView.refreshState(state)
    }

    /**
     * Opens the premium modal without the blocked-feature extras, unlike the gated actions.
     */
    override fun openPremiumModal() {
        val activity = mView.activity()
        activity.startActivity(Intent(activity, PremiumModalActivity::class.java))
    }

    /**
     * Pro users go to the share form; others get the blocked-feature modal with the share title.
     */
    override fun share() {
        if (currentPremiumState?.isProOn == true) {
            mView.activity().navigate(ShareFormActivityEntry())
        } else {
            val activity = mView.activity()
            val title = activity.getString(R.string.premium_share_session_blocked_title)
            val bundle = Bundle()
            bundle.putBoolean("param.modal.blocked.feature", true)
            bundle.putString("param.modal.blocked.title", title)
            val intent = Intent(activity, PremiumModalActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    /**
     * Only a loaded shared session redraws the table and list; no state refresh or recalculation
     * is run here.
     */
    override fun sharedSessions() {
        mView.activity().navigate(SharedSessionsActivityEntry()) { _, resultCode, _ ->
            if (resultCode == SharedSessionsActivity.RESULT_CODE_LOADED) {
                mView.activity().logFirebaseEvent("z_load_shared_session")

                mView.refreshTableCardsView()
                mView.refreshList()
            }
        }
    }
}
