/*
 * Runs poker evaluations (equity, per-hand chances and filters) on RxJava schedulers and keeps a
 * small first-in-first-out cache of results for each kind, each cache guarded by synchronizing on
 * its own list. calculateEquity counts the card and range combinations, then chooses exhaustive
 * enumeration or Monte Carlo sampling. Either path splits the entry into pieces, evaluates the
 * pieces in parallel on the computation scheduler, merges their results and caches the total. A
 * finished equity run, or a hit in the equity cache, pushes the raw matrix into a trigger subject.
 * The init pipeline wraps that matrix in EquityMatrix objects, caches them and republishes them.
 * getEquityMatrix and getBestWorstCards read only those caches and subjects, so they depend on
 * calculateEquity having run for an equal entry.
 */
package eu.lordarix.holdemlabtwo.manager

import com.example.calculationlib.hand_eval.ChancesForEval
import com.example.calculationlib.hand_eval.ChancesForMonteCarloEval
import com.example.calculationlib.hand_eval.EnumerationEval
import com.example.calculationlib.hand_eval.FiltersEval
import com.example.calculationlib.hand_eval.MonteCarloEval
import com.example.calculationlib.model.EquityMatrixHandEquity
import com.example.calculationlib.model.EvalBestWorstResult
import com.example.calculationlib.model.EvalChancesForEntry
import com.example.calculationlib.model.EvalChancesForResult
import com.example.calculationlib.model.EvalEquityEntry
import com.example.calculationlib.model.EvalEquityResult
import com.example.calculationlib.model.EvalFilterResult
import com.example.calculationlib.model.EvalFiltersEntry
import com.example.calculationlib.model.EvalRawEquity
import com.google.firebase.perf.FirebasePerformance
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.model.poker.EquityMatrix
import eu.lordarix.holdemlabtwo.util.extensions.factorial
import eu.lordarix.holdemlabtwo.util.extensions.millions
import eu.lordarix.holdemlabtwo.util.extensions.thousands
import eu.lordarix.holdemlabtwo.util.extensions.toBigInt
import eu.lordarix.holdemlabtwo.util.extensions.logd
import eu.lordarix.holdemlabtwo.util.extensions.mergeWith
import eu.lordarix.holdemlabtwo.util.extensions.isFlopOrTurn
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.math.BigInteger
import java.util.concurrent.TimeUnit

class CalculationManager {

    companion object {
        /**
         * Cache bounds: once a list grows past its bound, the oldest pair at index 0 is dropped,
         * so no cache holds more than this many pairs.
         */
        const val MAX_EQUITY_MATRIX_CACHE = 30
        const val MAX_BEST_WORST_CACHE = 30
        const val MAX_EQUITY_CACHE = 10
        const val MAX_CHANCES_FOR_CACHE = 20
        const val MAX_FILTERS_CACHE = 10
        /**
         * Base sample per piece for MonteCarloEval, scaled by player count in
         * monteCarloSampleSize: 3 players give 1.1 times this value and 4 give 1.2 times.
         */
        val MONTE_CARLO_SAMPLE = 40.thousands()
        /**
         * Sample for ChancesForMonteCarloEval, used only for a ranged player with fewer than four
         * table cards.
         */
        val CHANCES_FOR_MONTE_CARLO_SAMPLE = 200.thousands()
        /**
         * When checkCalculationsSample returns more than this, equity switches to Monte Carlo; on
         * a full board RIVER_ENUMERATION_LIMIT is checked as well.
         */
        val ENUMERATION_LIMIT = 20.millions()
        val RIVER_ENUMERATION_LIMIT = 10.millions()
        /**
         * Number of identical copies that splitOnRiver makes of a five-card-board entry, each
         * sampled separately by MonteCarloEval.
         */
        const val MONTE_CARLO_RETRY_ON_RIVER = 40
    }

    /**
     * Every cache stores (entry, result) pairs in insertion order; lookups scan from the end, so
     * the newest equal entry wins, judged by the entry types' equals.
     */
    private val equityCache = mutableListOf<Pair<EvalEquityEntry, EvalEquityResult>>()

    private val bestWorstCardsCache = mutableListOf<Pair<EvalEquityEntry, EvalBestWorstResult>>()

    private val filtersCache = mutableListOf<Pair<EvalFiltersEntry, EvalFilterResult>>()

    private val chancesForCache = mutableListOf<Pair<EvalChancesForEntry, EvalChancesForResult>>()

    private val equityMatrixCache = mutableListOf<Pair<EvalEquityEntry, Array<EquityMatrix?>>>()

