/*
 * Extension functions that turn a CurrentSession's players, board and dead cards into evaluator
 * entries, and combine Ranges as BitSets indexed by hand id. A street id stands for a number of
 * board cards: 0 means none, and any higher id n means n + 2 cards. cardsUsed marks blocked card
 * ids, and availableRange turns those marks into the hands still possible. playersRange narrows a
 * player's stored range by the filters of earlier streets and by that available range.
 * playerToEvalPlayer then encodes the result as Long hand masks, or falls back to the player's two
 * known cards.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import com.example.calculationlib.model.EvalCard
import com.example.calculationlib.model.EvalChancesForEntry
import com.example.calculationlib.model.EvalEquity
import com.example.calculationlib.model.EvalEquityEntry
import com.example.calculationlib.model.EvalFiltersEntry
import com.example.calculationlib.model.EvalPlayer
import eu.lordarix.holdemlabtwo.model.poker.Card
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.Hand
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.statics.Constants
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.BitSetUtils
import eu.lordarix.holdemlabtwo.util.RangeUtils
import java.util.BitSet

/**
 * The default street 3 uses all five board cards. The !! requires every player to have either a
 * range or both hole cards, otherwise it throws.
 */
fun CurrentSession.getEquityEntry(forStreetId: Int = 3): EvalEquityEntry {
    val entriesPlayers = players.map { playerToEvalPlayer(it, forStreetId)!! }.toTypedArray()
    val entriesBoard = tableCardsFor(forStreetId).map { it.encodeToEval() }.toTypedArray()
    val cardsUsed = cardsUsed(forStreetId)
    // Each index not marked in the 52-slot array is read as a position in Static.ALL_CARDS, and
    // those cards form the unknown deck.
    val unUsed = cardsUsed.indices.filter { !cardsUsed[it] }
    val unKnown = unUsed.map { Static.ALL_CARDS[it].encodeToEval() }.toTypedArray()

    return EvalEquityEntry(entriesPlayers, entriesBoard, unKnown)
}

fun CurrentSession.getFiltersEntry(forStreetId: Int): EvalFiltersEntry {
    val tableCards = TableCards(tableCardsFor(forStreetId))
    return tableCards.createEntry()
}

fun TableCards.createEntry(): EvalFiltersEntry {
    // Only board cards are excluded here, not hole or dead cards. The rest are ORed into one Long
    // mask instead of an array.
    val unKnown = Static.ALL_CARDS.filter { it !in cards }
        .fold(0L) { result, b -> result or b.encodeToEval() }
    val board = cards.map { EvalCard(it.rank, it.suit) }.toTypedArray()
    return EvalFiltersEntry(board, unKnown)
}

fun TableCards.cardsUsed(): BooleanArray {
    val array = BooleanArray(52)
    cards.forEach {
        array[it.id] = true
    }
    return array
}

/**
 * Returns null for a player who has no range and lacks one of the two hole cards.
 */
fun CurrentSession.getChancesForEntry(forPlayerId: Int, forStreetId: Int): EvalChancesForEntry? {
    val playerEntry = playerToEvalPlayer(forPlayerId, forStreetId) ?: return null
    val entriesBoard = tableCardsFor(forStreetId).map { it.encodeToEval() }.toTypedArray()
    val cardsUsed = cardsUsed(forStreetId)
    val unUsed = cardsUsed.indices.filter { !cardsUsed[it] }
    val unKnown = unUsed.map { Static.ALL_CARDS[it].encodeToEval() }.toTypedArray()

    return EvalChancesForEntry(playerEntry, entriesBoard, unKnown, forPlayerId)
}

fun CurrentSession.playerToEvalPlayer(playerId: Int, forStreetId: Int = 3): EvalPlayer? {
    return playerToEvalPlayer(players[playerId], forStreetId)
}

/**
 * A player with a range yields every hand still set after playersRange, flagged true. Without a
 * range the player yields a single mask of both hole cards, flagged false.
 */
fun CurrentSession.playerToEvalPlayer(player: Player, forStreetId: Int = 3): EvalPlayer? {
    val playersRange = playersRange(player, forStreetId, considerPlayersWithHands = true)
    if (playersRange != null) {
        val hands = mutableListOf<Long>()
        for (i in 0 until Constants.ALL_HANDS_SIZE) {
            if (playersRange.hands[i]) {
                hands.add(Static.ALL_HANDS[i].encodeToEval())
            }
        }
        return EvalPlayer(hands.toTypedArray(), true)
    } else {
        val card1 = player.card1
        val card2 = player.card2
        if (card1 != null && card2 != null) {
            val hand = card1.encodeToEval() or card2.encodeToEval()
            return EvalPlayer(arrayOf(hand), false)
        }
        return null
    }
}

