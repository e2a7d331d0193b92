/*
 * Drives a multi-step screen that judges a bet against a villain range. Hero's hand (or a bluff),
 * the pot, the bet and an optional raise size are collected step by step. The range is then split
 * into fold, call and raise parts, and the expected profit is shown. Preflop, these parts come
 * from ranges picked in SelectRangeActivity. Postflop, they come from an ordered chain of hit
 * filters picked in HitsActivity, where each filter works on what the previous one left. Call and
 * raise ranges become equity entries that go through calculationSubject to the CalculationManager
 * off the main thread, and every change rebuilds result and emits a full BetRangeEquityViewState
 * through stateSubject for the view.
 */
package eu.lordarix.holdemlabtwo.ui.bet_range_equity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.example.calculationlib.model.EvalEquityEntry
import com.example.calculationlib.model.EvalPlayer
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.CalculationManager
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeEquityViewState
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeEquityViewState.Step
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.BetRangeResultViewState
import eu.lordarix.holdemlabtwo.model.ui_model.bet_vs_range.FormResultRowViewState
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeFormViewState
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionRangeRowViewState
import eu.lordarix.holdemlabtwo.model.ui_model.form.ActionType
import eu.lordarix.holdemlabtwo.statics.Constants
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.hits.HitsActivity
import eu.lordarix.holdemlabtwo.ui.select_cards.SelectCardsActivity
import eu.lordarix.holdemlabtwo.ui.select_range.SelectRangeActivity
import eu.lordarix.holdemlabtwo.ui.widget.ResultRowView
import eu.lordarix.holdemlabtwo.util.RangeUtils
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.cardsUsed
import eu.lordarix.holdemlabtwo.util.extensions.createEntry
import eu.lordarix.holdemlabtwo.util.extensions.filteredBy
import eu.lordarix.holdemlabtwo.util.extensions.logd
import eu.lordarix.holdemlabtwo.util.extensions.loge
import eu.lordarix.holdemlabtwo.util.extensions.minus
import eu.lordarix.holdemlabtwo.util.extensions.negativeFilteredBy
import eu.lordarix.holdemlabtwo.util.extensions.toPercentString
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

/**
 * range is the villain's full starting range and tableCards the board; an empty board selects the
 * preflop path in every branch below.
 */