    /**
     * Replays the latest best/worst pair to new subscribers, so getBestWorstCards also sees a pair
     * published just before it subscribed.
     */
    private val bestWorstCardsCalculatedSubject = BehaviorSubject.create<Pair<EvalEquityEntry, EvalBestWorstResult>>()

    /**
     * Fed by finished equity runs and by equity cache hits; it has no replay, so only the init
     * pipeline, subscribed at construction, receives these raw matrices.
     */
    private val equityMatrixTriggerSubject: PublishSubject<Pair<EvalEquityEntry, Array<Array<EquityMatrixHandEquity>?>>> = PublishSubject.create()
    /**
     * Replays the latest converted matrix; getEquityMatrix filters what it emits by entry.
     */
    private val equityMatrixSubject = BehaviorSubject.create<Pair<EvalEquityEntry, Array<EquityMatrix?>>>()

    init {
        // BUFFER keeps every trigger while conversion lags behind; because the work is spread over
        // parallel rails, converted matrices can reach the cache and subject in a different order
        // than they were triggered.
        equityMatrixTriggerSubject.toFlowable(BackpressureStrategy.BUFFER)
            .parallel()
            .runOn(Schedulers.computation())
            .map { rawArray ->
                rawArray.first to rawArray.second.map { array ->
                    array?.let { EquityMatrix(it) }
                }.toTypedArray()
            }
            .sequential()
            .subscribe {
                // A cache hit in getResultFromCache re-triggers conversion, so the same entry can
                // be appended more than once; lookups take the newest copy. This cache holds 30
                // pairs against 10 for equity, so a matrix can outlive its equity result.
                synchronized(equityMatrixCache) {
                    equityMatrixCache.add(it)
                    if (equityMatrixCache.size > MAX_EQUITY_MATRIX_CACHE)
                        equityMatrixCache.removeAt(0)
                }
                // Emitted only after the cache add, so a getEquityMatrix call already waiting on
                // the subject is served even though it missed the cache.
                equityMatrixSubject.onNext(it)
            }

    }

    /**
     * Calculates equity.
     * It uses @See [calculateMonteCarlo] or @See [calculateByEnumaration] depending on
     * how many combinations have to be check to get the result.
     * If the amount of combinations are to hight for the [ENUMERATION_LIMIT] it uses @See [calculateMonteCarlo].
     */
    fun calculateEquity(entry: EvalEquityEntry): Single<EvalEquityResult> {
        // A hit returns at once, but getResultFromCache also republishes the cached matrix, so a
        // following getEquityMatrix can still complete.
        val cached = getResultFromCache(entry)
        if (cached != null)
            return Single.just(cached)
        // Example: on the flop with 45 cards left, no ranged players and two players holding one
        // hand each, the count is C(45,2)·1·1 = 990, far below both limits, so enumeration runs.
        val combinationsToEnumerate = checkCalculationsSample(entry)

        // On a full board the board factor is 1, so the count is just the product of the range
        // sizes; the OR means a river entry switches to Monte Carlo once it passes either limit.
        return if ((entry.evalTableCards.size == 5 &&
                    combinationsToEnumerate > RIVER_ENUMERATION_LIMIT.toBigInt()) ||
            combinationsToEnumerate > ENUMERATION_LIMIT.toBigInt())
            calculateMonteCarlo(entry)
        else
            calculateByEnumaration(entry)
    }

    /**
     * Calculates the chances for each hand.
     */
    fun calculateChancesFor(entry: EvalChancesForEntry): Single<EvalChancesForResult> {
        // The cache is checked before the trace is created, so a cached result starts no trace.
        val cached = getChancesForFromCache(entry)
        if (cached != null)
            return Single.just(cached)
        // The trace name records range versus hand and the board size. The trace starts when this
        // method is called, not when the Single is subscribed, and it is stopped only in
        // doOnSuccess.
        val trace = FirebasePerformance.getInstance()
            .newTrace("calculate_chances_for${if (entry.player.hasRange) "_range" else "_hand"}_tablecards-${entry.tableCards.size}")
        trace.start()
        return Single.just(entry)
            .subscribeOn(Schedulers.computation())
            .map {
                // Sampling is used only for a ranged player with fewer than four table cards;
                // single hands, and ranges on a turn or river board, go to the exact
                // ChancesForEval.
                if (entry.player.hasRange && entry.tableCards.size < 4) {
                    // A ranged player with no hands gets a zero result with an empty array instead
                    // of running the sampler, and that result is cached like any other.
                    if (entry.player.evalHands.size == 0) return@map EvalChancesForResult(
                        0,
                        emptyArray(),
                        entry.playerId,
                        true
                    )
                    ChancesForMonteCarloEval().calculate(it, CHANCES_FOR_MONTE_CARLO_SAMPLE)
                } else {
                    ChancesForEval(it).calculate()
                }
            }
            .doOnSuccess {
                // Caching happens in doOnSuccess, so a failed or disposed run leaves the cache
                // unchanged, and two concurrent calls for an equal entry can both compute and both
                // be stored.
                synchronized(chancesForCache) {
                    chancesForCache.add(entry to it)
                    if (chancesForCache.size > MAX_CHANCES_FOR_CACHE)
                        chancesForCache.removeAt(0)
                }
                trace.stop()
            }
    }

