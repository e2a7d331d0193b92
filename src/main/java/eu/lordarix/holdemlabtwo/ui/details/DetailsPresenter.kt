/*
 * Builds the list of sections shown on a details screen for one player at one street, publishes it
 * through a BehaviorSubject that the view observes, and fills in the loading sections as
 * background calculations finish. start reads the rate preference, subscribes to pro status and
 * builds the first list. A change of player, street, pro status or notes, or a returned activity
 * result, rebuilds everything through prepareAndRereshSections: it replaces the list, emits the
 * placeholders, then starts the equity, chances and best/worst calculations. Each result maps the
 * current list, swaps only sections of its own type, and re-emits. onResult writes returned cards,
 * ranges or filters into the session before rebuilding, and stop clears both disposable
 * containers.
 */
package eu.lordarix.holdemlabtwo.ui.details

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import com.example.calculationlib.model.EvalBestWorstResult
import com.example.calculationlib.utils.snack
import com.example.calculationlib.utils.toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.CalculationManager
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.model.ui_model.BestWorstState
import eu.lordarix.holdemlabtwo.model.ui_model.details.BecomePremiumSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.BestWorstCardsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.ChancesForSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.DetailsSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.EquitiesSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.HandSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.NotesSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.PlayerNameSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.RangeSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.RateSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.TextSection
import eu.lordarix.holdemlabtwo.model.ui_model.details.YouArePremiumSection
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.best_worst.BestWorstCardsActivity
import eu.lordarix.holdemlabtwo.ui.bet_range_equity.BetRangeEquityActivity
import eu.lordarix.holdemlabtwo.ui.call_equity.CallEquityActivity
import eu.lordarix.holdemlabtwo.ui.equity_matrix.EquityMatrixActivity
import eu.lordarix.holdemlabtwo.ui.hits.HitsActivity
import eu.lordarix.holdemlabtwo.ui.hitspreview.RangePreviewActivity
import eu.lordarix.holdemlabtwo.ui.notes.NoteScope
import eu.lordarix.holdemlabtwo.ui.notes.NotesActivityEntry
import eu.lordarix.holdemlabtwo.ui.premium_modal.PremiumModalActivity
import eu.lordarix.holdemlabtwo.ui.select_cards.SelectCardsActivity
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity
import eu.lordarix.holdemlabtwo.ui.subscription.SubscriptionActivity
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.availableRange
import eu.lordarix.holdemlabtwo.util.extensions.availableRangeForPlayer
import eu.lordarix.holdemlabtwo.util.extensions.cardsUsed
import eu.lordarix.holdemlabtwo.util.extensions.filterPercentForStreet
import eu.lordarix.holdemlabtwo.util.extensions.getChancesForEntry
import eu.lordarix.holdemlabtwo.util.extensions.getEquityEntry
import eu.lordarix.holdemlabtwo.util.extensions.getFiltersEntry
import eu.lordarix.holdemlabtwo.util.extensions.getPlayersCards
import eu.lordarix.holdemlabtwo.util.extensions.getAvailablePlayersHands
import eu.lordarix.holdemlabtwo.util.extensions.getPlayersWithHandsIndexes
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.logw
import eu.lordarix.holdemlabtwo.util.extensions.playersRange
import eu.lordarix.holdemlabtwo.util.extensions.tableCardsFor
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers.io
import io.reactivex.subjects.BehaviorSubject
import java.io.Serializable

/**
 * playerId and streetId are mutable and are read when each builder, click lambda or calculation
 * callback runs, not when it was created. So a callback always sees the current player and street.
 */