class BetRangeEquityPresenter(val view: BetRangeEquityVP.View,
                              val range: Range,
                              val tableCards: TableCards) : BetRangeEquityVP.Presenter {

    /**
     * CALL_ID, FOLD_ID and RAISE_ID also serve as indexes into the three-slot actionRanges array,
     * so they must stay within 0 to 2.
     */
    companion object {
        // Action ids
        val CALL_ID = 0
        val FOLD_ID = 1
        val RAISE_ID = 2

        // Player ids
        val HERO_ID = 0
        val VILLAIN_ID = 1

        // Requests
        val REQUEST_HAND = 1

        /**
         * Each action has its own request code, so onResult can tell which action a returned
         * filter or range belongs to without reading extra data.
         */
        val REQUEST_FILTER_CALL = 2
        val REQUEST_FILTER_FOLD = 3
        val REQUEST_FILTER_RAISE = 4

        val REQUEST_SELECT_RANGE_CALL = 5
        val REQUEST_SELECT_RANGE_FOLD = 6
        val REQUEST_SELECT_RANGE_RAISE = 7
    }

    /**
     * Null until a hand is chosen and again in bluff mode; createEquityEntry dereferences it with
     * !!, so equity entries need a chosen hand.
     */
    var hand: Hand? = null
    /**
     * In bluff mode refreshResult shows the bluff rows, and emitAndRefreshCalculations queues no
     * equity work.
     */
    var isBluff = false
    /**
     * Set by onResult while another activity is in front; start checks it so the recalculation
     * runs once the presenter starts again, and emitAndRefreshCalculations resets it.
     */
    var needRefreshCalculations = false
    /**
     * Step numbers that getStepById jumps over; onBluffSelected adds the raise step, and
     * selectHand or selectAnotherHand clear the list.
     */
    var unusedStepsByNumber = mutableListOf<Int>()

    // Pot + bet value
    var potSize = Static.NO_VALUE.toLong()
    var betSize = Static.NO_VALUE.toLong()
    /**
     * A raiseSize of zero or less makes refreshResult use the rows without a raise.
     */
    var raiseSize = Static.NO_VALUE.toLong()
    /**
     * Holds each action's share of the available combos, rebuilt by createActionsState after every
     * range or filter result; both profit functions read their percent values from here.
     */
    var actionRangesState = ActionRangeFormViewState()

    var result: BetRangeResultViewState = BetRangeResultViewState()
    /**
     * Preflop ranges indexed by action id, where null means not chosen; when exactly two are set,
     * getActionPreflopRange derives the third as the remainder.
     */
    var actionRanges = Array<Range?>(3) { null }
    /**
     * Postflop filters in the order they were applied. Each entry's afterFilterRange is its input
     * range passed through negativeFilteredBy. The input is the previous entry's afterFilterRange,
     * or the full available range for the first entry, so the order matters.
     */
    val actionFiltersList = mutableListOf<ActionFilter>()

    var currentStep = Step.SELECT_HAND

    /**
     * Lazy, so the application object is only reached through the view's activity on first use.
     */
    val calculationManager: CalculationManager by lazy { view.activity.app().calculationManager }

    /**
     * A BehaviorSubject replays the latest state, so a view that subscribes after an emission
     * still gets the current state at once.
     */
    val stateSubject = BehaviorSubject.createDefault(BetRangeEquityViewState(step = currentStep))

    var disposeBag = CompositeDisposable()
    /**
     * Carries pairs of action id and equity entry; emitAndRefreshCalculations only sends CALL_ID
     * and RAISE_ID.
     */
    val calculationSubject = PublishSubject.create<Pair<Int, EvalEquityEntry>>()

    /**
     * -1 means not yet computed and -2 means computing; any negative value makes the result rows
     * show loading instead of a number.
     */
    var callEquity: Float = -1f
    var raiseEquity: Float = -1f

    override fun start() {
        logd("Presenter start")

        // Values typed in the view go to potSize, betSize or raiseSize depending on the current
        // step; every step other than POT_SIZE and BET_SIZE writes raiseSize.
        view.observeValueChange()
                .subscribeOn(Schedulers.io())
                .subscribe {
                    if (currentStep == Step.POT_SIZE) {
                        logd("value change: potsize = $it")
                        potSize = it
                    } else if (currentStep == Step.BET_SIZE) {
                        betSize = it
                    } else {
                        raiseSize = it
                    }

                    // Each value change rebuilds the rows and, outside bluff mode, asks for both
                    // equities again.
                    emitAndRefreshCalculations()
                }.addTo(disposeBag)

        // Runs each queued entry on the computation scheduler. BUFFER keeps every entry while
        // calculations are slow. flatMapSingle can have several calculations in flight at once,
        // and each result carries its action id so it lands in the right field.
        calculationSubject
                .observeOn(Schedulers.computation())
                .doOnNext {
                    logd("calculate action with id = ${it.first}")
                }
                .toFlowable(BackpressureStrategy.BUFFER)
                .flatMapSingle { entryPair ->

                    when (entryPair.first) {
                        // Marks that equity as computing and emits before the calculation starts,
                        // so the view shows loading rows rather than the previous number.
                        CALL_ID -> callEquity = -2f
                        RAISE_ID -> raiseEquity = -2f
                    }

                    refreshResult()
                    emitState()

                    calculationManager.calculateEquity(entryPair.second)
                            .map { Pair(entryPair.first, it) }
                }
                .map {

                    if (it.first == CALL_ID) {
                        // createEquityEntry puts hero first in the players array, so index HERO_ID
                        // reads hero's equity.
                        callEquity = it.second.equities[HERO_ID].equity.toFloat()
                    } else {
                        raiseEquity = it.second.equities[HERO_ID].equity.toFloat()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({

                    // Back on the main thread, the new equity is folded into the rows and pushed
                    // to the view.
                    refreshResult()
                    emitState()

                }, {
                    // Under Rx rules an error ends this subscription, so later entries are not
                    // calculated until start subscribes again.
                    loge("Error while calculating Bet Result", it)
                })
                .addTo(disposeBag)

        // If a result from another activity arrived while stopped, the values are recomputed now;
        // otherwise the current state is just sent to the view.
        if (needRefreshCalculations) {
            emitAndRefreshCalculations()
        } else {
            emitState()
        }
    }

    /**
     * Expected profit of the bet when hero folds to a raise.
     */
    private fun getProfitIfFoldVsRange(observedActionFrequency: Float): Float {
        // Returns -1 until all three action shares are known. A fold wins the pot. A call wins pot
        // times equity and loses the bet otherwise. A raise loses the bet because hero folds.
        // Example: pot 100, bet 50, fold 0.4, call 0.4, raise 0.2 and equity 0.5 give 40 + 0.4*(50
        // - 25) - 0.2*50 = 40.
        if (actionRangesState.actions[ActionType.FOLD] == null
                || actionRangesState.actions[ActionType.CALL] == null
                || actionRangesState.actions[ActionType.RAISE] == null) {

            return -1f
        }

        // A negative equity is the -1 or -2 sentinel, not a real value.
        if (observedActionFrequency < 0) {
            return -1f
        }

        // The part of called hands that hero loses: with equity 0.5, hero loses the bet half of
        // the time.
        val observedFoldFrequency = 1 - observedActionFrequency

        var profit = actionRangesState.actions[ActionType.FOLD]!!.percent * potSize
        profit = profit + actionRangesState.actions[ActionType.CALL]!!.percent * ((potSize * observedActionFrequency) - (observedFoldFrequency * betSize))
        profit = profit + actionRangesState.actions[ActionType.RAISE]!!.percent * -betSize

        return profit
    }

    /**
     * Expected profit of the bet when hero calls a raise.
     */
    private fun getProfitIfCallVsRange(observedCallFrequency: Float, observedRaiseFrequency: Float): Float {
        // Returns -1 until all three shares are known, or while either equity is still a sentinel.
        if (actionRangesState.actions[ActionType.FOLD] == null
                || actionRangesState.actions[ActionType.CALL] == null
                || actionRangesState.actions[ActionType.RAISE] == null) {

            return -1f
        }

        if (observedCallFrequency < 0 || observedRaiseFrequency < 0) {
            return -1f
        }

        val observedFoldFrequency = 1 - observedCallFrequency

        var profit = actionRangesState.actions[ActionType.FOLD]!!.percent * potSize
        profit = profit + actionRangesState.actions[ActionType.CALL]!!.percent * ((potSize * observedCallFrequency) - (observedFoldFrequency * betSize))
        // The fold and call terms match getProfitIfFoldVsRange; here hero calls the raise, winning
        // pot plus raise with raise equity and losing bet plus raise otherwise. With pot 100, bet
        // 50, raise 150 and raise equity 0.4 the bracket is 250*0.4 - 0.6*200 = -20, so a 0.2
        // raise share adds -4.
        profit = profit + actionRangesState.actions[ActionType.RAISE]!!.percent * (((potSize + raiseSize) * observedRaiseFrequency) - ((1 - observedRaiseFrequency) * (betSize + raiseSize)))

        return profit
    }

    override fun stop() {
        logd("Presenter stop")

        // clear, unlike dispose, keeps the CompositeDisposable usable, so the next start can add
        // new subscriptions to it.
        disposeBag.clear()
    }

    /**
     * The state is emitted before entries are queued, and each calculation then sets its equity to
     * -2 and emits again.
     */
    private fun emitAndRefreshCalculations() {
        refreshResult()
        emitState()

        // A bluff has no hand, so there is nothing to evaluate equity for.
        if (!isBluff) {
            emitEquityEntry(CALL_ID)
            emitEquityEntry(RAISE_ID)
        }

        needRefreshCalculations = false
    }

    private fun refreshResult() {
        if (isBluff) {
            refreshBluffResult()
        } else {
            // Raise rows are used only when a raise size is set and the raise range is not empty.
            // A null range compares false with 0 and keeps the raise rows, while a range with zero
            // combos drops them.
            val withoutRaise = if (raiseSize > 0) {
                if (tableCards.cards.isEmpty()) {
                    getActionPreflopRange(ActionType.RAISE.actionId)?.hands?.cardinality() == 0
                } else {
                    getActionPostflopRange(ActionType.RAISE.actionId)?.hands?.cardinality() == 0
                }
            } else {
                true
            }

            if (withoutRaise) {
                refreshWithoutRaiseResult()
            } else {
                refreshWithRaiseResult()
            }
        }
    }

    private fun refreshWithRaiseResult() {
        // Profits need both real equities; until then four loading rows are shown.
        result = if (callEquity < 0 || raiseEquity < 0) {
            BetRangeResultViewState(rows = listOf(
                    FormResultRowViewState(getString(R.string.bet_equity_result_equity_vs_call), "", loading = true),
                    FormResultRowViewState(getString(R.string.bet_equity_result_equity_vs_raise), "", loading = true),
                    FormResultRowViewState(getString(R.string.bet_equity_result_fold_raise_profit), "", loading = true),
                    FormResultRowViewState(getString(R.string.bet_equity_result_call_raise_profit), "", loading = true)))
        } else {

            val profitFoldVsRange = getProfitIfFoldVsRange(callEquity)
            val profitCallVsRange = getProfitIfCallVsRange(callEquity, raiseEquity)

            BetRangeResultViewState(rows = listOf(
                    FormResultRowViewState(getString(R.string.bet_equity_result_equity_vs_call), callEquity.toPercentString()),
                    FormResultRowViewState(getString(R.string.bet_equity_result_equity_vs_raise), raiseEquity.toPercentString()),
                    FormResultRowViewState(getString(R.string.bet_equity_result_fold_raise_profit), profitFoldVsRange.toInt().toString(), if (profitFoldVsRange > 0f) ResultRowView.ValueStyle.GOOD else ResultRowView.ValueStyle.BAD),
                    FormResultRowViewState(getString(R.string.bet_equity_result_call_raise_profit), profitCallVsRange.toInt().toString(), if (profitCallVsRange > profitFoldVsRange) ResultRowView.ValueStyle.GOOD else ResultRowView.ValueStyle.BAD)))
        }
    }

    private fun refreshWithoutRaiseResult() {
        // Only the call equity is needed here; the profit row reuses the fold-to-raise formula.
        result = if (callEquity < 0) {
            BetRangeResultViewState(rows = listOf(
                    FormResultRowViewState(getString(R.string.bet_equity_result_equity_vs_call), "", loading = true),
                    FormResultRowViewState(getString(R.string.bet_equity_result_without_raise_profit), "", loading = true)))
        } else {

            val profitFoldVsRange = getProfitIfFoldVsRange(callEquity)

            BetRangeResultViewState(rows = listOf(
                    FormResultRowViewState(getString(R.string.bet_equity_result_equity_vs_call), callEquity.toPercentString()),
                    FormResultRowViewState(getString(R.string.bet_equity_result_without_raise_profit), profitFoldVsRange.toInt().toString(), if (profitFoldVsRange > 0f) ResultRowView.ValueStyle.GOOD else ResultRowView.ValueStyle.BAD)))
        }
    }

    private fun refreshBluffResult() {
        // While pot or bet is negative, result keeps whatever it held before.
        if (potSize < 0 || betSize < 0) {
            return
        }

        // Equity 0 means every called bet is lost. So fold 0.4, call 0.4, raise 0.2, pot 100 and
        // bet 50 give 40 - 20 - 10 = 10.
        val profitFoldVsRange = getProfitIfFoldVsRange(0f)
        val actionRangeRowViewState = actionRangesState.actions[ActionType.FOLD]

        result = BetRangeResultViewState(rows = listOf(
                FormResultRowViewState(getString(R.string.bet_equity_result_bluff_needed_fold_equity), neededFoldEquity().toPercentString()),
                FormResultRowViewState(getString(R.string.bet_equity_result_bluff_fold_equity), actionRangeRowViewState?.percent?.toPercentString()
                        ?: 0f.toPercentString()),
                FormResultRowViewState(getString(R.string.bet_equity_result_bluff_profit), profitFoldVsRange.toInt().toString(), if (profitFoldVsRange > 0f) ResultRowView.ValueStyle.GOOD else ResultRowView.ValueStyle.BAD)))
    }

    /**
     * Break-even fold share for a pure bluff, such as 50 / (100 + 50), which is about 0.33; the
     * Float conversion keeps the Long division from truncating to zero.
     */
    private fun neededFoldEquity() = betSize / (potSize + betSize).toFloat()

    /**
     * Always sends a complete snapshot, so the view never merges partial updates.
     */
    private fun emitState() {
        stateSubject.onNext(BetRangeEquityViewState(
                currentStep,
                hand,
                potSize,
                betSize,
                raiseSize,
                actionRangesState,
                result))
    }

    private fun emitEquityEntry(actionId: Int) {
        // Nothing is queued while the action's range is still unknown.
        if (tableCards.cards.size == 0) {
            getActionPreflopRange(actionId)?.let { range ->
                calculationSubject.onNext(Pair(actionId, createEquityEntry(range)))
            }
        } else {
            getActionPostflopRange(actionId)?.let { range ->
                calculationSubject.onNext(Pair(actionId, createEquityEntry(range)))
            }
        }
    }

    private fun createEquityEntry(range: Range): EvalEquityEntry {
        // Hero is a single-hand player at index 0; the villain at index 1 gets every hand whose
        // bit is set in the range.
        val player0 = EvalPlayer(arrayOf(hand!!.encodeToEval()), false)
        val rangeHands = range.hands!!
        val player1 = EvalPlayer((0 until Constants.ALL_HANDS_SIZE)
                .filter { rangeHands[it] }
                .map { Static.ALL_HANDS[it].encodeToEval() }
                .toTypedArray(), true)

        val board = tableCards.cards
                .map { it.encodeToEval() }
                .toTypedArray()

        // Cards neither on the board nor in hero's hand
        val cardsLeft = Static.ALL_CARDS
                .filter {
                    !tableCards.cards.contains(it) && it != hand!!.card1 && it != hand!!.card2
                }
                .map { it.encodeToEval() }
                .toTypedArray()

        val players = arrayOf(
                player0,
                player1)

        return EvalEquityEntry(players, board, cardsLeft)
    }

    override fun observeViewState(): Observable<BetRangeEquityViewState> = stateSubject

    /**
     * Choosing a real hand leaves bluff mode and restores the raise step, then recalculates and
     * moves on.
     */
    override fun selectHand(hand: Hand) {
        isBluff = false
        unusedStepsByNumber.clear()
        this.hand = hand
        emitAndRefreshCalculations()
        clickNext()
    }

    /**
     * Ids of hero's two cards, used to preselect them in the picker; null when there is no hand.
     */
    private fun getCards() = hand?.let { arrayListOf(it.card1.id, it.card2.id) }

    override fun selectAnotherHand() {
        isBluff = false
        unusedStepsByNumber.clear()

        // The board's cards are passed as used so they cannot be picked; onResult handles the
        // answer under REQUEST_HAND.
        view.activity.apply {
            val intent = Intent(this, SelectCardsActivity::class.java)
            intent.putExtra("arg.evalCards", getCards())
            intent.putExtra("arg.type", 0)
            intent.putExtra("arg.usedCards", tableCards.cardsUsed())
            startActivityForResult(intent, REQUEST_HAND)
        }

    }

    /**
     * Bluff mode drops the hand and marks the raise step as skipped before advancing.
     */
    override fun onBluffSelected() {
        this.hand = null
        unusedStepsByNumber.add(Step.RAISE_SIZE.number)
        isBluff = true
        clickNext()
    }

    /**
     * Preflop, the picker offers only hands that other actions have not taken, and it preselects
     * this action's current range.
     */
    override fun selectActionFilter(actionId: Int) {
        if (tableCards.cards.size == 0) {
            val args = Bundle()
            args.putString("arg.select.range.title", view.activity.getString(R.string.title_select_range, actionName(actionId)))
            args.putParcelable("arg.select.range.range", actionRanges[actionId])
            args.putParcelable("arg.select.range.selectable.range", rangeFilteredBySelectedActions(actionId))

            view.activity.startActivityForResult(
                    Intent(view.activity, SelectRangeActivity::class.java).putExtras(args),
                    if (actionId == CALL_ID) REQUEST_SELECT_RANGE_CALL else if (actionId == FOLD_ID) REQUEST_SELECT_RANGE_FOLD else REQUEST_SELECT_RANGE_RAISE)
        } else {
            selectActionFilterPostflop(actionId)
        }
    }

    private fun selectActionFilterPostflop(actionId: Int) {
        val actionFilterIndex = actionFiltersList.indexOfFirst { it.actionId == actionId }

        // With no entry for this action, the new filter applies to whatever the chain has left.
        // For a later entry, it works on the previous entry's remainder. For the first entry, it
        // works on the full available range.
        val rangeWhichUpdate = if (actionFilterIndex == -1) {
            actionFiltersList.lastOrNull()?.afterFilterRange ?: rangeWithRemovalEffect()
        } else if (actionFilterIndex != 0) {
            actionFiltersList[actionFilterIndex - 1].afterFilterRange
        } else {
            rangeWithRemovalEffect()
        }

        val args = Bundle()
        args.putString("arg.hits.activity.title", view.activity.getString(R.string.title_range_hits, actionName(actionId)))
        args.putParcelable("arg.hits.activity.filter", actionFiltersList.firstOrNull { it.actionId == actionId }?.filter)
        args.putParcelable("arg.hits.activity.range", rangeWhichUpdate)
        args.putParcelable("arg.hits.activity.filters.entry", tableCards.createEntry())

        view.activity.startActivityForResult(Intent(view.activity, HitsActivity::class.java).putExtras(args), if (actionId == CALL_ID) REQUEST_FILTER_CALL else if (actionId == FOLD_ID) REQUEST_FILTER_FOLD else REQUEST_FILTER_RAISE)
    }

    private fun actionName(actionId: Int) = when (actionId) {
        CALL_ID -> {
            view.activity.getString(R.string.action_range_row_call)
        }
        FOLD_ID -> {
            view.activity.getString(R.string.action_range_row_fold)
        }
        else -> {
            view.activity.getString(R.string.action_range_row_raise)
        }
    }

    /**
     * Starts from the villain range, removes every other action's chosen range, and keeps only
     * hands still possible with the used cards. It then applies negativeFilteredBy with the
     * filters of all other actions.
     */
    private fun rangeFilteredBySelectedActions(forIndex: Int): Range {
        val rangeHands = range.clone().hands!!

        actionRanges.forEachIndexed { index, actionRange ->
            if (forIndex != index && actionRange != null) {
                rangeHands.andNot(actionRange.hands!!)
            }
        }

        rangeHands.and(RangeUtils.getAvailableRange(cardsUsed()).hands!!)

        return Range(rangeHands).negativeFilteredBy(actionFiltersList.filter { it.actionId != forIndex }.map { it.filter }.toTypedArray())
    }

    /**
     * The villain range reduced to the hands that are possible with the board and hero's cards.
     */
    private fun rangeWithRemovalEffect(): Range {
        val rangeHands = range.clone().hands!!
        rangeHands.and(RangeUtils.getAvailableRange(cardsUsed()).hands!!)
        return Range(rangeHands)
    }

    /**
     * Adds hero's two cards, indexed by card id, to the board's used-card flags.
     */
    private fun cardsUsed(): BooleanArray {
        val cardsArray = tableCards.cardsUsed()

        hand?.let {
            cardsArray[it.card1.id] = true
            cardsArray[it.card2.id] = true
        }

        return cardsArray
    }

    override fun clickNext() {
        // Moves forward; numbers in unusedStepsByNumber are skipped.
        currentStep = getStepById(currentStep.number + 1)
        emitState()
    }

    override fun skipValue() {
        // Skipping clears the raise, so refreshResult falls back to the rows without a raise.
        raiseSize = Static.NO_VALUE.toLong()
        clickNext()
    }

    // Steps marked as unused are skipped in the given direction
    private fun getStepById(number: Int, skipUnusedForward: Boolean = true): Step {
        var id = number
        // For example, if 3 is in the list, moving forward from 2 ends at 4, and moving back from
        // 4 ends at 2.
        while (unusedStepsByNumber.contains(id)) {

            if (skipUnusedForward) {
                id += 1
            } else {
                id -= 1
            }
        }

        return when (id) {
            0 -> Step.SELECT_HAND
            1 -> Step.POT_SIZE
            2 -> Step.BET_SIZE
            3 -> Step.RAISE_SIZE
            4 -> Step.SELECT_ACTIONS_FILTERS
            else -> {
                // Any number past 4 yields RESULT, and the rows are rebuilt first so that step
                // opens with current values.
                refreshResult()
                Step.RESULT
            }
        }
    }

    override fun onBack() {
        // Going back from the first step closes the activity.
        if (currentStep.number == 0) {
            view.activity.finish()
        } else {
            currentStep = getStepById(currentStep.number - 1, false)
            emitState()
        }
    }

    override fun editStepByNumber(number: Int) {
        // Editing an earlier step skips unused steps backward, the same as onBack.
        currentStep = getStepById(number, false)
        emitState()
    }

    private fun createActionsState() {
        // Rebuilds all three rows from the current preflop ranges or postflop filters.
        if (tableCards.cards.size == 0) {
            actionRangesState = ActionRangeFormViewState(hashMapOf(
                    Pair(ActionType.CALL, getPreflopActionRangeRowViewState(ActionType.CALL.actionId)),
                    Pair(ActionType.FOLD, getPreflopActionRangeRowViewState(ActionType.FOLD.actionId)),
                    Pair(ActionType.RAISE, getPreflopActionRangeRowViewState(ActionType.RAISE.actionId)))
            )
        } else {
            actionRangesState = ActionRangeFormViewState(hashMapOf(
                    Pair(ActionType.CALL, getPostflopActionRangeRowViewState(ActionType.CALL.actionId)),
                    Pair(ActionType.FOLD, getPostflopActionRangeRowViewState(ActionType.FOLD.actionId)),
                    Pair(ActionType.RAISE, getPostflopActionRangeRowViewState(ActionType.RAISE.actionId)))
            )
        }
    }

    private fun getPreflopActionRangeRowViewState(actionId: Int): ActionRangeRowViewState {
        val filledActions = actionRanges.filterNotNull()
        // The star is hidden only when exactly two ranges are chosen and this action is the
        // derived third one.
        val showStar = (filledActions.size != 2) || (actionRanges[actionId] != null)

        // Example: if 200 combos are available and the call range holds 50, the call row shows
        // 0.25; an unknown range shows NO_VALUE.
        val availableCombos = rangeWithRemovalEffect().hands!!.cardinality()
                .toFloat()

        val percent = getActionPreflopRange(actionId)?.hands?.cardinality()?.div(availableCombos)
                ?: Static.NO_VALUE.toFloat()

        return ActionRangeRowViewState(percent, showStar)
    }

    private fun getPostflopActionRangeRowViewState(actionId: Int): ActionRangeRowViewState {
        val availableCombos = rangeWithRemovalEffect().hands!!.cardinality()
                .toFloat()

        // Unless exactly two filters exist, an action without a filter has no range and shows
        // NO_VALUE.
        val percent = if (actionFiltersList.size != 2) {
            getActionPostflopRange(actionId)?.hands?.cardinality()?.div(availableCombos) ?: Static.NO_VALUE.toFloat()
        } else {
            (getActionPostflopRange(actionId)?.hands?.cardinality()
                    ?: actionFiltersList.last().afterFilterRange!!.hands!!.cardinality()) / availableCombos
        }

        // With two filters set, only the derived third action loses its star.
        val showStar = (actionFiltersList.size != 2) || actionFiltersList.any { it.actionId == actionId }
        return ActionRangeRowViewState(percent, showStar)
    }

    private fun getActionPostflopRange(actionId: Int): Range? {
        val actionFilterIndex = actionFiltersList.indexOfFirst { it.actionId == actionId }
        // An action with a filter gets its input range passed through filteredBy. afterFilterRange
        // holds the negativeFilteredBy counterpart, which is passed on to the next entry.
        return if (actionFilterIndex != -1) {
            if (actionFilterIndex != 0) {
                actionFiltersList[actionFilterIndex - 1].afterFilterRange.filteredBy(arrayOf(actionFiltersList[actionFilterIndex].filter))
            } else {
                rangeWithRemovalEffect().filteredBy(arrayOf(actionFiltersList[actionFilterIndex].filter))
            }
        } else {
            // Once two filters exist, the third action's range is whatever the chain has left.
            if (actionFiltersList.size == 2)
                actionFiltersList.last().afterFilterRange
            else
                null
        }
    }

    private fun getActionPreflopRange(actionId: Int): Range? {
        val filledActions = actionRanges.filterNotNull()

        // An explicitly chosen range wins; otherwise, with two chosen, the third is the available
        // range minus both.
        return actionRanges[actionId]
                ?: if (filledActions.size == 2) {
                    rangeWithRemovalEffect().minus(actionRanges.filterNotNull().toTypedArray())
                } else
                    null
    }

    override fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or empty result changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }

        if (requestCode == REQUEST_HAND) {
            // Returned card ids index Static.ALL_CARDS.
            val cards = data.getIntegerArrayListExtra("result.evalCards")!!

            hand = Hand(Static.NO_VALUE, Static.ALL_CARDS[cards[0]], Static.ALL_CARDS[cards[1]])
            clickNext()

            // clickNext runs first, and the flag makes start recalculate with the new hand once
            // this screen resumes.
            needRefreshCalculations = true
        } else if (requestCode == REQUEST_FILTER_CALL || requestCode == REQUEST_FILTER_FOLD || requestCode == REQUEST_FILTER_RAISE) {
            val actionId = if (requestCode == REQUEST_FILTER_CALL) CALL_ID else if (requestCode == REQUEST_FILTER_FOLD) FOLD_ID else RAISE_ID

            // The typed getParcelableExtra overload is used on API 33 and later, and a cast below
            // that; an empty hit selection counts as no filter and removes the action's entry.
            val filter = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                data.getParcelableExtra("result.hits.activity.filter", Filter::class.java)
            else data.getParcelableExtra("result.hits.activity.filter") as? Filter)
                    ?.takeIf { it.selectedHits.isNotEmpty() }

            val indexWhichChange = actionFiltersList.indexOfFirst { it.actionId == actionId }

            // Re-editing the first entry clears the whole chain, because every later remainder was
            // built from it.
            if (indexWhichChange != -1) {
                if (indexWhichChange != 0) {
                    actionFiltersList.removeAt(1)
                } else {
                    actionFiltersList.clear()
                }
            }

            // The new entry goes to the end and works on what the chain has left.
            filter?.let {
                val rangeWhichUpdate = actionFiltersList.lastOrNull()?.afterFilterRange
                        ?: rangeWithRemovalEffect()
                actionFiltersList.add(ActionFilter(actionId, filter, rangeWhichUpdate.negativeFilteredBy(arrayOf(filter))))
            }

            createActionsState()
            needRefreshCalculations = true
        }

        if (requestCode == REQUEST_SELECT_RANGE_CALL || requestCode == REQUEST_SELECT_RANGE_FOLD || requestCode == REQUEST_SELECT_RANGE_RAISE) {
            // An empty range is treated as null, so the action goes back to unset and may be
            // derived again.
            val range = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                data.getParcelableExtra("result.range", Range::class.java)
            else data.getParcelableExtra("result.range") as? Range)
                    ?.takeIf { (it.hands?.cardinality() ?: 0) != 0 }

            val actionId = if (requestCode == REQUEST_SELECT_RANGE_CALL) CALL_ID else if (requestCode == REQUEST_SELECT_RANGE_FOLD) FOLD_ID else RAISE_ID
            actionRanges[actionId] = range

            createActionsState()
            needRefreshCalculations = true
        }
    }

    /**
     * Resolves result-row labels through the view's activity.
     */
    private fun getString(resId: Int) = view.activity.getString(resId)
}