    fun calculateFilters(entry: EvalFiltersEntry): Single<EvalFilterResult> {
        val cached = getFiltersFromCache(entry)
        if (cached != null)
            return Single.just(cached)

        // The Single comes from FiltersEval, so any scheduler for this work is set there and not
        // here.
        return FiltersEval().calculate(entry)
            .doOnSuccess {
                synchronized(filtersCache) {
                    filtersCache.add(entry to it)
                    if (filtersCache.size > MAX_FILTERS_CACHE)
                        filtersCache.removeAt(0)
                }
            }
    }

    /**
     * Pairs are published only when entry.isFlopOrTurn() holds, so for other entries this Single
     * completes only from the cache.
     */
    fun getBestWorstCards(entry: EvalEquityEntry): Single<EvalBestWorstResult> {
        val cached = getBestWorstFromCache(entry)
        if (cached != null)
            return Single.just(cached)
        // filter plus firstOrError takes the first matching pair, including the one the
        // BehaviorSubject replays on subscription.
        return bestWorstCardsCalculatedSubject
            .filter { it.first == entry }
            .firstOrError()
            .map {
                it.second
            }
            .subscribeOn(Schedulers.io())

    }

    /**
     * Scans from newest to oldest under the list's lock and returns from inside forEach, which is
     * a non-local return out of the inline lambda; null means no equal entry is stored.
     */
    private fun getBestWorstFromCache(entry: EvalEquityEntry): EvalBestWorstResult? {
        synchronized(bestWorstCardsCache) {
            bestWorstCardsCache.indices.reversed().forEach {
                if (bestWorstCardsCache[it].first == entry)
                    return bestWorstCardsCache[it].second
            }
        }
        return null
    }