fun CurrentSession.cardsUsed(forStreetId: Int = 3, onlyTableCards: Boolean = false): BooleanArray {
    val cards = BooleanArray(52)
    // Street 0 gives 0 cards, 1 gives 3, 2 gives 4 and 3 gives 5. Negative ids also give 0.
    val numberOfTableCards = if (forStreetId > 0) forStreetId + 2 else 0

    deadCards.forEach {
        cards[it.id] = true
    }
    // Board cards past the street's count are ignored, so street 1 with five cards dealt marks
    // only the first three.
    tableCards.cards.forEachIndexed { i, card ->
        if (i < numberOfTableCards) {
            cards[card.id] = true
        }
    }
    // Dead cards are marked either way. onlyTableCards leaves only the players' hole cards
    // unblocked.
    if (!onlyTableCards) {
        players.forEach {
            it.card1?.let { card -> cards[card.id] = true }
            it.card2?.let { card -> cards[card.id] = true }
        }
    }

    return cards
}

/**
 * Returns list of cards on the table for the street wanted
 * For preflop is empty
 * For flop is flop cards
 * For turn is flop and turn cards
 * For river is all cards
 */
fun CurrentSession.tableCardsFor(streetId: Int): List<Card> {
    val numberOfTableCards = if (streetId > 0) streetId + 2 else 0
    // The count is clamped to the cards actually dealt, so asking for street 3 with only a flop
    // returns three cards.
    val lastIndex = if (numberOfTableCards > this.tableCards.cards.size) this.tableCards.cards.size else numberOfTableCards
    return tableCards.cards.subList(0, lastIndex)
}

fun CurrentSession.currentStreetId(): Int {
    val tableCardsNumber = tableCards.cards.size
    return when {
        tableCardsNumber == 0 -> Constants.STREET_ID_PREFLOP
        tableCardsNumber in 1..3 -> Constants.STREET_ID_FLOP
        tableCardsNumber == 4 -> Constants.STREET_ID_TURN
        else -> Constants.STREET_ID_RIVER
    }
}

/**
 * @param wholeRangeOnPreflop for percented filters, on preflop range on specified player will be all selected instead of playersRange
 */
fun CurrentSession.playersRange(
    playerId: Int,
    forStreetId: Int = 3,
    wholeRangeOnPreflop: Boolean = false,
    considerPlayersWithHands: Boolean = true
) = playersRange(players[playerId], forStreetId, wholeRangeOnPreflop, considerPlayersWithHands)

fun CurrentSession.playersRange(
    player: Player,
    forStreetId: Int = 3,
    wholeRangeOnPreflop: Boolean = false,
    considerPlayersWithHands: Boolean = true
): Range? {
    val playersRange = player.range
    if (playersRange != null) {
        // Filtering runs only when neither the requested street nor the current board is at the
        // street-0 id. Otherwise the stored range is just intersected with the street-0 available
        // range.
        if (forStreetId != 0 && currentStreetId() != 0) {
            // The clone keeps player.range itself unchanged by the ANDs below.
            val bitSet = playersRange.hands.clone() as BitSet
            // Filters for streets below forStreetId are applied, so forStreetId 2 applies
            // filters[0] and filters[1]. A filter with no hits passes every hand.
            for (i in 0 until forStreetId) {
                bitSet.and(player.filters[i].getBitset())
            }
            bitSet.and(availableRange(forStreetId, wholeRangeOnPreflop, considerPlayersWithHands).hands)
            return Range(bitSet)
        } else {
            // With wholeRangeOnPreflop, availableRange returns all hands here, so the stored range
            // comes back unblocked.
            return playersRange and availableRange(0, wholeRangeOnPreflop, considerPlayersWithHands)
        }
    } else {
        return null
    }
}

fun CurrentSession.availableRange(
    forStreetId: Int = 3,
    wholeRangeOnPreflop: Boolean = false,
    considerPlayersWithHands: Boolean = true
): Range {
    // wholeRangeOnPreflop matters only at street 0.
    return if (forStreetId == 0 && wholeRangeOnPreflop) {
        Static.RANGE_ALL_SELECTED
    } else {
        // When considerPlayersWithHands is false, onlyTableCards is set, so other players' hole
        // cards do not block hands.
        RangeUtils.getAvailableRange(cardsUsed(forStreetId, !considerPlayersWithHands))
    }
}

fun CurrentSession.availableRangeForPlayer(playerId: Int, forStreetId: Int = 3): Range {
    if (forStreetId == 0) {
        return Static.RANGE_ALL_SELECTED
    }
    // Gives the range as it stood before this street's filter. For street 2, filters[0] is applied
    // and the result is intersected with the hands available on street 2. A player without a range
    // gets all hands.
    return playersRange(playerId, forStreetId - 1, considerPlayersWithHands = true)?.let {
        it and availableRange(forStreetId, considerPlayersWithHands = true)
    } ?: Static.RANGE_ALL_SELECTED
}

fun CurrentSession.removeFiltersAfterStreet(streetId: Int) {
    players.forEach { player ->
        for (street in streetId until 3) {
            player.filters[street].selectedHits.clear()
        }
    }
    logPlayersToCrashlytics()
}

