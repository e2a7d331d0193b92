package com.example.calculationlib.hand_eval

/**
 * Evaluates 5, 6 or 7 cards given as one Long, bit suit*16+rank per card (rank 0 = deuce,
 * 12 = ace), as Card.encodeToEval and EvalCard.long build it.
 *
 * The value is category shl 20, then up to five ranks of four bits each, most significant
 * first, so a stronger hand always gives a higher value and equal hands give equal values.
 * Categories: 0 high card, 1 pair, 2 two pair, 3 trips, 4 straight, 5 flush, 6 full house,
 * 7 quads, 8 straight flush, 9 royal flush.
 */
object HandEval {

    const val HIGH_CARD = 0
    const val PAIR = 1
    const val TWO_PAIR = 2
    const val TRIPS = 3
    const val STRAIGHT = 4
    const val FLUSH = 5
    const val FULL_HOUSE = 6
    const val QUADS = 7
    const val STRAIGHT_FLUSH = 8
    const val ROYAL_FLUSH = 9

    fun hand5Eval(cards: Long): Int = handEval(cards)

    fun hand6Eval(cards: Long): Int = handEval(cards)

    fun hand7Eval(cards: Long): Int = handEval(cards)

    /**
     * [category, main rank, second rank]: two pair gives the high and low pair, full house the
     * trips and the pair, quads the quad rank and the kicker, a straight its high card.
     */
    fun rankToByteTable(rank: Int): ByteArray = byteArrayOf(
        (rank ushr 20).toByte(),
        (rank ushr 16 and 0xF).toByte(),
        (rank ushr 12 and 0xF).toByte()
    )

    private fun handEval(cards: Long): Int {
        val suits = IntArray(4) { (cards ushr (it shl 4)).toInt() and 0x1FFF }
        val ranks = suits[0] or suits[1] or suits[2] or suits[3]
        val flush = suits.firstOrNull { Integer.bitCount(it) >= 5 }
        if (flush != null) {
            val high = straightHigh(flush)
            if (high == 12) return value(ROYAL_FLUSH, 12)
            if (high >= 0) return value(STRAIGHT_FLUSH, high)
        }
        // Ranks ordered by how many cards hold them, then by rank, e.g. K K 9 9 A 5 2 gives
        // K, 9, A, 5, 2 with counts 2, 2, 1, 1, 1.
        val ordered = IntArray(7)
        val counts = IntArray(7)
        var size = 0
        for (count in 4 downTo 1) {
            for (r in 12 downTo 0) {
                var c = 0
                for (suit in suits) c += suit ushr r and 1
                if (c == count) {
                    ordered[size] = r
                    counts[size++] = count
                }
            }
        }
        return when {
            counts[0] == 4 -> value(QUADS, ordered[0], highestExcept(ranks, ordered[0]))
            counts[0] == 3 && counts[1] >= 2 -> value(FULL_HOUSE, ordered[0], ordered[1])
            flush != null -> value(FLUSH, *topRanks(flush, 5))
            straightHigh(ranks) >= 0 -> value(STRAIGHT, straightHigh(ranks))
            counts[0] == 3 -> value(TRIPS, ordered[0], ordered[1], ordered[2])
            counts[0] == 2 && counts[1] == 2 ->
                value(TWO_PAIR, ordered[0], ordered[1], highestExcept(ranks, ordered[0], ordered[1]))
            counts[0] == 2 -> value(PAIR, ordered[0], ordered[1], ordered[2], ordered[3])
            else -> value(HIGH_CARD, *topRanks(ranks, 5))
        }
    }

    private fun value(category: Int, vararg ranks: Int): Int {
        var result = category
        for (i in 0 until 5) result = result shl 4 or (ranks.getOrNull(i) ?: 0)
        return result
    }

    /**
     * High rank of the best straight in a 13-bit rank mask, 3 for the wheel, -1 for none.
     */
    private fun straightHigh(ranks: Int): Int {
        // Bit 0 is the ace played low, bit r+1 is rank r.
        val extended = ranks shl 1 or (ranks ushr 12 and 1)
        val runs = extended and (extended ushr 1) and (extended ushr 2) and (extended ushr 3) and (extended ushr 4)
        return if (runs == 0) -1 else 31 - Integer.numberOfLeadingZeros(runs) + 3
    }

    private fun topRanks(ranks: Int, number: Int): IntArray {
        val result = IntArray(number)
        var size = 0
        for (r in 12 downTo 0) if (size < number && ranks ushr r and 1 == 1) result[size++] = r
        return result
    }

    private fun highestExcept(ranks: Int, vararg except: Int): Int {
        for (r in 12 downTo 0) if (ranks ushr r and 1 == 1 && r !in except) return r
        return 0
    }
}
