/*
 * Helpers for poker hand filters that work on cards and per-rank count arrays. They cover
 * flush-draw suit counts, kickers, straight detection and straight outs. checkStraight is also
 * used to precompute table-card straights.
 */
package com.example.calculationlib.utils

import com.example.calculationlib.model.EvalCard
import com.example.calculationlib.model.EvalHand

class FiltersUtils {
    companion object{
        fun getAllCards(hand: EvalHand, cards: Array<EvalCard>): Array<EvalCard>{
            // Appends the two hand cards after the table cards in a new array.
            return cards + arrayOf(hand.card1, hand.card2)
        }

        fun getKicker(hand: EvalHand):Int = hand.card1.rank getGreater hand.card2.rank

        /**
         * Returns true only when some suit has exactly four cards, so five of one suit does not
         * count.
         */
        fun fdCheck(cards: Array<EvalCard>): Boolean {
            val array = ByteArray(4)
            for (card in cards) array[card.suit]++
            for (i in 0..3) if (array[i].toInt() == 4) return true
            return false
        }

        /**
         * Returns the first suit, in index order, that holds exactly three cards, or -1 when none
         * does.
         */
        fun backdoorFDCheck(cards: Array<EvalCard>): Byte{
            val array = ByteArray(4)
            for (card in cards) array[card.suit]++
            for (i in 0..3) if (array[i].toInt() == 3) return i.toByte()
            return -1
        }

        /**
         * Walks ranks from 12 downward and stores each rank with a zero count into the next of
         * three slots. The loop stops once the third slot holds a rank of 2 or more.
         */
        fun getNutsFDCards(ranks: ByteArray): IntArray {
            val cards = IntArray(3)
            var i = 12
            var index = 0
            do {
                if (ranks[i] == 0.toByte()) cards[index++] = i
                i--
            } while (cards[2] < 2)
            return cards
        }

        /**
         * Returns the higher rank among the hand cards of the dominant suit, or 0 if neither
         * matches.
         */
        fun getSuitsKicker(hand: EvalHand, dominantSuit: Int): Int {
            var result = 0
            if (hand.card1.suit == dominantSuit) result = hand.card1.rank
            if (hand.card2.suit == dominantSuit) {
                if (hand.card2.rank > result) result = hand.card2.rank
            }
            return result
        }

        // Returns the high rank of a straight (the ace may also play low), or 0 if there is none.
        fun checkStraight(cards: Array<EvalCard>): Int {
            val length = cards.size
            val sr = ByteArray(13)
            for (card in cards) sr[card.rank]++
            var count = 0
            var result = 0
            var found = false
            var i = 12
            // Counts runs of present ranks from high to low. Result takes the top of each new run
            // until a run reaches five, which sets found and freezes it. For ranks 8 through 4,
            // result is 8.
            while (i >= 0) {
                if (sr[i] > 0) {
                    count++
                    if (count == 1 && !found) result = i
                    else if (count >= 5) found = true
                } else count = 0
                i--
            }
            // After the loop, count is the run ending at rank 0, and an ace adds one more card to
            // it. For an ace with ranks 3, 2, 1 and 0, the result is 3.
            return if (found || (sr[12] > 0 && count + 1 >= 5)) result else 0
        }

        fun getStraightOuts(cards: Array<EvalCard>): Int{
            var count = 0
            // Adds one card of each rank in suit 0 and counts the ranks that produce a straight.
            // If the cards already make a straight, all 13 count.
            for (i in 0..12) if (checkStraight(cards+ EvalCard(i, 0)) > 0) count++
            return count
        }
    }
}