fun CurrentSession.filterPercentForStreet(playerId: Int, streetId: Int): Float? {
    // streetId must be at least 1. The result is null when that street's filter has no hits.
    if (players[playerId].filters[streetId - 1].selectedHits.isEmpty()) {
        return null
    }
    // This gives the share of hands kept by this street's filter. For example, 30 hands kept out
    // of 120 available before it gives 0.25. A zero denominator yields NaN or infinity rather than
    // an exception.
    val setHands = playersRange(playerId, streetId, wholeRangeOnPreflop = true)?.count() ?: 0
    return setHands.toFloat() / availableRangeForPlayer(playerId, streetId).count()
}

fun CurrentSession.getAvailablePlayersHands(): IntArray {
    // Two ids are produced per player without a range, card1 then card2. The !! requires both
    // cards to be set.
    return players
        .filter { !it.hasRange }
        .flatMap { listOf(it.card1!!.id, it.card2!!.id) }
        .toIntArray()
}

fun CurrentSession.getPlayersWithHandsIndexes(): IntArray {
    // Numbers (from 1) of the players with cards, in the order of getAvailablePlayersHands.
    return players.indices.filter { !players[it].hasRange }.map { it + 1 }.toIntArray()
}

fun EvalEquityEntry.isFlopOrTurn(): Boolean {
    // True for a board of exactly three or four cards.
    return evalTableCards.count() == 3 || evalTableCards.count() == 4
}

/**
 * A missing other range is treated as all hands selected.
 */
infix fun Range.and(otherRange: Range?): Range {
    return Range(BitSetUtils.and(hands, otherRange?.hands ?: Static.RANGE_ALL_SELECTED.hands))
}

fun Range.count(): Int {
    return hands.cardinality()
}

fun Range.toDBRangeString(): String {
    return hands.toRangeString()
}

fun Range.clear() {
    // A fresh BitSet is assigned, so the old BitSet object is not modified.
    hands = BitSet()
}

fun Range.filteredBy(filters: Array<Filter>): Range {
    // Keeps the range's hands that match at least one filter. A filter with no hits contributes
    // all hands, so the whole range is kept.
    val bitSet = BitSet()
    filters.forEach { bitSet.or(it.getBitset()) }
    bitSet.and(hands)
    return Range(bitSet)
}

fun Range.negativeFilteredBy(filters: Array<Filter>): Range {
    // The complement of filteredBy: the range minus every hand that matches any filter.
    val bitSet = BitSet()
    filters.forEach { bitSet.or(it.getBitset()) }
    bitSet.and(hands)
    return Range(BitSetUtils.andNot(hands, bitSet))
}

/**
 * Removes from the range every hand containing one of the given cards.
 */
fun Range.withCardsRemovalEffect(cards: List<Card>): Range {
    val used = BooleanArray(52)
    cards.forEach {
        used[it.id] = true
    }
    val bitSet = clone().hands
    for (hand in Static.ALL_HANDS) {
        // A hand is dropped if either of its cards is in the list.
        if (used[hand.card1.id] || used[hand.card2.id]) {
            bitSet.clear(hand.id)
        }
    }
    return Range(bitSet)
}

operator fun Range.minus(minusRange: Range): Range {
    val bitSet = clone().hands
    bitSet.andNot(minusRange.hands)
    return Range(bitSet)
}

fun Range.minus(minusRanges: Array<Range>): Range {
    var range = clone()
    // Subtracts each range in array order, one after another.
    minusRanges.forEach { range = range - it }
    return range
}

fun Player.equity(forStreetId: Int): EvalEquity? {
    // Returns null when no equity is stored for that street.
    return if (equities.containsKey(forStreetId)) equities[forStreetId] else null
}

fun Player.clearCalculations() {
    clearEquities()
    clearChanses()
}

fun Player.clearEquities() {
    equities = HashMap()
}

fun Player.clearChanses() {
    chances = HashMap()
}

fun Player.getPlayersCards(): ArrayList<Int>? {
    // Players with a range give null. Otherwise the list holds the ids of whichever hole cards are
    // set, from zero to two.
    if (hasRange) {
        return null
    }
    val list = ArrayList<Int>()
    card1?.let { list.add(it.id) }
    card2?.let { list.add(it.id) }
    return list
}

fun Hand.higherRankCard(): Card {
    // Ties return card1, while lowerRankCard returns card2, so the two calls pick different cards
    // for a pair.
    return if (card1.rank >= card2.rank) card1 else card2
}

fun Hand.lowerRankCard(): Card {
    return if (card1.rank >= card2.rank) card2 else card1
}

/**
 * A filter without selected hits lets every hand through.
 */
fun Filter.getBitset(): BitSet {
    if (selectedHits.isEmpty()) {
        // This returns the shared Static BitSet itself. The callers shown only read it or OR it
        // into their own set.
        return Static.RANGE_ALL_SELECTED.hands
    }
    val bitSet = BitSet()
    selectedHits.forEach { bitSet.or(it) }
    return bitSet
}