class DetailsPresenter(
        private val mView: DetailsVP.View,
        var playerId: Int,
        var streetId: Int,
        val session: CurrentSession,
        private val calculationManager: CalculationManager,
        private val proManager: ProManager
) : DetailsVP.Presenter {
    /**
     * The request codes let onResult tell which started activity returned. Each code has its own
     * branch there.
     */
    companion object {
        const val REQUEST_CODE_SELECT_RANGE = 0
        const val REQUEST_CODE_SELECT_PLAYER_CARDS = 1
        const val REQUEST_CODE_HITS = 2
        /**
         * This alias lets onResult compare result codes without referring to Activity directly.
         */
        const val RESULT_OK = Activity.RESULT_OK
    }

    /**
     * isPro starts false, so a first status emission with isProOn false does not rebuild; only
     * true, or a later flip back, does.
     */
    var isPro = false
    /**
     * Set from preferences in start and cleared by either rate-section action, so later rebuilds
     * leave the rate section out.
     */
    var isShowRate = false
    /**
     * This field is only updated when the pro flag changes. A non-positive expirationDate is
     * stored as null.
     */
    var proExpirationTime: Long? = null

    /**
     * This field is assigned in prepareAndRereshSections before any refresh, rename or removal
     * reads it. Every section callback therefore runs against the latest list.
     */
    private lateinit var sections: List<DetailsSection>
    /**
     * The subject replays the last emitted list, so a view that subscribes after start still
     * receives the current sections.
     */
    private val sectionsSubject = BehaviorSubject.create<List<DetailsSection>>()
    /**
     * This container holds the pro-status, ad, call-equity and matrix subscriptions. It is not
     * touched by rebuilds, only by stop.
     */
    private var disposables = CompositeDisposable()
    /**
     * The section calculations of the current player and street, dropped on every rebuild so that
     * a late result of an earlier one cannot overwrite the new sections.
     */
    private val sectionsDisposables = CompositeDisposable()

    /**
     * isShowRate is read before the first build so the rate section is decided for it. The
     * unconditional rebuild at the end makes sure sections exist even if pro status never emits or
     * matches the initial false.
     */
    override fun start() {
        isShowRate = mView.activity().app().preferences.shouldShowRateSection()
        disposables += proManager.observeProStatus()
                .subscribe({
                    // Only a real change of the pro flag triggers a rebuild. Repeated emissions of
                    // the same value do nothing.
                    if (it.isProOn != isPro) {
                        isPro = it.isProOn
                        // An expirationDate of zero or below means no known end time, which
                        // YouArePremiumSection receives as null.
                        proExpirationTime = if (it.expirationDate > 0) it.expirationDate else null
                        prepareAndRereshSections()
                    }
                }, {
                    // Errors are only logged. After onError the Rx subscription ends, so later
                    // pro-status changes are no longer seen until start subscribes again.
                    logw("proStatus error:  message(${it.message})")
                })
        prepareAndRereshSections()
    }

    /**
     * The order matters: the new list must be assigned and emitted before refreshSections. Every
     * calculation callback maps over sections, and refreshSections decides what to calculate from
     * the section types in it.
     */
    private fun prepareAndRereshSections() {
        sections = prepareNotLoadedSections()
        sectionsSubject.onNext(sections)
        refreshSections()
    }

    /**
     * List order is display order. For example, a range player at streetId 1 gets name, range,
     * equities, notes, hits, bet equity, equity matrix, best and worst cards, chances, optional
     * rate, then one premium section. A hand player at streetId 0 gets name, hand, equities,
     * notes, call equity, chances, optional rate and premium.
     */
    private fun prepareNotLoadedSections(): List<DetailsSection> {
        val list = mutableListOf<DetailsSection>()

        // The size check also catches playerId equal to size. In that case an empty list is
        // returned, so refreshSections starts nothing and the view shows no sections.
        if (session.players.size <= playerId) {
            FirebaseCrashlytics.getInstance().recordException(
                    IllegalStateException("PlayerId is out of range. PlayerId = $playerId, players.size = ${session.players.size}")
            )
            mView.activity().toast(R.string.error_player_not_found)
            return list.toList()
        }

        val player = session.players[playerId]
        createPlayerNameSection(list)
        if (player.hasRange) createRangeSection(list)
        if (!player.hasRange) createHandSection(list, player)
        createEquitiesSection(list)
        createNotesSection(list)
        if (player.hasRange && streetId > 0) createHitsSection(list)
        if (player.hasRange) createBetEquitySection(list)
        if (player.hasRange) createEquityMatrixSection(list)
        if (!player.hasRange) createCallEquitySection(list)
        // The titles here index street_names at streetId + 1, so these sections are only added for
        // streets 1 and 2.
        if (streetId == 1 || streetId == 2) createBestWorstCardsSection(list)
        createChancesForSection(list)
        if (isShowRate) createRateSection(list)
        // Exactly one premium section is added, and it is always last. scrollToPremiumSection
        // relies on this by scrolling to the bottom.
        if (!isPro) createBecomeProSection(list)
        if (isPro) createYouAreProSection(list)

        return list.toList()
    }

    /**
     * Pending calculations are cancelled first. Then a calculation starts for each placeholder
     * type that needs one; other section types are left unchanged.
     */
    private fun refreshSections() {
        sectionsDisposables.clear()
        sections.forEach { section ->
            when (section) {
                is EquitiesSection -> refreshEquity()
                is ChancesForSection -> refreshChancesFor()
                is BestWorstCardsSection -> refreshBestCards()
            }
        }
    }

    /**
     * Each result entry maps its forCardId to a card paired with this player's equity. A null
     * forCardId throws. Worst cards take the four lowest equities.
     */
    private fun refreshBestCards() {
        sectionsDisposables += calculationManager.getBestWorstCards(session.getEquityEntry(streetId))
                .subscribe { result ->
                    val list = result.results.map {
                        Static.ALL_CARDS[it.forCardId!!] to it.equities[playerId].equity
                    }
                    // Both the best and the worst sections are rebuilt from the same list and keep
                    // their type. Their click action captures this result, so goToBestCards then
                    // has data to open.
                    sections = sections.map { section ->
                        if (section is BestWorstCardsSection) {
                            if (section.type == BestWorstCardsSection.TYPE_BEST) {
                                BestWorstCardsSection(
                                        cards = list.sortedByDescending { it.second }.take(4),
                                        clickedAction = { goToBestCards(result) },
                                        title = mView.activity().getString(
                                                R.string.best_cards_title,
                                                mView.activity().resources.getStringArray(R.array.street_names)[streetId + 1]
                                        ),
                                        type = BestWorstCardsSection.TYPE_BEST,
                                        startingEquity = result.mergedResult.equities[playerId].equity
                                )
                            } else {
                                BestWorstCardsSection(
                                        cards = list.sortedBy { it.second }.take(4),
                                        clickedAction = { goToBestCards(result) },
                                        title = mView.activity().getString(
                                                R.string.worst_cards_title,
                                                mView.activity().resources.getStringArray(R.array.street_names)[streetId + 1]
                                        ),
                                        type = BestWorstCardsSection.TYPE_WORST,
                                        startingEquity = result.mergedResult.equities[playerId].equity
                                )
                            }
                        } else {
                            section
                        }
                    }
                    sectionsSubject.onNext(sections)
                }
    }

    /**
     * A missing entry throws synchronously out of refreshSections, and so out of whichever call
     * triggered the rebuild.
     */
    private fun refreshChancesFor() {
        val entry = session.getChancesForEntry(playerId, streetId)
                ?: throw Throwable("Chances for entry shouldn't be null!! Player = ${session.players[playerId]}")

        // observeOn moves the result to the main thread before the sections are mapped and
        // emitted. The section update therefore runs on the UI thread.
        sectionsDisposables += calculationManager.calculateChancesFor(entry)
                .observeOn(mainThread())
                .subscribe { result ->
                    sections = sections.map { section ->
                        if (section is ChancesForSection) {
                            ChancesForSection(chances = result.handValues)
                        } else {
                            section
                        }
                    }
                    sectionsSubject.onNext(sections)
                }

    }

    /**
     * Equities and sample size are both read at index playerId of the result. isExact carries
     * resultIsExact through to the section.
     */
    private fun refreshEquity() {
        sectionsDisposables += calculationManager.calculateEquity(session.getEquityEntry(streetId))
                .observeOn(mainThread())
                .subscribe { result ->
                    sections = sections.map { section ->
                        if (section is EquitiesSection) {
                            EquitiesSection(
                                    isLoading = false,
                                    equities = result.equities[playerId],
                                    sample = result.rawEqities[playerId].sampleSize,
                                    isExact = result.resultIsExact
                            )
                        } else {
                            section
                        }
                    }
                    sectionsSubject.onNext(sections)
                }
    }

    /**
     * The locked flag shows the section as disabled for non-pro users. Clicking it then scrolls to
     * the premium offer instead of opening the screen.
     */
    private fun createBetEquitySection(list: MutableList<DetailsSection>) {
        list += TextSection(
                R.drawable.ic_equity,
                mView.activity().getString(R.string.title_bet_range_title),
                !isPro
        ) {
            if (isPro) {
                goToBetRangeEquity()
            } else {
                scrollToPremiumSection()
            }
        }
    }

    /**
     * This works the same as the bet equity section. It is only added for players with concrete
     * cards rather than a range.
     */
    private fun createCallEquitySection(list: MutableList<DetailsSection>) {
        list += TextSection(
                R.drawable.ic_equity,
                mView.activity().getString(R.string.call_equity_title),
                !isPro
        ) {
            if (isPro) {
                goToCallEquity()
            } else {
                scrollToPremiumSection()
            }
        }
    }

    private fun createEquityMatrixSection(list: MutableList<DetailsSection>) {
        list += TextSection(
                R.drawable.ic_equity_matrix,
                mView.activity().getString(R.string.title_equity_matrix),
                !isPro
        ) {
            if (isPro) {
                goToEquityMatrix()
            } else {
                scrollToPremiumSection()
            }
        }
    }

    /**
     * Before the free version is used, the offer is a free trial with no second action. After
     * that, it offers a subscription plus a watch-ad action.
     */
    private fun createBecomeProSection(list: MutableList<DetailsSection>) {
        list += if (!mView.activity().app().preferences.isFirstFreeVersionUsed()) {
            BecomePremiumSection(
                    mView.activity().getString(R.string.premium_get_first_free_pro_title),
                    mView.activity().getString(R.string.premium_get_first_free_pro_message),
                    mView.activity().getString(R.string.premium_first_free_button),
                    { freeTrial() },
                    null
            )
        } else {
            BecomePremiumSection(
                    mView.activity().getString(R.string.premium_get_pro_title),
                    mView.activity().getString(R.string.premium_get_pro_message),
                    mView.activity().getString(R.string.premium_subscription_button),
                    { buySubscription() },
                    { watchAd() })
        }
    }

    private fun freeTrial() {
        proManager.getFreeTrial()
    }

    /**
     * A shown ad logs an event, and a failure shows a snackbar. The subscription lives in
     * disposables, so stop cancels it.
     */
    private fun watchAd() {
        proManager.showAd().subscribe({
            mView.activity().logFirebaseEvent("Open_Ad")
        }, {
            mView.activity().snack(R.string.ad_not_loaded)
        }).addTo(disposables)
    }

    /**
     * The event is logged before the subscription screen opens.
     */
    private fun buySubscription() {
        mView.activity().logFirebaseEvent("Open_subscription")
        with(mView.activity()) {
            startActivity(Intent(this, SubscriptionActivity::class.java))
        }
    }

    /**
     * Both placeholders reference goToBestCards with its default null argument. A click before
     * results arrive therefore does nothing, because the null result skips the let block.
     */
    private fun createBestWorstCardsSection(list: MutableList<DetailsSection>) {
        list += BestWorstCardsSection(
                true,
                title = mView.activity().getString(
                        R.string.best_cards_title,
                        mView.activity().resources.getStringArray(R.array.street_names)[streetId + 1]
                ),
                type = BestWorstCardsSection.TYPE_BEST,
                clickedAction = ::goToBestCards
        )
        list += BestWorstCardsSection(
                true,
                title = mView.activity().getString(
                        R.string.worst_cards_title,
                        mView.activity().resources.getStringArray(R.array.street_names)[streetId + 1]
                ),
                type = BestWorstCardsSection.TYPE_WORST,
                clickedAction = ::goToBestCards
        )
    }

    /**
     * Every result is sorted by this player's equity, highest first, and all of them are passed,
     * not only the four shown. Example: equities 0.4, 0.7, 0.5 give card ids ordered 0.7, 0.5,
     * 0.4. The second destructured component supplies the starting equity.
     */
    private fun goToBestCards(bestWorstResult: EvalBestWorstResult? = null) {
        bestWorstResult
                ?.let { (results, equities) ->
                    val best = results.sortedByDescending { result -> result.equities[playerId].equity }
                    val bestCardIds = best.map { it.forCardId!! }
                    val equitiesValues = best.map { it.equities[playerId].equity }
                    val equity = equities.equities[playerId].equity
                    val data = BestWorstState(
                            bestCardIds,
                            equitiesValues,
                            equity
                    )
                    mView.activity().startActivity(
                            Intent(mView.activity(), BestWorstCardsActivity::class.java)
                                    .apply {
                                        putExtra("arg.best.worst.state", data)
                                        putExtra("arg.street.id", streetId)
                                    })
                }
    }

    /**
     * A null filter percent for this street gives the inactive title. Otherwise the percent is
     * formatted into the active title.
     */
    private fun createHitsSection(list: MutableList<DetailsSection>) {
        val filter = session.filterPercentForStreet(playerId, streetId)

        val title = if (filter != null) {
            mView.activity().getString(
                    R.string.section_filters_title_active,
                    filter.toPercentString()
            )
        } else {
            mView.activity().getString(R.string.section_filters_title_inactive)
        }

        list += TextSection(
                R.drawable.ic_filter_blue,
                title,
                !isPro
        ) {
            if (isPro) {
                goToHits()
            } else {
                scrollToPremiumSection()
            }
        }
    }

    /**
     * The filter is read at filters[streetId - 1], which needs streetId of at least 1.
     * createHitsSection is only added when streetId > 0. The title here indexes street_names at
     * streetId itself.
     */
    private fun goToHits() {
        val intent = Intent(mView.activity(), HitsActivity::class.java)
        intent.putExtra(
                "arg.hits.activity.title",
                mView.activity().getString(
                        R.string.title_range_hits,
                        mView.activity().resources.getStringArray(R.array.street_names)[streetId]
                )
        )
        intent.putExtra(
                "arg.hits.activity.range",
                session.availableRangeForPlayer(playerId, streetId)
        )
        intent.putExtra(
                "arg.hits.activity.filter",
                session.players[playerId].filters[streetId - 1].getCopy()
        )
        intent.putExtra(
                "arg.hits.activity.filters.entry",
                session.getFiltersEntry(streetId) as Parcelable
        )
        // The result comes back to onResult under REQUEST_CODE_HITS.
        mView.activity().startActivityForResult(intent, REQUEST_CODE_HITS)
    }

    /**
     * The bundle carries the available hands, display names for the players with hands, this
     * street's table cards and this player's range.
     */
    private fun goToBetRangeEquity() {
        val data = Bundle().apply {
            putIntArray("arg.bet.range.hands", session.getAvailablePlayersHands())
            putStringArray(
                    "arg.bet.range.players.names",
                    session.getPlayersWithHandsIndexes().map {
                        mView.activity().getString(R.string.player_name, it)
                    }.toTypedArray()
            )
            putParcelable(
                    "arg.bet.range.tablecards",
                    TableCards(session.tableCardsFor(streetId))
            )
            putParcelable(
                    "arg.bet.range.range",
                    session.playersRange(playerId, streetId, true, false)
            )
        }
        mView.activity().startActivity(
                Intent(mView.activity(), BetRangeEquityActivity::class.java)
                        .apply { putExtras(data) }
        )
    }

    /**
     * Equity is recalculated here rather than read from the section. The screen opens only once
     * the result arrives, and stop cancels a pending calculation.
     */
    private fun goToCallEquity() {
        disposables += calculationManager.calculateEquity(session.getEquityEntry(streetId))
                .observeOn(mainThread())
                .subscribe { result ->
                    Bundle().apply {
                        putFloat(CallEquityActivity.ARG_EQUITY, result.equities[playerId].equity.toFloat())
                    }.also {
                        mView.activity().startActivity(
                                Intent(mView.activity(), CallEquityActivity::class.java)
                                        .apply { putExtras(it) }
                        )
                    }
                }
    }

    /**
     * The matrix is computed on the io scheduler. If it has no entry for playerId, nothing opens;
     * an error shows a not-ready snackbar.
     */
    private fun goToEquityMatrix() {
        disposables += calculationManager.getEquityMatrix(session.getEquityEntry(streetId))
                .subscribeOn(io())
                .observeOn(mainThread())
                .subscribe({
                    it?.get(playerId)?.also { matrix ->
                        mView.activity().apply {
                            startActivity(
                                    Intent(this, EquityMatrixActivity::class.java)
                                            .apply {
                                                putExtras(Bundle().apply {
                                                    putParcelable("param.equity.matrix", matrix)
                                                })
                                            }
                            )
                        }
                    }
                }, {
                    mView.activity().snack(R.string.equity_matrix_not_ready)
                })
    }

    /**
     * onFinished asks the pro manager to recheck status. A resulting change of the pro flag
     * rebuilds the sections through the start subscription.
     */
    private fun createYouAreProSection(list: MutableList<DetailsSection>) {
        list += YouArePremiumSection(
                onClick = {
                    premiumModal()
                },
                onFinished = {
                    onProVersionFinished()
                },
                time = proExpirationTime
        )
    }

    /**
     * Both actions store the choice, clear isShowRate and remove only the rate section without a
     * full rebuild. The first action also opens the store.
     */
    private fun createRateSection(list: MutableList<DetailsSection>) {
        list += RateSection(
                {
                    mView.activity().app().preferences.appRated()
                    isShowRate = false
                    removeRateSection()
                    rate()
                },
                {
                    mView.activity().app().preferences.dontRate()
                    isShowRate = false
                    removeRateSection()
                }
        )
    }

    /**
     * The market scheme is tried first. If no activity can handle it, the web store page is opened
     * instead.
     */
    private fun rate() {
        mView.activity().logFirebaseEvent("rate_from_section")
        val uri = Uri.parse("market://details?id=${mView.activity().packageName}")
        val intent = Intent(Intent.ACTION_VIEW, uri)
                .apply {
                    // NO_HISTORY keeps the store out of the back stack. NEW_DOCUMENT with
                    // MULTIPLE_TASK opens it in its own task.
                    addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                }
        try {
            mView.activity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            mView.activity().startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=${mView.activity().packageName}")))
        }
    }

    /**
     * Running calculations are unaffected, because they replace sections by type and map over
     * whatever list is current when they finish.
     */
    private fun removeRateSection() {
        sections = sections.filter { it !is RateSection }
        sectionsSubject.onNext(sections)
    }

    private fun premiumModal() {
        mView.activity().apply {
            startActivity(Intent(this, PremiumModalActivity::class.java))
        }
    }

    /**
     * Unnamed players are shown numbered from 1, so index 0 becomes player 1. Arrows exist only
     * toward existing neighbours: the first player has no left action and the last has no right
     * action.
     */
    private fun createPlayerNameSection(list: MutableList<DetailsSection>) {
        list += PlayerNameSection(
                session.players[playerId].name
                        ?: mView.activity().getString(R.string.player_name, playerId + 1),
                renameAction = createRenameAction(),
                leftAction = if (playerId > 0) createGoToPlayerAction(playerId - 1) else null,
                rightAction = if (playerId < session.players.lastIndex) createGoToPlayerAction(playerId + 1) else null
        )
    }

    /**
     * The dialog is built when the action is invoked, so it reads the current playerId and name.
     * Input is limited to 16 characters on one line.
     */
    private fun createRenameAction(): () -> Unit {
        return {
            val editText = EditText(mView.activity()).apply {
                setText(session.players[playerId].name)
                maxLines = 1
                filters = arrayOf(InputFilter.LengthFilter(16))
                imeOptions = EditorInfo.IME_ACTION_DONE
            }
            val inputDialog = AlertDialog.Builder(mView.activity())
                    .apply {
                        setMessage(mView.activity().getString(R.string.enter_player_name))
                        setView(FrameLayout(mView.activity()).apply {
                            addView(
                                    editText, FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                leftMargin = mView.activity().resources.getDimensionPixelSize(R.dimen.offset_medium)
                                rightMargin = mView.activity().resources.getDimensionPixelSize(R.dimen.offset_medium)
                            })
                        })
                        // An empty name is stored as null, which falls back to the numbered name.
                        // Only the name section is copied and re-emitted, so no calculation
                        // restarts.
                        setPositiveButton("Yes") { _, _ ->
                            editText.text
                                    ?.toString()
                                    ?.also { name ->
                                        session.players[playerId].name = if (name.isNotEmpty()) name else null
                                        sections = sections.map { section ->
                                            if (section is PlayerNameSection) {
                                                section.copy(name = session.players[playerId].name
                                                        ?: mView.activity().getString(R.string.player_name, playerId + 1))
                                            } else {
                                                section
                                            }
                                        }
                                        sectionsSubject.onNext(sections)
                                    }
                        }
                    }.create()
            inputDialog.show()
        }
    }

    /**
     * The target index is fixed when the arrow section is built. Each rebuild creates new arrow
     * actions for the new neighbours.
     */
    private fun createGoToPlayerAction(newPlayerId: Int): () -> Unit {
        return {
            // Switching players rebuilds everything for the new index and drops the earlier
            // player's section calculations.
            playerId = newPlayerId
            prepareAndRereshSections()
        }
    }

    private fun createChancesForSection(list: MutableList<DetailsSection>) {
        list += ChancesForSection(true)
    }

    private fun createEquitiesSection(list: MutableList<DetailsSection>) {
        list += EquitiesSection(true)
    }

    private fun createNotesSection(list: MutableList<DetailsSection>) {
        list += NotesSection(
                { onEditNotes() },
                notes = getNotes(),
                locked = !isPro
        )
    }

    /**
     * The map holds one game scope, one scope per street name and one per player. The Boolean
     * marks the current street or current player, and entries whose note is null are dropped.
     */
    private fun getNotes(): Map<NoteScope, Pair<String?, Boolean>> {
        return mapOf<NoteScope, Pair<String?, Boolean>>(
                NoteScope.Game(mView.activity().getString(R.string.notes_scope_game)) to (session.note to false)
        ).plus(
                mView.activity().resources.getStringArray(R.array.street_names).mapIndexed { index, name ->
                    NoteScope.Street(
                            name, index
                    ) to (session.streetNotes[index] to (index == streetId))
                }
        ).plus(
                session.players.mapIndexed { index, player ->
                    NoteScope.Player(
                            player.name ?: mView.activity().getString(R.string.player_name, index + 1),
                            index
                    ) to (player.note to (playerId == index))
                }
        ).filter {
            it.value.first != null
        }
    }

    /**
     * A player without a range is expected to have both cards set. A null card1 or card2 throws
     * here.
     */
    private fun createHandSection(list: MutableList<DetailsSection>, player: Player) {
        list += HandSection(
                card1 = player.card1!!,
                card2 = player.card2!!,
                onEditHand = { onEditHand() }
        )
    }

    /**
     * The fraction is range size over available size, e.g. 300 of 1200 gives 0.25. A missing range
     * counts as 0, and an available size of 0 produces NaN or Infinity from the float division.
     */
    private fun createRangeSection(list: MutableList<DetailsSection>) {
        val range = session.playersRange(playerId, streetId, true)
        val rangeSize = range?.hands?.cardinality() ?: 0
        val maxRangeSize = session.availableRangeForPlayer(playerId, streetId).hands.cardinality()
        list += RangeSection(
                rangeSize,
                rangeSize / maxRangeSize.toFloat(),
                streetId,
                isPro,
                { onEditRange() },
                { onPreviewRange() }
        )
    }

    /**
     * The removal-effect range is only attached on street 0.
     */
    private fun onPreviewRange() {
        mView.activity().apply {
            val intent = Intent(this, RangePreviewActivity::class.java)
            intent.putExtra("arg.range", session.playersRange(playerId, streetId, true))
            intent.putExtra("arg.selectable.range", session.availableRange(streetId, true))
            if (streetId == 0) {
                intent.putExtra("arg.removal.effect.range", session.availableRange(0, false, true))
            }
            intent.putExtra("arg.name", mView.activity().getString(R.string.range_preview_title))
            startActivity(intent)
        }
    }

    /**
     * The current cards, the player index and all cards in use go to the picker. The reply is
     * handled in onResult under REQUEST_CODE_SELECT_PLAYER_CARDS.
     */
    private fun onEditHand() {
        mView.activity().apply {
            val intent = Intent(this, SelectCardsActivity::class.java)
            intent.putExtra("arg.evalCards", session.players[playerId].getPlayersCards() as Serializable)
            intent.putExtra("arg.type", SelectCardsActivity.TYPE_PLAYER)
            intent.putExtra("arg.playerId", playerId)
            intent.putExtra("arg.usedCards", session.cardsUsed())
            startActivityForResult(intent, REQUEST_CODE_SELECT_PLAYER_CARDS)
        }
    }

    /**
     * Ranges can only be edited on street 0, and on other streets the click does nothing. The
     * range passed in is the street-0 range.
     */
    private fun onEditRange() {
        if (streetId == 0) {
            mView.activity().apply {
                val intent = Intent(this, SelectRangeActivity::class.java)
                intent.putExtra("arg.select.range.player.id", playerId)
                intent.putExtra("arg.select.range.title",
                        mView.activity().getString(
                                R.string.title_select_range,
                                mView.activity().resources.getStringArray(R.array.street_names)[streetId]
                        )
                )
                intent.putExtra("arg.select.range.range", session.playersRange(playerId, 0, true))
                startActivityForResult(intent, REQUEST_CODE_SELECT_RANGE)
            }
        }
    }

    /**
     * The completion callback rebuilds everything, so edited notes are reloaded through getNotes.
     */
    private fun onEditNotes() {
        mView.activity().navigate(
                NotesActivityEntry(NoteScope.Player("", playerId))
        ) { _, _, _ ->
            prepareAndRereshSections()
        }
    }

    private fun scrollToPremiumSection() {
        mView.scrollToBottom()
    }

    private fun onProVersionFinished() {
        proManager.checkProStatus()
    }

    /**
     * The new street replaces the old one before the rebuild, so every builder and calculation
     * uses it.
     */
    override fun onChangeTab(streetId: Int) {
        this.streetId = streetId
        prepareAndRereshSections()
    }

    /**
     * subscribeOn only moves the subscription itself. Lists are delivered on whichever thread
     * calls onNext, which is the main thread for equity and chances results.
     */
    override fun observeSectionsChange(): Observable<List<DetailsSection>> {
        return sectionsSubject
                .subscribeOn(io())
    }

    override fun stop() {
        disposeAll()
    }

    /**
     * clear rather than dispose keeps both containers usable, so a later start can add new
     * subscriptions.
     */
    private fun disposeAll() {
        disposables.clear()
        sectionsDisposables.clear()
    }

    /**
     * Each branch requires RESULT_OK. The cards and range branches take the player index from the
     * returned extras rather than the playerId field, and that index must name an existing player.
     */
    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_SELECT_PLAYER_CARDS && resultCode == RESULT_OK) {
            data?.apply {
                val result = getIntegerArrayListExtra("result.evalCards")!!
                val playerId = getIntExtra("result.playerId", -1)
                // A result with fewer than two card indices leaves the missing card null.
                session.players[playerId].card1 = result.getOrNull(0)?.let { Static.ALL_CARDS[it] }
                session.players[playerId].card2 = result.getOrNull(1)?.let { Static.ALL_CARDS[it] }
                session.logPlayersToCrashlytics()
                prepareAndRereshSections()
            }
            // The session is saved even when data is null.
            mView.saveSession()
        }
        if (requestCode == REQUEST_CODE_SELECT_RANGE && resultCode == RESULT_OK) {
            val range = if (data != null) {
                // From TIRAMISU on, the typed getter is used; older versions cast the untyped
                // extra. A wrong type gives null, and then the session is not changed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra("result.range", Range::class.java)
                } else {
                    data.getParcelableExtra<Parcelable>("result.range") as? Range
                }
            } else {
                null
            }
            val playerId = data?.getIntExtra("result.playerId", -1) ?: -1
            range?.apply {
                session.players[playerId].range = this
                session.logPlayersToCrashlytics()
                prepareAndRereshSections()
            }
            mView.saveSession()
        }
        if (requestCode == REQUEST_CODE_HITS && resultCode == RESULT_OK) {
            val filter = if (data != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    data.getParcelableExtra("result.hits.activity.filter", Filter::class.java)
                } else {
                    data.getParcelableExtra<Parcelable>("result.hits.activity.filter") as? Filter
                }
            } else {
                null
            }

            // This branch uses the current playerId and streetId fields. It stops with a toast if
            // the player no longer exists.
            if (session.players.size <= playerId) {
                mView.activity().toast(R.string.error_player_not_found)
                return
            }

            val previousFilter = session.players[playerId].filters[streetId - 1]
            // A null returned filter also counts as changed when the stored one is not null. It
            // still resets later streets but leaves the current one as it was.
            var rewriteFollowingStreets = previousFilter != filter

            filter?.also {
                session.players[playerId].filters[streetId - 1] = it
            }

            // A changed filter invalidates the filters of all later streets
            if (rewriteFollowingStreets) {
                // Example: at streetId 1, filters[0] is replaced and filters[1] and filters[2] are
                // reset. At streetId 2, only filters[2] is reset. At streetId 3, the range 3..2 is
                // empty.
                for (i in (streetId..2)) {
                    session.players[playerId].filters[i] = Filter()
                }
            }

            prepareAndRereshSections()
            mView.saveSession()
        }
    }

}
