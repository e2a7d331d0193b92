/*
 * Sorts every two-card starting hand into named "ready" and "draw" filters for a three-card flop,
 * returning the result as bitsets indexed like EvalUtils.ALL_HANDS. createFiltersResult looks at
 * the flop's suit and rank structure and hands off to one of four private builders: suited, trips,
 * paired or the fallback. Each builder walks all hands and skips any whose cards are not in
 * cardsLeft. It scores the flop plus the hand with HandEval, and then uses the category byte and
 * the flop ranks to set flags in per-filter BooleanArrays. The name arrays from FiltersNames fix
 * how many filters there are and their order, so the slot numbers used here must match those
 * arrays.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.extensions.toBitSet
import com.example.calculationlib.model.EvalCard
import com.example.calculationlib.model.EvalFilterResult
import com.example.calculationlib.model.EvalHand
import com.example.calculationlib.model.EvalTableCardsStructure
import com.example.calculationlib.model.FiltersNames
import com.example.calculationlib.utils.EvalUtils
import com.example.calculationlib.utils.FiltersUtils
import eu.lordarix.holdemlabtwo.util.extensions.logd

/**
 * Holds no fields, and every call builds fresh arrays, so one instance can serve repeated calls.
 */
class FiltersFlopResultCreator {

    /**
     * cardsLeft is a card bitmask in the same encoding as EvalHand.long, so a hand counts only
     * when both of its bits are set in it.
     */
    fun createFiltersResult(
        cardsStructure: EvalTableCardsStructure,
        cardsLeft: Long
    ): EvalFilterResult {
        logd(this, "createFiltersResult")
        // The suit test comes first, so a flop with suitStructure 3 goes to flopSuited even when
        // it is also paired or trips; trips is checked before pair, and anything else falls
        // through to flopNothing.
        return if (cardsStructure.suitStructure == 3) {
            flopSuited(cardsStructure, cardsLeft)
        } else if (cardsStructure.rankStructure == EvalTableCardsStructure.TRIPS_STRUCTURE) {
            flopTrips(cardsStructure, cardsLeft)
        } else if (cardsStructure.rankStructure == EvalTableCardsStructure.PAIR_STRUCTURE) {
            flopPaired(cardsStructure, cardsLeft)
        } else {
            flopNothing(cardsStructure, cardsLeft)
        }
    }

