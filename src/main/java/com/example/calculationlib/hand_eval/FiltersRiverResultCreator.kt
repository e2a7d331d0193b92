/*
 * Sorts every two-card hand that is still possible on a five-card river board into strength
 * buckets, with one set of buckets for each board texture. createFiltersResult reads the board's
 * straight, suit and rank structure and hands the work to one private method. Each method walks
 * EvalUtils.ALL_HANDS and skips any hand whose cards are not both in cardsLeft. It scores the
 * remaining hands as seven-card hands with HandEval and sets exactly one flag for each, at the
 * hand's ALL_HANDS index. The 1326-long BooleanArrays become BitSets inside an EvalFilterResult
 * that carries the matching FiltersNames list, so the buckets from one call line up index for
 * index. No state is kept between calls.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.extensions.toBitSet
import com.example.calculationlib.model.EvalFilterResult
import com.example.calculationlib.model.EvalTableCardsStructure
import com.example.calculationlib.model.FiltersNames
import com.example.calculationlib.utils.EvalUtils
import com.example.calculationlib.utils.FiltersUtils
import java.util.BitSet

// strength[0] is the hand category from rankToByteTable, higher is stronger; each filter keeps one flag per two-card hand (1326)
class FiltersRiverResultCreator {

    /**
     * The first matching branch wins, so the order decides the texture. Straight plus
     * suitStructure 5 is tested before either alone, and every suit test comes before any rank
     * test. For example, a board with suitStructure 5 and PAIR_STRUCTURE goes to riverFlush, never
     * to riverPaired.
     */
    fun createFiltersResult(riverStructure: EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        return when {
            (riverStructure.straightHigh > 0 && riverStructure.suitStructure == 5) -> riverStraightFlush(riverStructure, cardsLeft)
            riverStructure.straightHigh > 0 -> riverStraight(riverStructure,cardsLeft)
            riverStructure.suitStructure == 5 -> riverFlush(riverStructure,cardsLeft)
            (riverStructure.suitStructure == 4 && riverStructure.rankStructure == EvalTableCardsStructure.PAIR_STRUCTURE) -> riverFourSuitsWithPair(riverStructure,cardsLeft)
            riverStructure.suitStructure == 4 -> riverFourSuits(riverStructure,cardsLeft)
            riverStructure.rankStructure == EvalTableCardsStructure.QUAD_STRUCTURE -> riverQuad(riverStructure,cardsLeft)
            riverStructure.rankStructure == EvalTableCardsStructure.FULL_STRUCTURE -> riverFullHouse(riverStructure,cardsLeft)
            riverStructure.rankStructure == EvalTableCardsStructure.TRIPS_STRUCTURE -> riverTrips(riverStructure,cardsLeft)
            riverStructure.rankStructure == EvalTableCardsStructure.TWO_PAIRS_STRUCTURE -> riverTwoPairs(riverStructure,cardsLeft)
            riverStructure.rankStructure == EvalTableCardsStructure.PAIR_STRUCTURE -> riverPaired(riverStructure,cardsLeft)
            else -> riverNothing(riverStructure,cardsLeft)
        }
    }

    /**
     * Three buckets: category 9, a result whose strength[1] is above the board's straightHigh, and
     * everything else.
     */
    private fun riverStraightFlush(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_STRAIGHT_FLUSH.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                // The OR joins the hand's two-card mask with the board's mask into seven cards.
                // rankToByteTable splits the score so that strength[0] is the category and the
                // later bytes are the ranks compared below.
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when {
                    strength[0].toInt() == 9 -> {
                        bitSets[0][index]= true
                    }
                    strength[1] > riverStructure.straightHigh -> {
                        bitSets[1][index]= true
                    }
                    else -> {
                        bitSets[2][index]= true
                    }
                }
            }
        }
        // The second array and the label array are passed empty. The last argument is the board's
        // card count.
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_STRAIGHT_FLUSH, arrayOf(), riverStructure.cards.size)
    }
    /**
     * Six buckets: category 9, 8 and 5 first, and then the remaining hands split by how
     * strength[1] compares with the board's straightHigh.
     */
    private fun riverStraight(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_STRAIGHT.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed {index, hand->
            if (hand.long and cardsLeft == hand.long){
                FiltersUtils.getAllCards(hand, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(hand.long or riverStructure.longValue))
                when {
                    // Category checks come before the rank checks, so a hand that makes category
                    // 9, 8 or 5 never reaches the straightHigh comparisons.
                    strength[0].toInt() == 9 -> {
                        bitSets[0][index]= true
                    }
                    strength[0].toInt() == 8 -> {
                        bitSets[1][index]= true
                    }
                    strength[0].toInt() == 5 -> {
                        bitSets[2][index]= true
                    }
                    // Worked case: with straightHigh 7, a strength[1] of 9 lands here, and any
                    // strength[1] of 12 lands here too, whatever straightHigh is.
                    strength[1] == (riverStructure.straightHigh + 2).toByte() || strength[1].toInt() == 12 -> {
                        bitSets[3][index]= true
                    }
                    // lower nut straight scenario without A
                    strength[1] == (riverStructure.straightHigh + 1).toByte() && strength[1].toInt() != 12 -> {
                        // With straightHigh 7, a strength[1] of 8 lands here; 12 was already taken
                        // by the branch above.
                        bitSets[4][index] = true
                    }
                    else -> {
                        // Every other hand lands here, including those whose strength[1] is not
                        // above straightHigh.
                        bitSets[5][index]= true
                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_STRAIGHT, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Seven buckets: category 9 and 8, then the rest ranked by the hand's own card in the board's
     * dominantSuit.
     */
    private fun riverFlush(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets: Array<BooleanArray> = Array(FiltersNames.RIVER_5INSUIT.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when {
                    strength[0].toInt() == 9 -> {
                        bitSets[0][index]= true
                    }
                    strength[0].toInt() == 8 -> {
                        bitSets[1][index]= true
                    }
                    else -> {
                        // getNutsFDCards reads only ranksSuits, and its first three entries set
                        // the top three buckets in order.
                        val nutsCards = FiltersUtils.getNutsFDCards(riverStructure.ranksSuits)
                        // The kicker is taken from the hand in dominantSuit. The when below
                        // matches it by equality against nutsCards[0], [1] and [2] in that order.
                        val kicker = FiltersUtils.getSuitsKicker(it, riverStructure.dominantSuit)
                        when (kicker) {
                            nutsCards[0] -> bitSets[2][index]= true
                            nutsCards[1] -> bitSets[3][index]= true
                            nutsCards[2] -> bitSets[4][index]= true
                            else -> {
                                // A kicker that matches none of the three nut cards is split by
                                // ranksArray[4]: above it goes to bucket 5, equal or below goes to
                                // bucket 6.
                                if (kicker > riverStructure.ranksArray[4]){
                                    bitSets[5][index]= true
                                }else{
                                    bitSets[6][index]= true
                                }
                            }
                        }
                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_5INSUIT, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Sixteen buckets (0 to 15). The bucket order does not follow the category order: category 6
     * goes to 3, category 4 to 8 and category 3 to 9. Category 5 is split by the suited kicker,
     * and category 2 by where the pair sits against the board.
     */
    private fun riverFourSuitsWithPair(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_4INSUITSPAIRED.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when(strength[0].toInt()){
                    9 -> bitSets[0][index]= true
                    8 -> bitSets[1][index]= true
                    7 -> bitSets[2][index]= true
                    5 -> {
                        // The same nut-card matching as in riverFlush: nutsCards[0], [1] and [2]
                        // go to buckets 4, 5 and 6, and any other kicker goes to 7.
                        val nutsCards = FiltersUtils.getNutsFDCards(riverStructure.ranksSuits)
                        val kicker = FiltersUtils.getSuitsKicker(it, riverStructure.dominantSuit)
                        when (kicker) {
                            nutsCards[0] -> bitSets[4][index]= true
                            nutsCards[1] -> bitSets[5][index]= true
                            nutsCards[2] -> bitSets[6][index]= true
                            else -> {
                                bitSets[7][index]= true
                            }
                        }
                    }
                    6 -> bitSets[3][index]= true
                    3 -> bitSets[9][index]= true
                    4 -> bitSets[8][index]= true
                    2 -> {
                        // Rank of the board's paired group, used to tell a pair made with the hand
                        // from the board's own pair.
                        val highestRank = riverStructure.getHighestRankFromGroup(2)
                        when {
                            // A pocket pair above ranksArray[0] goes to 10, and one strictly
                            // between ranksArray[0] and ranksArray[1] goes to 12. Equal or lower
                            // ranks fall to 14.
                            it.card1.rank == it.card2.rank -> {
                                when{
                                    (it.card1.rank > riverStructure.ranksArray[0])-> bitSets[10][index]= true
                                    (it.card1.rank < riverStructure.ranksArray[0]) && (it.card1.rank > riverStructure.ranksArray[1])-> bitSets[12][index]= true
                                    else -> bitSets[14][index]= true
                                }
                            }
                            (highestRank != riverStructure.ranksArray[0].toByte()) && strength[1] == (riverStructure.ranksArray[0]).toByte() -> {
                                // This branch needs the board pair to differ from ranksArray[0]
                                // and the hand's top pair rank (strength[1]) to equal
                                // ranksArray[0].
                                bitSets[11][index]= true
                            }
                            (highestRank != riverStructure.ranksArray[1].toByte()) && (strength[1] == (riverStructure.ranksArray[1]).toByte() || strength[2] == (riverStructure.ranksArray[1]).toByte()) -> {
                                // Reached when the board pair is not ranksArray[1] and either
                                // strength[1] or strength[2] equals ranksArray[1].
                                bitSets[13][index]= true
                            }
                            else -> {
                                bitSets[14][index]= true
                            }
                        }

                    }
                    else ->{ bitSets[15][index]= true}
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_4INSUITSPAIRED, arrayOf(), riverStructure.cards.size)
    }


    /**
     * Fifteen buckets. Categories 9, 8, 5, 4, 3 and 2 each have their own branch, category 1 is
     * split by strength[1] against the board, and every category without a branch, including 0,
     * goes to bucket 14.
     */
    private fun riverFourSuits(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_4INSUITS.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when(strength[0].toInt()){
                    9 -> bitSets[0][index]= true
                    8 -> bitSets[1][index]= true
                    5 -> {
                        // The first three entries of nutsFDSuit are compared by equality with the
                        // hand's card in dominantSuit, giving buckets 2, 3 and 4. Any other value
                        // goes to 5.
                        val nutsFDSuit = FiltersUtils.getNutsFDCards(riverStructure.ranksSuits)
                        val kicker = FiltersUtils.getSuitsKicker(it, riverStructure.dominantSuit)
                        when (kicker) {
                            nutsFDSuit[0] -> bitSets[2][index]= true
                            nutsFDSuit[1] -> bitSets[3][index]= true
                            nutsFDSuit[2] -> bitSets[4][index]= true
                            else -> {
                                bitSets[5][index]= true
                            }
                        }
                    }
                    4 -> bitSets[6][index]= true
                    3 -> bitSets[7][index]= true
                    2 -> bitSets[8][index]= true
                    // Worked case with ranksArray[0]=10 and ranksArray[1]=7: strength[1] of 11
                    // goes to 9, 10 to 10, 8 to 11, 7 to 12 and 5 to 13.
                    1 -> {
                        when{
                            strength[1] > riverStructure.ranksArray[0] -> bitSets[9][index]= true
                            strength[1] == riverStructure.ranksArray[0].toByte() -> bitSets[10][index]= true
                            (strength[1] < riverStructure.ranksArray[0]) && (strength[1] > riverStructure.ranksArray[1]) -> bitSets[11][index]= true
                            strength[1] == (riverStructure.ranksArray[1]).toByte() -> bitSets[12][index]= true
                            else -> bitSets[13][index]= true
                        }
                    }
                    else ->{ bitSets[14][index]= true}
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_4INSUITS, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Three buckets chosen only by strength[2]: 12 goes to 0, 11 goes to 1, and anything else goes
     * to 2. The category byte is never read.
     */
    private fun riverQuad(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_QUAD.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed {index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when {
                    strength[2].toInt() == 12 -> {
                        bitSets[0][index]= true
                    }
                    strength[2].toInt() == 11 -> {
                        bitSets[1][index]= true
                    }
                    else -> {
                        bitSets[2][index]= true
                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_QUAD, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Category 7 goes to bucket 0. Every other hand is split by its ranks against the board's
     * trips rank and ranksArray.
     */
    private fun riverFullHouse(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets: Array<BooleanArray> = Array(FiltersNames.RIVER_FULLHOUSE.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when {
                    strength[0].toInt() == 7 -> {
                        bitSets[0][index]= true
                    }
                    else -> {
                        // This is the rank of the board's three-card group. A strength[1] above it
                        // means the hand's trips outrank the board's, which gives bucket 1.
                        val highestRank = riverStructure.getHighestRankFromGroup(3)
                        when {
                            strength[1] > highestRank-> bitSets[1][index]= true
                            // Next the hand is placed by strength[2]: above ranksArray[0] goes to
                            // 2, strictly between ranksArray[0] and ranksArray[1] goes to 3, and
                            // otherwise to 4.
                            strength[2] > riverStructure.ranksArray[0]-> bitSets[2][index]= true
                            (strength[2] < riverStructure.ranksArray[0]) && (strength[2] > riverStructure.ranksArray[1])-> bitSets[3][index]= true
                            else-> bitSets[4][index]= true
                        }
                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_FULLHOUSE, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Fourteen buckets. Categories 9, 8, 7, 5 and 4 map directly, category 6 is split five ways,
     * and every other category is split by FiltersUtils.getKicker.
     */
    private fun riverTrips(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_THREE.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when(strength[0].toInt()){
                    9 -> bitSets[0][index]= true
                    8 -> bitSets[1][index]= true
                    7 -> bitSets[2][index]= true
                    6 -> {
                        // Category 6 is checked first against the board's trips rank. If
                        // strength[1] is not above it, strength[2] is placed against ranksArray[0]
                        // and ranksArray[1], with separate buckets for an exact match to either.
                        val highestRank = riverStructure.getHighestRankFromGroup(3)
                        when{
                            strength[1] > highestRank -> bitSets[3][index]= true
                            strength[2] > (riverStructure.ranksArray[0]) -> bitSets[4][index]= true
                            strength[2] == riverStructure.ranksArray[0].toByte() -> bitSets[5][index]= true
                            (strength[2] < riverStructure.ranksArray[0]) && (strength[2] > riverStructure.ranksArray[1]) -> bitSets[6][index]= true
                            strength[2] == riverStructure.ranksArray[1].toByte() -> bitSets[7][index]= true
                            else -> bitSets[8][index]= true
                        }
                    }
                    5 -> bitSets[9][index]= true
                    4 -> bitSets[10][index]= true
                    else ->{
                        when {
                            // Remaining hands are split by the hand's kicker: 12 goes to bucket
                            // 11, 11 goes to bucket 12, and anything else goes to bucket 13.
                            FiltersUtils.getKicker(it) == 12 -> {
                                bitSets[11][index]= true
                            }
                            FiltersUtils.getKicker(it) == 11 -> {
                                bitSets[12][index]= true
                            }
                            else ->{ bitSets[13][index]= true}
                        }

                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_THREE, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Fourteen buckets. Category 6 is split by which rank strength[1] matches, and every category
     * without its own branch is split by the pair made beyond the board's top pair.
     */
    private fun riverTwoPairs(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_2PAIRS.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when(strength[0].toInt()){
                    9 -> bitSets[0][index]= true
                    8 -> bitSets[1][index]= true
                    7 -> bitSets[2][index]= true
                    6 -> {
                        // Rank of the board's single unpaired card. A strength[1] equal to it goes
                        // to bucket 3, equal to highestPairs[0] goes to bucket 4, and otherwise to
                        // bucket 5.
                        val flopRank = riverStructure.getHighestRankFromGroup(1)
                        val highestPairs = riverStructure.getRanksFromGroup(2)
                        when {
                            strength[1] == flopRank -> bitSets[3][index]= true
                            strength[1] == highestPairs[0] -> bitSets[4][index]= true
                            else -> bitSets[5][index]= true
                        }
                    }
                    5 -> bitSets[6][index]= true
                    4 -> bitSets[7][index]= true
                    else ->{
                        riverStructure.getHighestRankFromGroup(1)
                        val highestPairs = riverStructure.getRanksFromGroup(2)
                        // Picks the first of strength[1] and strength[2] that differs from
                        // highestPairs[0], or 0 if both match it. Example: with highestPairs[0]=9
                        // and strength [2, 9, 11], the result is 11.
                        val strengthPairRank: Byte = when{
                            strength[1] != highestPairs[0]-> strength[1]
                            strength[2] != highestPairs[0] -> strength[2]
                            else -> 0
                        }
                        when {
                            // Against the board: above ranksArray[0] goes to 8 and equal to it
                            // goes to 9. Strictly between ranksArray[0] and ranksArray[1] goes to
                            // 10, and above highestPairs[1] goes to 11.
                            strengthPairRank > riverStructure.ranksArray[0] -> bitSets[8][index]= true
                            strengthPairRank == riverStructure.ranksArray[0].toByte() -> bitSets[9][index]= true
                            (strengthPairRank < riverStructure.ranksArray[0]) && (strengthPairRank > riverStructure.ranksArray[1]) -> bitSets[10][index]= true
                            strengthPairRank > highestPairs[1] -> bitSets[11][index]= true

                            else -> {
                                // When none of those hold, only the kicker separates the hands: 12
                                // goes to bucket 12 and anything else to bucket 13.
                                val kicker = FiltersUtils.getKicker(it)
                                when {
                                    kicker == 12 -> {
                                        bitSets[12][index]= true
                                    }
                                    else ->{ bitSets[13][index]= true}
                                }
                            }
                        }
                    }

                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_2PAIRS, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Fourteen buckets. Categories 9 down to 3 map to buckets 0 to 6, category 2 is split five
     * ways, and every other category is split by kicker.
     */
    private fun riverPaired(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_PAIR.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long){
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when(strength[0].toInt()){
                    9 -> bitSets[0][index]= true
                    8 -> bitSets[1][index]= true
                    7 -> bitSets[2][index]= true
                    6 -> bitSets[3][index]= true
                    5 -> bitSets[4][index]= true
                    4 -> bitSets[5][index]= true
                    3 -> bitSets[6][index]= true
                    2 -> {
                        val highestRank = riverStructure.getHighestRankFromGroup(2)
                        // Chooses the pair rank that is not the board's own pair. Example: with a
                        // board pair of 5 and strength [2, 9, 5], strength[2] equals 5, so
                        // strength[1]=9 is used.
                        val strengthPairRank = if(highestRank != strength[2]) strength[2] else strength[1]
                        when{
                            // This first branch tests strength[1] itself, and the branches after
                            // it test strengthPairRank. A strength[1] above ranksArray[0] goes to
                            // 7 even before the pair rank is checked.
                            strength[1] > riverStructure.ranksArray[0]-> bitSets[7][index]= true
                            strengthPairRank == riverStructure.ranksArray[0].toByte()-> bitSets[8][index]= true
                            (strengthPairRank < riverStructure.ranksArray[0]) && (strengthPairRank > riverStructure.ranksArray[1])-> bitSets[9][index]= true
                            // A pair rank above ranksArray[3] but not covered above goes to 10.
                            // Anything lower goes to 11.
                            strengthPairRank > riverStructure.ranksArray[3]-> bitSets[10][index]= true
                            else -> bitSets[11][index]= true
                        }
                    }
                    else ->{
                        when {
                            // Kicker 12 goes to bucket 12, and any other kicker to 13.
                            FiltersUtils.getKicker(it) == 12 -> {
                                bitSets[12][index]= true
                            }
                            else ->{ bitSets[13][index]= true}
                        }
                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_PAIR, arrayOf(), riverStructure.cards.size)
    }

    /**
     * Thirteen buckets. Categories 9, 8, 5, 4, 3 and 2 map to buckets 0 to 5, category 1 is split
     * five ways by strength[1], and every category without a branch, including 0, is split by
     * kicker.
     */
    private fun riverNothing(riverStructure:  EvalTableCardsStructure, cardsLeft: Long): EvalFilterResult {
        val bitSets = Array(FiltersNames.RIVER_NOTHING.size){ BooleanArray(1326) }
        EvalUtils.ALL_HANDS.forEachIndexed { index, it->
            if (it.long and cardsLeft == it.long) {
                FiltersUtils.getAllCards(it, riverStructure.cards)
                val strength = HandEval.rankToByteTable(HandEval.hand7Eval(it.long or riverStructure.longValue))
                when (strength[0].toInt()) {
                    9 -> bitSets[0][index] = true
                    8 -> bitSets[1][index] = true
                    5 -> bitSets[2][index] = true
                    4 -> bitSets[3][index] = true
                    3 -> bitSets[4][index] = true
                    2 -> bitSets[5][index] = true
                    1 -> {
                        when {
                            // Same split as in riverFourSuits: above ranksArray[0] goes to 6 and
                            // equal to it goes to 7. Strictly between ranksArray[0] and
                            // ranksArray[1] goes to 8, equal to ranksArray[1] goes to 9, and lower
                            // goes to 10.
                            strength[1] > riverStructure.ranksArray[0] -> bitSets[6][index]= true
                            strength[1] == riverStructure.ranksArray[0].toByte() -> bitSets[7][index]= true
                            (strength[1] < riverStructure.ranksArray[0]) && (strength[1] > riverStructure.ranksArray[1])-> bitSets[8][index]= true
                            strength[1] == riverStructure.ranksArray[1].toByte() -> bitSets[9][index]= true
                            else -> bitSets[10][index] = true
                        }
                    }
                    else -> {
                        when {
                            // Hands with no branch of their own go to bucket 11 when getKicker
                            // returns 12, and to bucket 12 otherwise.
                            FiltersUtils.getKicker(it) == 12 -> {
                                bitSets[11][index] = true
                            }
                            else -> {
                                bitSets[12][index] = true
                            }
                        }
                    }
                }
            }
        }
        return EvalFilterResult(Array(bitSets.size){bitSets[it].toBitSet()}, Array(0){ BitSet() }, FiltersNames.RIVER_NOTHING, arrayOf(), riverStructure.cards.size)
    }

}
