/*
 * Holds the inputs of one equity evaluation: players with their hands as Long values, the table
 * cards, the remaining cards, an optional card id and a starting card id. equals and hashCode are
 * written by hand so that entries with the same array contents match, and so that each player's
 * hands may come in any order.
 */
package com.example.calculationlib.model

data class EvalEquityEntry(
    val players: Array<EvalPlayer>,
    val evalTableCards: Array<Long>,
    val cardsLeft: Array<Long>,
    val forCardId: Int? = null,
    val startingCurrentCardId: Int = 0
) {
    /**
     * Players are matched by position, and only their hand lists are compared, so players that
     * differ only in hasRange count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is EvalEquityEntry)
            return false
        if (players.size != other.players.size)
            return false
        // Each player's hands must match regardless of their order
        players.indices.forEach {
            if (players[it].evalHands.size != other.players[it].evalHands.size)
                return false
            other.players[it].evalHands.forEach { hand ->
                if (!players[it].evalHands.contains(hand))
                    return false
            }
        }
        if (!evalTableCards.contentEquals(other.evalTableCards))
            return false
        if (!cardsLeft.contentEquals(other.cardsLeft))
            return false
        if (forCardId != other.forCardId)
            return false
        return startingCurrentCardId == other.startingCurrentCardId
    }

    override fun hashCode(): Int {
        // Like equals: each player's hands in any order, player order counted.
        var result = players.map { it.evalHands.toSet() }.hashCode()
        result = 31 * result + evalTableCards.contentHashCode()
        result = 31 * result + cardsLeft.contentHashCode()
        result = 31 * result + (forCardId ?: 0)
        result = 31 * result + startingCurrentCardId
        return result
    }
}