    /**
     * In the ready part, each eligible hand gets exactly one slot, because an if/else chain ends
     * in a catch-all. In the draw part, a hand may get several slots or none.
     */
    private fun flopSuited(
        flopStructure: EvalTableCardsStructure,
        cardsLeft: Long
    ): EvalFilterResult {
        val ready: Array<String> = FiltersNames.FLOP_SUITED_READY
        val draw: Array<String> = FiltersNames.FLOP_SUITED_DRAW
        // Each row has one slot per hand index, so ALL_HANDS must hold no more than 1326 hands or
        // the writes at index h go out of bounds.
        val readyFilters = Array(ready.size) { BooleanArray(1326) }
        val drawFilters = Array(draw.size) { BooleanArray(1326) }
        for (h in 0..EvalUtils.ALL_HANDS.size - 1) {
            val hand: EvalHand = EvalUtils.ALL_HANDS[h]
            // A hand that shares a card with the flop, or uses a card missing from cardsLeft,
            // fails this mask test and stays false in every filter.
            if (hand.long and cardsLeft == hand.long) {
                val flopWithHandCards: Array<EvalCard> = FiltersUtils.getAllCards(
                    hand,
                    flopStructure.cards
                )
                // The flop and hand bitmasks are ORed into one five-card set; byte 0 of the rank
                // table is the category that drives the branches below.
                val baseRank: Int = HandEval.hand5Eval(flopStructure.longValue or hand.long)
                val rankGroup: ByteArray = HandEval.rankToByteTable(baseRank)
                // READY RANKS
                if (rankGroup[0].toInt() == 9) {
                    readyFilters[0][h] = true
                } else if (rankGroup[0].toInt() == 8) {
                    readyFilters[1][h] = true
                } else if (rankGroup[0].toInt() == 5) {
                    readyFilters[2][h] = true
                } else if (rankGroup[0].toInt() == 4) {
                    readyFilters[3][h] = true
                } else if (rankGroup[0].toInt() == 3) {
                    readyFilters[4][h] = true
                } else if (rankGroup[0].toInt() == 2) {
                    readyFilters[5][h] = true
                } else if (rankGroup[0].toInt() == 1) {
                    // The order of these tests assumes ranksArray[0] is the top flop rank and
                    // ranksArray[1] the next. For a flop ranked 10, 6, 2, a pair rank of 8 fails
                    // the first two tests and lands in slot 8.
                    if (rankGroup[1] > flopStructure.ranksArray[0]) {
                        readyFilters[6][h] = true
                    } else if (rankGroup[1] == flopStructure.ranksArray[0].toByte()) {
                        readyFilters[7][h] = true
                    } else if (rankGroup[1] < flopStructure.ranksArray[0] && rankGroup[1] > flopStructure.ranksArray[1]) {
                        readyFilters[8][h] = true
                    } else if (rankGroup[1] == flopStructure.ranksArray[1].toByte()) {
                        readyFilters[9][h] = true
                    } else {
                        readyFilters[10][h] = true
                    }
                } else if (rankGroup[0].toInt() == 0 && FiltersUtils.getKicker(hand) == 12) {
                    readyFilters[11][h] = true
                } else {
                    // Uses the last slot of the ready names rather than a fixed index, so it
                    // follows the size of FLOP_SUITED_READY.
                    readyFilters[ready.size - 1][h] = true
                }
                // DRAW RANKS
                if (rankGroup[0].toInt() < 5 && FiltersUtils.fdCheck(flopWithHandCards)) {
                    // This depends only on the flop's rank and suit data, so it returns the same
                    // array for every hand in the loop.
                    val fdNutCardsSuitsArray = FiltersUtils.getNutsFDCards(flopStructure.ranksSuits)
                    val cardSuit = FiltersUtils.getSuitsKicker(hand, flopStructure.dominantSuit)
                    // The first match wins, checked in the order of the nut array; any other suit
                    // of the flush-draw card goes to slot 3.
                    if (cardSuit == fdNutCardsSuitsArray[0]) {
                        drawFilters[0][h] = true
                    } else if (cardSuit == fdNutCardsSuitsArray[1]) {
                        drawFilters[1][h] = true
                    } else if (cardSuit == fdNutCardsSuitsArray[2]) {
                        drawFilters[2][h] = true
                    } else {
                        drawFilters[3][h] = true
                    }
                }
                if (rankGroup[0].toInt() < 4) {
                    // Two outs-values map the other way round to slot order: 2 sets slot 4 and 1
                    // sets slot 5, and any other return value sets nothing.
                    when (FiltersUtils.getStraightOuts(flopWithHandCards)) {
                        1 -> drawFilters[5][h] = true
                        2 -> drawFilters[4][h] = true
                    }
                    // This needs two different hole ranks, both strictly above the top flop rank.
                    // Against a top rank of 9, ranks 11 and 10 qualify, but a pair of 11s or ranks
                    // 11 and 9 do not.
                    if (hand.card1.rank != hand.card2.rank && hand.card1.rank > flopStructure.ranksArray[0] && hand.card2.rank > flopStructure.ranksArray[0]) {
                        drawFilters[6][h] = true
                    }
                }
            }
        }
        // Each BooleanArray row becomes a bitset. The name arrays go with the rows so that
        // position i of each lines up, and the flop card count is passed along.
        return EvalFilterResult(
            readyFilters.map { it.toBitSet() }.toTypedArray(),
            drawFilters.map { it.toBitSet() }.toTypedArray(),
            ready,
            draw,
            flopStructure.cards.size
        )
    }

