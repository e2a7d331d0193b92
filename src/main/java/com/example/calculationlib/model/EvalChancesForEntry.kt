/*
 * Holds one player's hands with the board and remaining cards. equals and hashCode ignore playerId
 * and the order of the hands, so entries that differ only in those are equal.
 */
package com.example.calculationlib.model

data class EvalChancesForEntry(
    val player: EvalPlayer,
    val tableCards: Array<Long>,
    val cardsLeft: Array<Long>,
    val playerId: Int
) {
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is EvalChancesForEntry) return false
        if (this.player.evalHands.size != other.player.evalHands.size) return false
        // Equal sizes plus every other hand being found in this entry's hands stand in for set
        // equality.
        other.player.evalHands.forEach { if (!this.player.evalHands.contains(it)) return false }

        // Board and remaining cards must match element by element, in the same order.
        if (!tableCards.contentEquals(other.tableCards)) return false
        if (!cardsLeft.contentEquals(other.cardsLeft)) return false

        return true
    }

    override fun hashCode(): Int {
        // Like equals: the hands in any order; playerId is not compared.
        var result = player.evalHands.toSet().hashCode()
        result = 31 * result + tableCards.contentHashCode()
        result = 31 * result + cardsLeft.contentHashCode()
        return result
    }
}