    /**
     * On a cache miss, waits up to two seconds for the init pipeline to publish a matrix for an
     * equal entry, then fails with a timeout error.
     */
    fun getEquityMatrix(entry: EvalEquityEntry): Single<Array<EquityMatrix?>> {
        val cached = getEquityMatrixFromCache(entry)
        if (cached != null) return Single.just(cached)
        return equityMatrixSubject
            .filter { it.first == entry }
            .firstOrError()
            .map { it.second }
            .timeout(2, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
    }

    private fun getEquityMatrixFromCache(entry: EvalEquityEntry): Array<EquityMatrix?>? {
        synchronized(equityMatrixCache) {
            equityMatrixCache.indices.reversed().forEach {
                if (equityMatrixCache[it].first == entry)
                    return equityMatrixCache[it].second
            }
        }
        return null

    }

    private fun getChancesForFromCache(entry: EvalChancesForEntry): EvalChancesForResult? {
        synchronized(chancesForCache) {
            chancesForCache.indices.reversed().forEach {
                if (chancesForCache[it].first == entry)
                    return chancesForCache[it].second
            }
        }
        return null
    }

    private fun getFiltersFromCache(entry: EvalFiltersEntry): EvalFilterResult? {
        synchronized(filtersCache) {
            filtersCache.indices.reversed().forEach {
                if (filtersCache[it].first == entry)
                    return filtersCache[it].second
            }
        }
        return null
    }

    /**
     * Besides returning the hit, it re-sends the cached raw matrix to the trigger subject while
     * holding the equityCache lock, so the matrix is rebuilt even if it was evicted from the
     * matrix cache.
     */
    private fun getResultFromCache(entry: EvalEquityEntry): EvalEquityResult? {
        synchronized(equityCache) {
            equityCache.indices.reversed().forEach {
                if (equityCache[it].first == entry) {
                    equityMatrixTriggerSubject.onNext(
                        entry to equityCache[it].second.equityMatrix
                    )
                    return equityCache[it].second
                }
            }
        }
        return null
    }

    /**
     * Calculates equity by emulating real combinations of cards.
     * Generates [MONTE_CARLO_SAMPLE] of possible combinations of every player range and board cards.
     */
    private fun calculateMonteCarlo(
        entry: EvalEquityEntry
    ): Single<EvalEquityResult> {
        // The trace name records the player count and board size; the trace is stopped only on
        // success.
        val trace = FirebasePerformance.getInstance()
            .newTrace("calculate_montecarlo_players${entry.players.size}_tablecards-${entry.evalTableCards.size}")
        trace.start()
        // Data path: on the river the entry is first copied 40 times, then split per possible next
        // card (or into 50 copies on an empty board), and each piece runs its own MonteCarloEval
        // on a computation thread.
        return Flowable.just(entry)
            .onBackpressureBuffer()
            .flatMap { splitOnRiver(it) }
            .flatMap { splitToPieces(it, true) }
            .parallel()
            .runOn(Schedulers.computation())
            .map {
                // Each piece samples the full monteCarloSampleSize, so total work grows with the
                // piece count: 40 pieces on the river and 50 on an empty board.
                MonteCarloEval().calculate(it, monteCarloSampleSize(entry))
            }
            .sequential()
            .toList()
            .map {
                // The fold starts from zeroed equities and null matrices sized to the player
                // count, and each piece result is combined in with mergeWith.
                var res =
                    EvalEquityResult(
                        Array(entry.players.size) { EvalRawEquity(0.0, 0L, 0.0, 0L) },
                        arrayOfNulls(entry.players.size)
                    )
                it.forEach {
                    res = res mergeWith it
                }

                synchronized(equityCache) {
                    equityCache.add(entry to res)
                    if (equityCache.size > MAX_EQUITY_CACHE)
                        equityCache.removeAt(0)
                }
                // On the flop or turn, the best/worst result receives the unmerged per-piece list,
                // one piece per possible next card, together with the merged total.
                if (entry.isFlopOrTurn()) {
                    val pair = entry to EvalBestWorstResult(it, res)
                    synchronized(bestWorstCardsCache) {
                        bestWorstCardsCache.add(pair)
                        if (bestWorstCardsCache.size > MAX_BEST_WORST_CACHE)
                            bestWorstCardsCache.removeAt(0)
                    }
                    bestWorstCardsCalculatedSubject.onNext(pair)
                }
                // Sent after the equity is cached, so getEquityMatrix waiters receive the
                // converted matrix once the init pipeline finishes.
                equityMatrixTriggerSubject.onNext(entry to res.equityMatrix)
                res
            }
            .doOnSuccess {
                trace.stop()
            }

    }

    /**
     * When we try to calculate equity for less combinations player use small ranges this means to
     * get relatively represent simulation we need more samples
     * so when there are more ranges they need more samples eg. players:
     * 2 - equals 40K,
     * 3 - equals 44K
     * 4 - equals 48K
     * etc.
     */
    private fun monteCarloSampleSize(entry: EvalEquityEntry) =
        (MONTE_CARLO_SAMPLE * (1.0 + 0.1 * (entry.players.size - 2))).toLong()

    /**
     * Calculates equity by splitting the calculation to every possible combination of cards for every possible hand.
     */
    private fun calculateByEnumaration(
        entry: EvalEquityEntry
    ): Single<EvalEquityResult> {
        val trace = FirebasePerformance.getInstance()
            .newTrace("calculate_enumeration_players${entry.players.size}_tablecards-${entry.evalTableCards.size}")
        trace.start()
        // Unlike the Monte Carlo path, an empty board is also split per remaining card, and each
        // piece is evaluated exhaustively.
        return Flowable.just(entry)
            .onBackpressureBuffer()
            .flatMap { splitToPieces(it, false) }
            .parallel()
            .runOn(Schedulers.computation())
            .map {
                EnumerationEval(it).calculate()
            }
            .sequential()
            .toList()
            .map {
                var res =
                    EvalEquityResult(
                        Array(entry.players.size) { EvalRawEquity(0.0, 0L, 0.0, 0L) },
                        arrayOfNulls(
                            entry.players.size
                        )
                    )
                it.forEach {
                    res = res mergeWith it
                }
                // Only this path sets resultIsExact to true; the Monte Carlo path leaves the flag
                // as the merge produced it.
                res=res.copy(resultIsExact = true)
                synchronized(equityCache) {
                    equityCache.add(entry to res)
                    if (equityCache.size > MAX_EQUITY_CACHE)
                        equityCache.removeAt(0)
                }
                if (entry.isFlopOrTurn()) {
                    val pair = entry to EvalBestWorstResult(it, res)
                    synchronized(bestWorstCardsCache) {
                        bestWorstCardsCache.add(pair)
                        if (bestWorstCardsCache.size > MAX_BEST_WORST_CACHE)
                            bestWorstCardsCache.removeAt(0)
                    }
                    bestWorstCardsCalculatedSubject.onNext(pair)
                }
                equityMatrixTriggerSubject.onNext(entry to res.equityMatrix)
                res
            }
            .doOnSuccess {
                trace.stop()
            }

    }

    /**
     * Calculates amount of combinations to the calculation.
     * This is used to decide using [calculateMonteCarlo] and [calculateByEnumaration].
     * The first one is used when the combinations are to big to be calculated by summing up all possible combinations.
     */
    private fun checkCalculationsSample(entry: EvalEquityEntry): BigInteger {
        //Calculate amount of combinations table cards occur
        val tableCardsNeeded = 5 - entry.evalTableCards.size
        // Each ranged player is counted as taking two cards from the deck, so the pool for board
        // cards shrinks by two per ranged player.
        val cardsLeftCount = entry.cardsLeft.size -
                entry.players.filter { it.hasRange }.size * 2

        // Computes C(n, k) = n!/(k!(n−k)!). Example: on the turn with 44 usable cards and one card
        // needed, 44!/(1!·43!) = 44.
        val tableCardsCombination =
                if (tableCardsNeeded == 0)
                    1.toBigInt()
                else
                    cardsLeftCount.factorial()
                        .divide(tableCardsNeeded.factorial() * ((cardsLeftCount - tableCardsNeeded).factorial()))
                        .also {
                            logd("checkCalculationsSample: table cards Combination without repetition = $it")
                        }

        //Amount of combinations players ranges can occur
        var playersRangesCombinations = 1.toBigInt()
        // A player whose evalHands is empty makes the product zero, so enumeration is chosen.
        entry.players.forEach {
            playersRangesCombinations *= it.evalHands.size.toBigInt()
        }

        logd("checkCalculationsSample: players ranges combinations = $playersRangesCombinations")

        //Amount of hands * table cards possible combinations
        val handsTableCardsCombinations = playersRangesCombinations * tableCardsCombination

        logd("checkCalculationsSample: all combinations = $handsTableCardsCombinations")

        return handsTableCardsCombinations
    }

    /**
     * [splitToPieces] does not work on the river, so here we fix this by splitting it according to
     * the [MONTE_CARLO_RETRY_ON_RIVER]
     */
    private fun splitOnRiver(entry: EvalEquityEntry): Flowable<EvalEquityEntry> {
        // The copies are identical; their results differ only because MonteCarloEval samples each
        // copy separately.
        return if (entry.evalTableCards.size == 5) {
            Flowable.range(1, MONTE_CARLO_RETRY_ON_RIVER)
                .map {
                    entry
                }
        } else
            Flowable.just(entry)
    }

    /**
     * See [calculateMonteCarlo] and [calculateByEnumaration] to understand the need of this method.
     * In short, it splits the entry into one entry for every possible next table card,
     * so the pieces can be calculated in parallel.
     */
    private fun splitToPieces(
        entry: EvalEquityEntry,
        monteCarlo: Boolean
    ): Flowable<EvalEquityEntry> {
        // In Monte Carlo mode an empty board is split into 50 identical copies instead of one
        // piece per card.
        if (entry.evalTableCards.size == 0 && monteCarlo)
            return Flowable.range(0, 50).map {
                entry
            }

        // A full board has no next card to deal, so the entry passes through as a single piece.
        if (entry.evalTableCards.size == 5)
            return Flowable.just(entry)

        val flop = entry.evalTableCards.size == 0

        val result = mutableListOf<EvalEquityEntry>()
        // Each remaining card becomes one piece, moved from cardsLeft onto the table.
        // startingCurrentCardId carries the card index only when starting from an empty board, and
        // is 0 otherwise.
        entry.cardsLeft.forEachIndexed { index, card ->
            val newTable = entry.evalTableCards.toMutableList().apply {
                add(card)
            }.toTypedArray()
            // remove drops only the first equal element, so each piece's cardsLeft is one card
            // shorter than the entry's.
            val cardsLeft = entry.cardsLeft.toMutableList().apply {
                remove(card)
            }.toTypedArray()
            // The fourth argument is the id of the dealt card, converted through Card.fromEval.
            result.add(
                EvalEquityEntry(
                    entry.players,
                    newTable,
                    cardsLeft,
                    Card.fromEval(card).id,
                    startingCurrentCardId = index.takeIf {
                        flop
                    } ?: 0))
        }
        // The list is built in full before anything is emitted, and pieces are emitted in
        // cardsLeft order.
        return Flowable.range(0, result.size).map {
            result[it]
        }
    }
}