    /**
     * Ready slots here split category 6 by rankGroup[2], and every other non-7 category is split
     * by kicker. There is just the one draw slot.
     */
    private fun flopTrips(
        flopStructure: EvalTableCardsStructure,
        cardsLeft: Long
    ): EvalFilterResult {
        val ready: Array<String> = FiltersNames.FLOP_THREE_READY
        val draw: Array<String> = FiltersNames.FLOP_THREE_DRAW
        val readyFilters = Array(ready.size) { BooleanArray(1326) }
        val drawFilters = Array(draw.size) { BooleanArray(1326) }
        for (h in 0..EvalUtils.ALL_HANDS.size - 1) {
            val hand: EvalHand = EvalUtils.ALL_HANDS[h]
            if (hand.long and cardsLeft == hand.long) {
                FiltersUtils.getAllCards(
                    hand,
                    flopStructure.cards
                )
                val baseRank: Int = HandEval.hand5Eval(flopStructure.longValue or hand.long)
                val rankGroup: ByteArray = HandEval.rankToByteTable(baseRank)
                // READY RANKS
                if ((rankGroup[0].toInt() == 7)) {
                    readyFilters[0][h] = true
                } else if ((rankGroup[0].toInt() == 6)) {
                    if ((rankGroup[2].toInt() == 12)) {
                        readyFilters[1][h] = true
                    } else if ((rankGroup[2].toInt() == 11)) {
                        readyFilters[2][h] = true
                    } else if ((rankGroup[2].toInt() == 10)) {
                        readyFilters[3][h] = true
                    } else if ((rankGroup[2].toInt() == 9)) {
                        readyFilters[4][h] = true
                    } else if ((rankGroup[2].toInt() == 8 || rankGroup[2].toInt() == 7)) {
                        readyFilters[5][h] = true
                    } else if ((rankGroup[2].toInt() == 6 || rankGroup[2].toInt() == 5)) {
                        readyFilters[6][h] = true
                    } else {
                        readyFilters[7][h] = true
                    }
                } else {
                    // getKicker is evaluated again in the second test; a kicker of 11 lands in
                    // slot 9, and anything below falls to slot 10.
                    if (FiltersUtils.getKicker(hand) == 12) {
                        readyFilters[8][h] = true
                    } else if (FiltersUtils.getKicker(hand) == 11) {
                        readyFilters[9][h] = true
                    } else {
                        readyFilters[10][h] = true
                    }
                }
                // DRAW RANKS
                if (hand.card1.rank != hand.card2.rank && hand.card1.rank > flopStructure.ranksArray[0] && hand.card2.rank > flopStructure.ranksArray[0]) {
                    drawFilters[0][h] = true
                }
            }
        }
        return EvalFilterResult(
            readyFilters.map { it.toBitSet() }.toTypedArray(),
            drawFilters.map { it.toBitSet() }.toTypedArray(),
            ready,
            draw,
            flopStructure.cards.size
        )
    }

