/*
 * Sorts every two-card holding that is still available against a turn board into named ready and
 * draw groups, and returns them as BitSets inside an EvalFilterResult. createFiltersResult reads
 * the board's rank and suit structure and hands off to one of eight private builders. Each builder
 * has its own pair of name arrays from FiltersNames. Every builder walks EvalUtils.ALL_HANDS by
 * index, skips hands whose cards are not all in the cardsLeft mask, scores hand plus board with
 * HandEval.hand6Eval, and sets exactly one ready row for each scored hand plus any number of draw
 * rows, including none. The rows are then turned into BitSets in name order, so row k is handed
 * over alongside name k.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.extensions.toBitSet
import com.example.calculationlib.model.EvalFilterResult
import com.example.calculationlib.model.EvalTableCardsStructure
import com.example.calculationlib.model.FiltersNames
import com.example.calculationlib.utils.EvalUtils
import com.example.calculationlib.utils.FiltersUtils
import java.util.BitSet

/**
 * Keeps no fields, and every builder allocates fresh row arrays on each call, so two calls share
 * nothing that is built here.
 */
internal class FiltersTurnResultCreator {
    /**
     * Branches are tried top to bottom and the first match wins, so their order settles
     * overlapping cases. A quad board goes to turnQuad whatever its suits, and a board with
     * suitStructure 4 goes to turnFourSuits whatever its pairing. A suitStructure of 3 reaches the
     * three-suit builders only with a pair or no pair, so a three-suit board with trips or two
     * pairs falls through to turnTrips or turnTwoPairs. A board that matches no test, including
     * any other rankStructure value, ends in turnNothing.
     */
    fun createFiltersResult(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult = when {
        turnStructure.rankStructure == EvalTableCardsStructure.QUAD_STRUCTURE ->
            turnQuad(turnStructure, cardsLeft)
        turnStructure.suitStructure == 4 ->
            turnFourSuits(turnStructure, cardsLeft)
        turnStructure.suitStructure == 3 &&
        turnStructure.rankStructure == EvalTableCardsStructure.PAIR_STRUCTURE ->
            turnThreeSuitsPaired(turnStructure, cardsLeft)
        turnStructure.suitStructure == 3 &&
        turnStructure.rankStructure == EvalTableCardsStructure.NO_PAIR_STRUCTURE ->
            turnThreeSuitsNoPaired(turnStructure, cardsLeft)
        turnStructure.rankStructure == EvalTableCardsStructure.TRIPS_STRUCTURE ->
            turnTrips(turnStructure, cardsLeft)
        turnStructure.rankStructure == EvalTableCardsStructure.TWO_PAIRS_STRUCTURE ->
            turnTwoPairs(turnStructure, cardsLeft)
        turnStructure.rankStructure == EvalTableCardsStructure.PAIR_STRUCTURE ->
            turnPaired(turnStructure, cardsLeft)
        else -> turnNothing(turnStructure, cardsLeft)
    }
    
    /**
     * Produces only ready groups for a quad board and leaves the draw side empty. Each available
     * hand goes to row 0 when getKicker on its hole cards returns 12, else to row 1 when entry 2
     * of its rank table equals 11, else to row 2. The kicker test runs first, so a hand that meets
     * both tests lands in row 0.
     */
    private fun turnQuad(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult {
        val readies = FiltersNames.TURN_QUAD_READY
        // One BooleanArray per name, each with 1326 slots, the number of two-card combinations in
        // a 52-card deck, indexed by the same i as ALL_HANDS. Every slot starts false, so a
        // skipped hand stays out of every group.
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        
        // cardsLeft is a bitmask, and ANDing it with the hand's mask returns that mask unchanged
        // only when both of the hand's bits are set in cardsLeft. For example, if one hole card's
        // bit is clear in cardsLeft, the AND drops that bit, the comparison fails and hand i is
        // never scored.
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                // The hand and board masks are combined with OR and scored as one six-card set.
                // rankToByteTable turns the score into a byte table: entry 0 is the category code
                // that every builder branches on, and entries 1 and 2 are the values compared with
                // board ranks further down.
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
                
                when {
                    FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i]) == 12 -> readiesTmpArray[0][i] = true
                    // The literal is converted with toByte because Kotlin's == does not accept a
                    // Byte and an Int together, while < and > do compare across numeric types; the
                    // same reason explains the toByte calls on board ranks in the equality tests
                    // below.
                    handRank[2] == 11.toByte() -> readiesTmpArray[1][i] = true
                    else -> readiesTmpArray[2][i] = true
                }
            }
        }
        // map keeps the row order, so readiesBsArr[k] still lines up with readies[k] when both are
        // passed to EvalFilterResult.
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        // Empty arrays rather than null are passed, so a quad board yields zero draw groups.
        val draws = emptyArray<BitSet>()
        val drawsStrings = emptyArray<String>()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = draws,
                readiesNames = readies,
                drawNames = drawsStrings,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used when suitStructure is 4. Ready rows run from the highest category code handled to the
     * lowest. Code 9 goes to row 0 and 8 to row 1. Code 5 is split over rows 2 to 5 by flush
     * kicker. Codes 4, 3 and 2 go to rows 6, 7 and 8. Code 1 is split over rows 9 to 13 by where
     * its rank falls against the top two board ranks. Every other code, including 6 and 7, goes to
     * row 14. Only straight draws are recorded, and only for codes below 4.
     */
    private fun turnFourSuits(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult {
        val readies = FiltersNames.TURN_4INSUITS_READY
        val draws = FiltersNames.TURN_4INSUITS_DRAW
    
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }
    
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
            
                when (handShowdownValue) {
                    1.toByte()  -> when {
                        // For code 1 with ranksArray [10, 7], an entry 1 of 11 goes to row 9, 10
                        // to row 10, 8 or 9 to row 11, 7 to row 12 and anything below 7 to row 13.
                        // The first true test wins, so a value equal to a board rank never reaches
                        // the between test.
                        handRank[1] > turnStructure.ranksArray[0] -> readiesTmpArray[9][i] = true
                        handRank[1] == turnStructure.ranksArray[0].toByte() -> readiesTmpArray[10][i] = true
                        handRank[1] < turnStructure.ranksArray[0] &&
                        handRank[1] > turnStructure.ranksArray[1] -> readiesTmpArray[11][i] = true
                        handRank[1] == turnStructure.ranksArray[1].toByte() -> readiesTmpArray[12][i] = true
                        else -> readiesTmpArray[13][i] = true
                    }
                    2.toByte()  -> readiesTmpArray[8][i] = true
                    3.toByte()  -> readiesTmpArray[7][i] = true
                    4.toByte() -> readiesTmpArray[6][i] = true
                    5.toByte() -> {
                        // getNutsFDCards is computed from the board's ranksSuits, and
                        // getSuitsKicker is called with the hand and the board's dominantSuit. A
                        // when with a subject tests equality from top to bottom, so the first
                        // match among positions 0, 1 and 2 picks row 2, 3 or 4, and no match sends
                        // the hand to row 5.
                        val nutsFDCards = FiltersUtils.getNutsFDCards(turnStructure.ranksSuits)
                        val holeCardsSuitKicker = FiltersUtils.getSuitsKicker(EvalUtils.ALL_HANDS[i], turnStructure.dominantSuit)
                        when(holeCardsSuitKicker) {
                            nutsFDCards[0]  -> readiesTmpArray[2][i] = true
                            nutsFDCards[1]  -> readiesTmpArray[3][i] = true
                            nutsFDCards[2]  -> readiesTmpArray[4][i] = true
                            else        -> readiesTmpArray[5][i] = true
                        }
                    }
                    8.toByte() -> readiesTmpArray[1][i] = true
                    9.toByte() -> readiesTmpArray[0][i] = true
                    else        -> readiesTmpArray[14][i] = true
                }
            
                // For codes below 4, getStraightOuts runs on the board alone and on board plus
                // hole cards. Row 0 needs 2 outs with the hole cards while the board alone does
                // not have 2, and row 1 needs 1 out while the board alone does not have 1. For
                // example, board 1 and hand 2 sets row 0, board 2 and hand 2 sets nothing, and
                // board 2 and hand 1 sets row 1. The else-if keeps the two rows exclusive.
                if (handShowdownValue < 4) {
                    val nOutsBefore = FiltersUtils.getStraightOuts(turnStructure.cards)
                    val nOutsAfter = FiltersUtils.getStraightOuts(completeHand)
                    // 4_OESD
                    if (nOutsAfter == 2 && nOutsBefore != 2) drawsTmpArray[0][i] = true
                    // 4_GS
                    else if (nOutsAfter == 1 && nOutsBefore != 1) drawsTmpArray[1][i] = true
                }
            }
        }
        
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used for a paired board with suitStructure 3. Codes 9 down to 3 each take a fixed row from 0
     * to 6. Code 2 is split over rows 7 to 12 by pocket pair and two-pair position, and every
     * other code is split by kicker into rows 13 and 14. Flush draws are checked for every
     * available hand, while straight draws and the two-overcard row apply only to codes below 4.
     */
    private fun turnThreeSuitsPaired(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult {
        val readies = FiltersNames.TURN_3INSUITS_PAIR_READY
        val draws = FiltersNames.TURN_3INSUITS_PAIR_DRAW

        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }

        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                // completeHand holds the hole cards and the board together as a card list for
                // fdCheck and getStraightOuts, while handRank is scored from the bit masks.
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]

                when (handShowdownValue) {
                    // pairOfTableRank is the value getHighestRankFromGroup(2) returns for the
                    // board. The tests below compare rank-table entries 1 and 2 against it and
                    // against the top two board ranks.
                    2.toByte()  -> {
                        // PAIR_ONLY
                        val pairOfTableRank = turnStructure.getHighestRankFromGroup(2)
                        // Order matters here. A pocket pair is settled first and never reaches the
                        // two-pair tests. A hand whose entries 1 and 2 both exceed pairOfTableRank
                        // is taken before the top and middle checks, and row 12 collects whatever
                        // is left.
                        when {
                            EvalUtils.ALL_HANDS[i].card1.rank == EvalUtils.ALL_HANDS[i].card2.rank -> { // POCKET_PAIR
                                when {
                                    // Pocket-pair example with ranksArray [10, 7]: a pair of 11
                                    // goes to row 7, a pair of 8 or 9 goes to row 10, and a pair
                                    // of 10, 7 or lower goes to row 12.
                                    EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] -> // OVERPAIR
                                        readiesTmpArray[7][i] = true
                                    EvalUtils.ALL_HANDS[i].card1.rank < turnStructure.ranksArray[0] && // UNDERPAIR MID
                                    EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[1] ->
                                        readiesTmpArray[10][i] = true
                                    else -> readiesTmpArray[12][i] = true
                                }
                            } // END POCKET_PAIR
                            (handRank[1] > pairOfTableRank &&
                                    handRank[2] > pairOfTableRank) -> // 2PAIRS_BOTTOM
                                 readiesTmpArray[8][i] = true
                            // Example with ranksArray [10, 7] and pairOfTableRank 7: an entry 1 of
                            // 10 gives row 9. With pairOfTableRank 10 instead, this test is
                            // skipped, and an entry 1 or 2 of 7 reaches row 11 on the next test.
                            pairOfTableRank != turnStructure.ranksArray[0].toByte() && // 2PAIRS_TOP
                            handRank[1] == turnStructure.ranksArray[0].toByte() ->
                                readiesTmpArray[9][i] = true
                            pairOfTableRank != turnStructure.ranksArray[1].toByte() && // 2PAIRS_MID
                            (handRank[1] == turnStructure.ranksArray[1].toByte() ||
                            handRank[2] == turnStructure.ranksArray[1].toByte()) ->
                                readiesTmpArray[11][i] = true
                            else -> readiesTmpArray[12][i] = true
                        }
                        // END PAIR_ONLY
                    }
                    3.toByte()  -> readiesTmpArray[6][i] = true
                    4.toByte() -> readiesTmpArray[5][i] = true
                    5.toByte() -> readiesTmpArray[4][i] = true
                    6.toByte() -> readiesTmpArray[3][i] = true
                    7.toByte() -> readiesTmpArray[2][i] = true
                    8.toByte() -> readiesTmpArray[1][i] = true
                    9.toByte() -> readiesTmpArray[0][i] = true
                    else        -> {
                        // HIGH CARDS
                        when (FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i])) {
                            12 -> readiesTmpArray[13][i] = true     // ACE_HIGH
                            else -> readiesTmpArray[14][i] = true   // HIGH CARDS
                        }
                    }
                }
                
                // Flush Draw
                if (FiltersUtils.fdCheck(completeHand)) {
                    // The flush-draw test runs whatever the made-hand code is, so one hand can be
                    // in a ready row and a flush-draw row at once. The first of positions 0, 1 and
                    // 2 of getNutsFDCards that equals getSuitsKicker gives row 0, 1 or 2, and no
                    // match gives row 3.
                    val nutsFDCards = FiltersUtils.getNutsFDCards(turnStructure.ranksSuits)
                    val holeCardsSuitKicker = FiltersUtils.getSuitsKicker(EvalUtils.ALL_HANDS[i], turnStructure.dominantSuit)
                    when (holeCardsSuitKicker) {
                        nutsFDCards[0] -> drawsTmpArray[0][i] = true // KING_FD
                        nutsFDCards[1] -> drawsTmpArray[1][i] = true // QUEEN_FD
                        nutsFDCards[2] -> drawsTmpArray[2][i] = true // JACK_FD
                        else -> drawsTmpArray[3][i] = true // LOW_FD
                    }
                }
                
                // Uses the same board-relative outs rule as turnFourSuits but writes rows 4 and 5.
                // The overcard test is a separate if, so it can add row 6 alongside a straight
                // draw. It needs two different hole ranks that are both above ranksArray[0], so a
                // pocket pair above the board never sets it.
                if (handShowdownValue < 4) {
                    val nOutsBefore = FiltersUtils.getStraightOuts(turnStructure.cards)
                    val nOutsAfter = FiltersUtils.getStraightOuts(completeHand)
                    // 4_OESD
                    if (nOutsAfter == 2 && nOutsBefore != 2) drawsTmpArray[4][i] = true
                        // 4_GS
                    else if (nOutsAfter == 1 && nOutsBefore != 1) drawsTmpArray[5][i] = true
                    // OVER_2_HC
                    if (
                            EvalUtils.ALL_HANDS[i].card1.rank != EvalUtils.ALL_HANDS[i].card2.rank && // both cards > highest
                            EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] &&
                            EvalUtils.ALL_HANDS[i].card2.rank > turnStructure.ranksArray[0]) {
                        drawsTmpArray[6][i] = true
                    }
                }
            }
        }
    
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used for an unpaired board with suitStructure 3. Codes 9, 8, 5, 4, 3 and 2 take rows 0 to 5,
     * and code 1 is split over rows 6 to 10 by its rank against the top two board ranks. Every
     * remaining code, including 6 and 7, is split by kicker into rows 11 and 12. Draw rows follow
     * turnThreeSuitsPaired: flush draws in rows 0 to 3 for every hand, and straight draws in rows
     * 4 and 5 plus overcards in row 6 below code 4.
     */
    private fun turnThreeSuitsNoPaired(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult {
        val readies = FiltersNames.TURN_3INSUITS_NOPAIR_READY
        val draws = FiltersNames.TURN_3INSUITS_NOPAIR_DRAW
    
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }
    
    
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
            
                when (handShowdownValue) {
                    // Example with ranksArray [9, 4]: an entry 1 of 11 gives row 6, 9 gives row 7,
                    // 6 gives row 8, 4 gives row 9 and 2 gives row 10.
                    1.toByte() -> when {
                        // OVERPAIR
                        handRank[1] > turnStructure.ranksArray[0] -> readiesTmpArray[6][i] = true
                        // UNDERPAIR TOP
                        handRank[1] == turnStructure.ranksArray[0].toByte() ->
                            readiesTmpArray[7][i] = true
                        // UNDERPAIR MID
                        handRank[1] < turnStructure.ranksArray[0] &&
                        handRank[1] > turnStructure.ranksArray[1] ->
                            readiesTmpArray[8][i] = true
                        // UNDERPAIR LOW
                        handRank[1] == turnStructure.ranksArray[1].toByte() -> readiesTmpArray[9][i] = true
                        else -> readiesTmpArray[10][i] = true
                    }
                    2.toByte() -> readiesTmpArray[5][i] = true
                    3.toByte() -> readiesTmpArray[4][i] = true
                    4.toByte() -> readiesTmpArray[3][i] = true
                    5.toByte() -> readiesTmpArray[2][i] = true
                    8.toByte() -> readiesTmpArray[1][i] = true
                    9.toByte() -> readiesTmpArray[0][i] = true
                    else      -> {
                        // getKicker is consulted only for codes that are not listed above; 12
                        // sends the hand to row 11 and any other value to row 12.
                        when (FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i])) {
                            // AceHigh
                            12 -> readiesTmpArray[11][i] = true
                            else -> readiesTmpArray[12][i] = true
                        }
                    }
                }
            
                // Flush Draw
                if (FiltersUtils.fdCheck(completeHand)) {
                    val nutsFDCards = FiltersUtils.getNutsFDCards(turnStructure.ranksSuits)
                    val holeCardsSuitKicker = FiltersUtils.getSuitsKicker(EvalUtils.ALL_HANDS[i], turnStructure.dominantSuit)
                    when (holeCardsSuitKicker) {
                        nutsFDCards[0] -> drawsTmpArray[0][i] = true // KING_FD
                        nutsFDCards[1] -> drawsTmpArray[1][i] = true // QUEEN_FD
                        nutsFDCards[2] -> drawsTmpArray[2][i] = true // JACK_FD
                        else -> drawsTmpArray[3][i] = true           // LOW_FD
                    }
                }
            
                // Row 4 needs exactly 2 outs with the hole cards while the board alone lacks 2,
                // and row 5 needs 1 out while the board alone lacks 1. Row 6 comes from the
                // independent overcard check.
                if (handShowdownValue < 4) {
                    val nOutsBefore = FiltersUtils.getStraightOuts(turnStructure.cards)
                    val nOutsAfter = FiltersUtils.getStraightOuts(completeHand)
                    // 4_OESD
                    if (nOutsAfter == 2 && nOutsBefore != 2) drawsTmpArray[4][i] = true
                    // 4_GS
                    else if (nOutsAfter == 1 && nOutsBefore != 1) drawsTmpArray[5][i] = true
                    // OVER_2_HC
                    if (EvalUtils.ALL_HANDS[i].card1.rank != EvalUtils.ALL_HANDS[i].card2.rank && // pocket > highest
                        EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] &&
                        EvalUtils.ALL_HANDS[i].card2.rank > turnStructure.ranksArray[0]) {
                        drawsTmpArray[6][i] = true
                    }
                }
            }
        }
    
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used when rankStructure is TRIPS_STRUCTURE and no earlier dispatch test matched. Code 7 goes
     * to row 0, code 6 is split over rows 1 to 6, and every other code falls to the kicker split
     * into rows 7 and 8. Unlike turnFourSuits and the three-suit builders, straight draws here use
     * only the complete hand's outs count, with no comparison against the board.
     */
    private fun turnTrips(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult {
        val readies = FiltersNames.TURN_THREE_READY
        val draws = FiltersNames.TURN_THREE_DRAW
    
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }
    
    
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
    
                when (handShowdownValue) {
                    6.toByte() -> {
                        // tripsTableRank comes from getHighestRankFromGroup(3), and an entry 1
                        // above it selects row 1. Otherwise entry 2 is placed against the top two
                        // board ranks. With ranksArray [10, 7], an entry 2 of 12 gives row 2, 10
                        // gives row 3, 8 gives row 4, 7 gives row 5 and 3 gives row 6.
                        val tripsTableRank = turnStructure.getHighestRankFromGroup(3)
                        when {
                            // FullHouse
                            handRank[1] > tripsTableRank ->
                                    readiesTmpArray[1][i] = true
                            // Overfull
                            handRank[2] > turnStructure.ranksArray[0] ->
                                    readiesTmpArray[2][i] = true
                            // Overfull TOP
                            handRank[2] == turnStructure.ranksArray[0].toByte() ->
                                    readiesTmpArray[3][i] = true
                            // Overfull MID
                            handRank[2] < turnStructure.ranksArray[0] &&
                            handRank[2] > turnStructure.ranksArray[1] ->
                                    readiesTmpArray[4][i] = true
                            // Overfull LOW
                            handRank[2] == turnStructure.ranksArray[1].toByte() ->
                                    readiesTmpArray[5][i] = true
                            else ->
                                    readiesTmpArray[6][i] = true
                        }
                    }
                    7.toByte() -> readiesTmpArray[0][i] = true
                    else -> when {
                        // ACEHIGH
                        FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i]) == 12 -> readiesTmpArray[7][i] = true
                        // HIGHCARD
                        else -> readiesTmpArray[8][i] = true
                    }
                }
        
                // Flush Draw 2-cards
                if (handShowdownValue < 5 && FiltersUtils.fdCheck(completeHand)) {
                    // The flush-draw row needs both fdCheck and a code below 5, so hands scored at
                    // code 5 or higher never enter it.
                    drawsTmpArray[0][i] = true
                }
        
                if (handShowdownValue < 4) {
                    // With no board-only comparison, any hand whose complete set yields 2 outs
                    // gets row 1 and 1 out gets row 2, and other counts set neither row. Row 3
                    // needs two different hole ranks that are both above ranksArray[0].
                    val nOuts = FiltersUtils.getStraightOuts(completeHand)
                    when (nOuts) {
                        // OESD
                        2 -> drawsTmpArray[1][i] = true
                        // Gutshot
                        1 -> drawsTmpArray[2][i] = true
                    }
                    // OVER_2_HC
                    if (EvalUtils.ALL_HANDS[i].card1.rank != EvalUtils.ALL_HANDS[i].card2.rank && // both cards > highest
                        EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] &&
                        EvalUtils.ALL_HANDS[i].card2.rank > turnStructure.ranksArray[0]) {
                        drawsTmpArray[3][i] = true
                    }
                }
            }
        }
    
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used when rankStructure is TWO_PAIRS_STRUCTURE and no earlier test matched. Code 7 goes to
     * row 0. Code 6 goes to row 1 when entry 1 equals ranksArray[0] and to row 2 otherwise. Every
     * other code goes to rows 3 to 7 by rank position and then by kicker. Draw rows follow
     * turnTrips: the flush draw below code 5, and complete-hand outs and overcards below code 4.
     */
    private fun turnTwoPairs(turnStructure: EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val readies = FiltersNames.TURN_2PAIRS_READY
        val draws = FiltersNames.TURN_2PAIRS_DRAW
        
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }
        
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
                
                when (handShowdownValue) {
                    6.toByte() -> when {
                        // FH_TOP
                        handRank[1] == turnStructure.ranksArray[0].toByte() -> readiesTmpArray[1][i] = true
                        // FH_BOTTOM
                        else -> readiesTmpArray[2][i] = true
                    }
                    // The else branch below is tried in order. Entry 1 above ranksArray[0] gives
                    // row 3, and entry 2 strictly between the top two board ranks gives row 4.
                    // After that, getKicker 12 gives row 5, 11 gives row 6, and row 7 takes the
                    // rest. With ranksArray [10, 7], entries 9 and 8 fail the first test, pass the
                    // second and land in row 4 without the kicker being read.
                    7.toByte() -> readiesTmpArray[0][i] = true
                    else -> when {
                        // 2PAIRS_TOP
                        handRank[1] > turnStructure.ranksArray[0] -> readiesTmpArray[3][i] = true
                        // 2PAIRS_MID
                        handRank[2] < turnStructure.ranksArray[0] &&
                        handRank[2] > turnStructure.ranksArray[1] -> readiesTmpArray[4][i] = true
                        // ACEHIGH
                        FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i]) == 12 -> readiesTmpArray[5][i] = true
                        // KINGHIGH
                        FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i]) == 11 -> readiesTmpArray[6][i] = true
                        // HIGHCARD
                        else -> readiesTmpArray[7][i] = true
                    }
                }
                
                // Flush Draw 2-cards
                if (handShowdownValue < 5 && FiltersUtils.fdCheck(completeHand)) {
                    drawsTmpArray[0][i] = true
                }
                
                if (handShowdownValue < 4) {
                    // The outs count comes from the complete hand alone, as in turnTrips: 2 gives
                    // row 1, 1 gives row 2, and any other count sets neither.
                    val nOuts = FiltersUtils.getStraightOuts(completeHand)
                    when (nOuts) {
                        // OESD
                        2 -> drawsTmpArray[1][i] = true
                        // Gutshot
                        1 -> drawsTmpArray[2][i] = true
                    }
                    // OVER_2_HC
                    if (EvalUtils.ALL_HANDS[i].card1.rank != EvalUtils.ALL_HANDS[i].card2.rank && // both cards > highest
                        EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] &&
                        EvalUtils.ALL_HANDS[i].card2.rank > turnStructure.ranksArray[0]) {
                        drawsTmpArray[3][i] = true
                    }
                }
            }
        }
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used when rankStructure is PAIR_STRUCTURE and suitStructure is neither 4 nor 3. Codes 7, 6,
     * 4 and 3 take rows 0 to 3. Code 2 is split over rows 4 to 9 by the same pocket-pair and
     * two-pair tests as turnThreeSuitsPaired, shifted down three rows. Every other code is split
     * by kicker into rows 10 and 11.
     */
    private fun turnPaired(turnStructure: EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val readies = FiltersNames.TURN_PAIR_READY
        val draws = FiltersNames.TURN_PAIR_DRAW
        
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }
        
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
                
                when (handShowdownValue) {
                    2.toByte() -> {
                        val pairOfTableRank = turnStructure.getHighestRankFromGroup(2)
                        when {
                            // A pocket pair is settled before the two-pair tests. A pair above
                            // ranksArray[0] gives row 4, one strictly between the top two board
                            // ranks gives row 7, and any other pocket pair gives row 9.
                            EvalUtils.ALL_HANDS[i].card1.rank == EvalUtils.ALL_HANDS[i].card2.rank -> { // POCKET_PAIR
                                when {
                                    EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] -> // OVERPAIR
                                        readiesTmpArray[4][i] = true
                                    EvalUtils.ALL_HANDS[i].card1.rank < turnStructure.ranksArray[0] && // UNDERPAIR MID
                                    EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[1] ->
                                        readiesTmpArray[7][i] = true
                                    else -> readiesTmpArray[9][i] = true
                                }
                            } // END POCKET_PAIR
                            (handRank[1] > pairOfTableRank &&
                              handRank[2] > pairOfTableRank) -> // 2PAIRS_BOTTOM
                                readiesTmpArray[5][i] = true
                            // Both entries above pairOfTableRank have already taken row 5. Next,
                            // entry 1 equal to the top board rank gives row 6 when the board pair
                            // is not that rank. Then entry 1 or 2 equal to the second board rank
                            // gives row 8 when the board pair is not that rank, and row 9 takes
                            // the rest.
                            pairOfTableRank != turnStructure.ranksArray[0].toByte() && // 2PAIRS_TOP
                            handRank[1] == turnStructure.ranksArray[0].toByte() ->
                                readiesTmpArray[6][i] = true
                            pairOfTableRank != turnStructure.ranksArray[1].toByte() && // 2PAIRS_MID
                            (handRank[1] == turnStructure.ranksArray[1].toByte() ||
                              handRank[2] == turnStructure.ranksArray[1].toByte()) ->
                                readiesTmpArray[8][i] = true
                            else -> readiesTmpArray[9][i] = true
                        }
                    }
                    3.toByte() -> readiesTmpArray[3][i] = true
                    4.toByte() -> readiesTmpArray[2][i] = true
                    // Codes 5, 8 and 9 have no branch here, so like any other unlisted code they
                    // go to the kicker split.
                    6.toByte() -> readiesTmpArray[1][i] = true
                    7.toByte() -> readiesTmpArray[0][i] = true
                    else -> when (FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i])) {
                        // ACE_HIGH
                        12 -> readiesTmpArray[10][i] = true
                        // HIGH CARDS
                        else -> readiesTmpArray[11][i] = true
                    }
                }
                
                // Flush Draw 2-cards
                if (handShowdownValue < 5 && FiltersUtils.fdCheck(completeHand)) {
                    drawsTmpArray[0][i] = true
                }
                
                if (handShowdownValue < 4) {
                    // As in turnTrips, the outs count is not compared against the board alone. Row
                    // 3 needs two different hole ranks that are both above ranksArray[0].
                    val nOuts = FiltersUtils.getStraightOuts(completeHand)
                    when (nOuts) {
                        // OESD
                        2 -> drawsTmpArray[1][i] = true
                        // Gutshot
                        1 -> drawsTmpArray[2][i] = true
                    }
                    // OVER_2_HC
                    if (EvalUtils.ALL_HANDS[i].card1.rank != EvalUtils.ALL_HANDS[i].card2.rank && // both cards > highest
                        EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] &&
                        EvalUtils.ALL_HANDS[i].card2.rank > turnStructure.ranksArray[0]) {
                        drawsTmpArray[3][i] = true
                    }
                }
            }
        }
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
    
    /**
     * Used when no other dispatch test matched. Codes 4, 3 and 2 take rows 0 to 2, code 1 is split
     * over rows 3 to 7 by rank position, and every other code goes by kicker to rows 8 and 9. The
     * draw rows combine three checks: the flush-draw gate below code 5, the board-relative outs
     * rule of the suited builders, and the usual overcard check.
     */
    private fun turnNothing(
            turnStructure: EvalTableCardsStructure,
            cardsLeft: Long
    ): EvalFilterResult {
        val readies = FiltersNames.TURN_NOTHING_READY
        val draws = FiltersNames.TURN_NOTHING_DRAW
        
        val readiesTmpArray = Array(readies.size) { BooleanArray(1326) }
        val drawsTmpArray = Array(draws.size) { BooleanArray(1326) }
        
        Array(EvalUtils.ALL_HANDS.size) { it }.forEach { i ->
            if ((EvalUtils.ALL_HANDS[i].long.and(cardsLeft)) == EvalUtils.ALL_HANDS[i].long) {
                val completeHand = FiltersUtils.getAllCards(EvalUtils.ALL_HANDS[i], turnStructure.cards)
                val handRank = HandEval.rankToByteTable(HandEval.hand6Eval(EvalUtils.ALL_HANDS[i].long
                        .or(turnStructure.longValue)))
                val handShowdownValue = handRank[0]
                
                when (handShowdownValue) {
                    // Example with ranksArray [11, 6]: an entry 1 of 12 gives row 3, 11 gives row
                    // 4, 8 gives row 5, 6 gives row 6 and 4 gives row 7.
                    1.toByte() -> when {
                        // OVERPAIR
                        handRank[1] > turnStructure.ranksArray[0] -> readiesTmpArray[3][i] = true
                        // UNDERPAIR TOP
                        handRank[1] == turnStructure.ranksArray[0].toByte() -> readiesTmpArray[4][i] = true
                        // UNDERPAIR MID
                        handRank[1] < turnStructure.ranksArray[0] &&
                        handRank[1] > turnStructure.ranksArray[1] -> readiesTmpArray[5][i] = true
                        // UNDERPAIR LOW
                        handRank[1] == turnStructure.ranksArray[1].toByte() -> readiesTmpArray[6][i] = true
                        else -> readiesTmpArray[7][i] = true
                    }
                    2.toByte() -> readiesTmpArray[2][i] = true
                    3.toByte() -> readiesTmpArray[1][i] = true
                    4.toByte() -> readiesTmpArray[0][i] = true
                    else -> when {
                        // ACE_HIGH
                        FiltersUtils.getKicker(EvalUtils.ALL_HANDS[i]) == 12 -> readiesTmpArray[8][i] = true
                        // HIGH CARD
                        else -> readiesTmpArray[9][i] = true
                    }
                }
                // Flush Draw 2-cards
                if (handShowdownValue < 5 && FiltersUtils.fdCheck(completeHand)) {
                    drawsTmpArray[0][i] = true
                }
    
                if (handShowdownValue < 4) {
                    // Outs the board makes by itself are not the hand's draw.
                    val nOutsBefore = FiltersUtils.getStraightOuts(turnStructure.cards)
                    // Board 1 out and complete hand 2 outs sets row 1. Board 2 and complete hand 2
                    // sets neither row. Board 2 and complete hand 1 sets row 2.
                    val nOuts = FiltersUtils.getStraightOuts(completeHand)
                    // OESD
                    if (nOuts == 2 && nOutsBefore != 2) drawsTmpArray[1][i] = true
                    // Gutshot
                    else if (nOuts == 1 && nOutsBefore != 1) drawsTmpArray[2][i] = true
                    // OVER_2_HC
                    if (EvalUtils.ALL_HANDS[i].card1.rank != EvalUtils.ALL_HANDS[i].card2.rank && // both cards > highest
                        EvalUtils.ALL_HANDS[i].card1.rank > turnStructure.ranksArray[0] &&
                        EvalUtils.ALL_HANDS[i].card2.rank > turnStructure.ranksArray[0]) {
                        drawsTmpArray[3][i] = true
                    }
                }
            }
        }
    
        val readiesBsArr = readiesTmpArray.map { it.toBitSet() }.toTypedArray()
        val drawsBsArr = drawsTmpArray.map { it.toBitSet() }.toTypedArray()
        // numberOfTableCards is taken from the size of the board's card list, so it reports
        // however many cards turnStructure holds.
        return EvalFilterResult(
                readiesRanges = readiesBsArr,
                drawsRanges = drawsBsArr,
                readiesNames = readies,
                drawNames = draws,
                numberOfTableCards = turnStructure.cards.size
        )
    }
}