    /**
     * The existing comments name categories 7, 6 and 3 as quads, full house and trips. Category 2
     * is split by whether the hole cards are a pocket pair, and the rest by kicker.
     */
    private fun flopPaired(
        flopStructure: EvalTableCardsStructure,
        cardsLeft: Long
    ): EvalFilterResult {
        val ready: Array<String> = FiltersNames.FLOP_PAIR_READY
        val draw: Array<String> = FiltersNames.FLOP_PAIR_DRAW
        val readyFilters = Array(ready.size) { BooleanArray(1326) }
        val drawFilters = Array(draw.size) { BooleanArray(1326) }
        for (h in 0..EvalUtils.ALL_HANDS.size - 1) {
            val hand: EvalHand = EvalUtils.ALL_HANDS[h]
            if (hand.long and cardsLeft == hand.long) {
                val flopWithHandCards: Array<EvalCard> = FiltersUtils.getAllCards(
                    hand,
                    flopStructure.cards
                )

                val baseRank: Int = HandEval.hand5Eval(flopStructure.longValue or hand.long)
                val rankGroup: ByteArray = HandEval.rankToByteTable(baseRank)

                // READY RANKS
                if (rankGroup[0].toInt() == 7) {
                    readyFilters[0][h] = true
                }// quadro
                else if (rankGroup[0].toInt() == 6) {
                    readyFilters[1][h] = true
                }// FH
                else if (rankGroup[0].toInt() == 3) {
                    readyFilters[2][h] = true
                }// trips
                else if (rankGroup[0].toInt() == 2) {
                    // These ranks from the flop's rank groups (2 and 1) decide which two-pair slot
                    // an unpaired hand gets.
                    val flopTopRank = flopStructure.getHighestRankFromGroup(2)
                    val flopBottomRank = flopStructure.getHighestRankFromGroup(1)
                    // Pocket pairs are placed against ranksArray[0] and ranksArray[1]: above the
                    // first gives slot 3, strictly between them gives slot 5, and otherwise slot
                    // 7.
                    if (hand.card1.rank == hand.card2.rank) {
                        if (hand.card1.rank > flopStructure.ranksArray[0]) {
                            readyFilters[3][h] = true
                        }
                        else if (hand.card1.rank < flopStructure.ranksArray[0] && hand.card1.rank > flopStructure.ranksArray[1]) {
                            readyFilters[5][h] = true
                        }
                        else {
                            readyFilters[7][h] = true
                        }
                    } else {
                        // Unpaired hands go to slot 4 when the group-2 rank is below the group-1
                        // rank, and to slot 6 otherwise.
                        if (flopTopRank < flopBottomRank) {// if bottom paired
                            readyFilters[4][h] = true
                        }// two pair - top is bottom
                        else {
                            readyFilters[6][h] = true
                        }// two pair - not top
                    }

                } else {
                    if (FiltersUtils.getKicker(hand) == 12) {
                        readyFilters[8][h] = true
                    }// Ace kicker
                    else {
                        readyFilters[9][h] = true
                    }// no Ace kicker
                }

                // DRAW RANKS
                if (rankGroup[0].toInt() < 5) {
                    if (FiltersUtils.fdCheck(flopWithHandCards)) {
                        drawFilters[0][h] = true
                    } else {
                        // BD FD
                        val dominantSuit: Byte =
                            FiltersUtils.backdoorFDCheck(flopWithHandCards)
                        // A negative result means no backdoor suit was found, and then no backdoor
                        // slot is set.
                        if (dominantSuit >= 0) {
                            val domArray = FiltersUtils.getNutsFDCards(flopStructure.ranksSuits)
                            val bdCardSuit = FiltersUtils.getSuitsKicker(hand, dominantSuit.toInt())
                            // Suited hole cards take slot 4 before the suit of the kicker is
                            // compared. A kicker that matches neither of the first two nut entries
                            // leaves every backdoor slot unset.
                            if (hand.card1.suit == hand.card2.suit) {
                                drawFilters[4][h] = true
                            } else if (bdCardSuit == domArray[0]) {
                                drawFilters[5][h] = true
                            } else if (bdCardSuit == domArray[1]) {
                                drawFilters[6][h] = true
                            }
                        }
                    }
                }

                // The straight-draw and overcard flags use the same rules as in flopSuited, but at
                // draw slots 1, 2 and 3.
                if (rankGroup[0].toInt() < 4) {
                    when (FiltersUtils.getStraightOuts(flopWithHandCards)) {
                        1 -> drawFilters[2][h] = true
                        2 -> drawFilters[1][h] = true
                    }
                    if (hand.card1.rank != hand.card2.rank && hand.card1.rank > flopStructure.ranksArray[0] && hand.card2.rank > flopStructure.ranksArray[0]) {
                        drawFilters[3][h] = true
                    }
                }
            }
        }
        return EvalFilterResult(
            readyFilters.map { it.toBitSet() }.toTypedArray(),
            drawFilters.map { it.toBitSet() }.toTypedArray(),
            ready,
            draw,
            flopStructure.cards.size
        )
    }

    /**
     * Handles every flop that createFiltersResult does not send to the other three builders. The
     * ready slots grade the category with existing comments for straight, trips and two pair, then
     * pair rank, then kicker; the draw logic matches flopPaired.
     */
    private fun flopNothing(
        flopStructure: EvalTableCardsStructure,
        cardsLeft: Long
    ): EvalFilterResult {
        val ready: Array<String> = FiltersNames.FLOP_NOTHING_READY
        val draw: Array<String> = FiltersNames.FLOP_NOTHING_DRAW
        val readyFilters = Array(ready.size) { BooleanArray(1326) }
        val drawFilters = Array(draw.size) { BooleanArray(1326) }

        for (h in 0..EvalUtils.ALL_HANDS.size - 1) {
            val hand: EvalHand = EvalUtils.ALL_HANDS[h]
            if (hand.long and cardsLeft == hand.long) {
                val flopWithHandCards: Array<EvalCard> = FiltersUtils.getAllCards(
                    hand,
                    flopStructure.cards
                )

                val baseRank: Int = HandEval.hand5Eval(flopStructure.longValue or hand.long)
                val rankGroup: ByteArray = HandEval.rankToByteTable(baseRank)

                // READY RANKS
                if (rankGroup[0].toInt() == 4) {
                    readyFilters[0][h] = true
                }// straight
                else if (rankGroup[0].toInt() == 3) {
                    readyFilters[1][h] = true
                }// trips
                else if (rankGroup[0].toInt() == 2) {
                    readyFilters[2][h] = true
                }// two pair
                else if (rankGroup[0].toInt() == 1) {
                    // Compared with the flop ranks in the same order as in flopSuited: for a flop
                    // of 12, 7, 3 and a pair rank of 7, the second equality test sets slot 6.
                    val handPairRank = rankGroup[1]

                    if (handPairRank > flopStructure.ranksArray[0]) {
                        readyFilters[3][h] = true
                    }
                    else if (handPairRank == flopStructure.ranksArray[0].toByte()) {
                        readyFilters[4][h] = true
                    }
                    else if (handPairRank < flopStructure.ranksArray[0] && handPairRank > flopStructure.ranksArray[1]) {
                        readyFilters[5][h] = true
                    } else if (handPairRank == flopStructure.ranksArray[1].toByte()) {
                        readyFilters[6][h] = true
                    } else {
                        readyFilters[7][h] = true
                    }

                } else {
                    if (FiltersUtils.getKicker(hand) == 12) {
                        readyFilters[8][h] = true
                    }// Ace kicker
                    else {
                        readyFilters[9][h] = true
                    }// no Ace kicker
                }

                // DRAW RANKS
                if (rankGroup[0].toInt() < 5) {
                    // Flush-draw, backdoor, straight and overcard flags follow the same slot
                    // layout as flopPaired.
                    if (FiltersUtils.fdCheck(flopWithHandCards)) {
                        drawFilters[0][h] = true
                    } else {
                        // BD FD
                        val dominantSuit: Byte =
                            FiltersUtils.backdoorFDCheck(flopWithHandCards)
                        if (dominantSuit >= 0) {
                            val domArray = FiltersUtils.getNutsFDCards(flopStructure.ranksSuits)
                            val bdCardSuit = FiltersUtils.getSuitsKicker(hand, dominantSuit.toInt())
                            if (hand.card1.suit == hand.card2.suit) {
                                drawFilters[4][h] = true
                            } else if (bdCardSuit == domArray[0]) {
                                // This only logs the hand taking the nut backdoor slot; the flag
                                // below is set either way.
                                logd(
                                    this, "aaa nut backdoor: dominant=[" + dominantSuit + "] cards: [" +
                                            hand.card1.rank + ":" + hand.card1.suit +
                                            "][" + hand.card2.rank + ":" + hand.card2.suit + "]"
                                );
                                drawFilters[5][h] = true
                            } else if (bdCardSuit == domArray[1]) {
                                drawFilters[6][h] = true
                            } else {
                                // When the kicker suit matches neither nut entry, the hand gets
                                // only this log line and no backdoor flag.
                                logd(
                                    this,
                                    "aaa WHAT???: dominant=[" + dominantSuit + "] cards: [" +
                                            hand.card1.rank + ":" + hand.card1.suit + "][" +
                                            hand.card2.rank + ":" + hand.card2.suit + "]"
                                );
                            }
                        }
                    }
                }
                if (rankGroup[0].toInt() < 4) {
                    when (FiltersUtils.getStraightOuts(flopWithHandCards)) {
                        1 -> drawFilters[2][h] = true
                        2 -> drawFilters[1][h] = true
                    }
                    if (hand.card1.rank != hand.card2.rank && hand.card1.rank > flopStructure.ranksArray[0] && hand.card2.rank > flopStructure.ranksArray[0]) {
                        drawFilters[3][h] = true
                    }
                }
            }
        }

        // The result has the same shape as the other builders', so callers can treat every flop
        // type the same way.
        return EvalFilterResult(
            readyFilters.map { it.toBitSet() }.toTypedArray(),
            drawFilters.map { it.toBitSet() }.toTypedArray(),
            ready,
            draw,
            flopStructure.cards.size
        )
    }

}
