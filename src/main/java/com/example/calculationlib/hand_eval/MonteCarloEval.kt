/*
 * Estimates each player's equity by random sampling. In each sample it deals one hand to every
 * range player from a bitmask deck, completes the board to five cards and scores every seven-card
 * hand with HandEval.hand7Eval. The best score is credited, and ties are split evenly. Per-hand
 * tallies for range players go into EquityMatrixHandEquity objects, and per-player totals go into
 * EvalRawEquity. A sample in which a drawn range hand clashes with cards already dealt is dropped
 * and left out of the sample count.
 */
package com.example.calculationlib.hand_eval

import com.example.calculationlib.model.EquityMatrixHandEquity
import com.example.calculationlib.model.EvalEquityEntry
import com.example.calculationlib.model.EvalEquityResult
import com.example.calculationlib.model.EvalPlayer
import com.example.calculationlib.model.EvalRawEquity

import java.util.Random

class MonteCarloEval {
    fun calculate(entry: EvalEquityEntry, sample: Long): EvalEquityResult {
        val random = Random()
        val numPlayers = entry.players.size

        // winningEquity adds 1 for each outright win plus 1/k for each k-way tie, ties holds only
        // the tie shares, and postFlopWins counts only outright wins.
        val winningEquity = DoubleArray(numPlayers, init = { 0.0 })
        val postFlopWins = LongArray(numPlayers, init = { 0 })
        val ties = DoubleArray(numPlayers, init = { 0.0 })

        var skipped = 0L

        // Holds the evalHands index drawn this sample for each range player; fixed players keep
        // -1, and their null evaluatedHands slot makes the later ?.get calls skip them.
        var runningPlayer = IntArray(numPlayers, init = { -1 })
        var currHands = LongArray(numPlayers, init = { 0L })

        // Players without a range use their first hand in every sample.
        entry.players.forEachIndexed { idx, player ->
            if (!player.hasRange) {
                currHands[idx] = player.evalHands[0]
            }
        }

        val evalTableCards = entry.evalTableCards.size
        // Each card is a one-bit Long, so OR-folding gives one mask per set; a card is still
        // available while its bit is set in deck.
        val evalTable = entry.evalTableCards.fold(0L) {prev, card -> prev or card}

        val left = entry.cardsLeft.fold(0L) {prev, card -> prev or card}

        // Per-hand tallies exist only for range players; fixed players get null.
        val evaluatedHands = Array(numPlayers) { idx ->
            when (entry.players[idx].hasRange) {
                true -> entry.players[idx].evalHands.map { hand ->
                    EquityMatrixHandEquity(hand)
                }.toTypedArray()
                else -> null
            }
        }

        val rangePlayers = entry.players.filter { it.hasRange }
        // Range players are dealt in this order, and the order is reshuffled every 1000 samples.
        var rIndexes = rangePlayers.map { entry.players.indexOf(it) }.shuffled()

        (1..sample).forEach { item ->
            if (item % 1000 == 0L) rIndexes = rIndexes.shuffled()
            var cancelHand = false
            var deck = left
            rIndexes.forEach { currPlayer ->
                var attempts = 0

                // A single draw per range player; a clash with cards already dealt cancels the sample
                while (true) {
                    attempts++
                    if (attempts > 1 || cancelHand) {
                        cancelHand = true
                    } else {
                        val num = random.nextInt(entry.players[currPlayer].evalHands.size)
                        currHands[currPlayer] = entry.players[currPlayer].evalHands[num]
                        runningPlayer[currPlayer] = num
                    }
                    // The hand fits when all its bits are still in deck; for example, hand 0b0110
                    // fits deck 0b1110 but not deck 0b1010.
                    if (cancelHand || (currHands[currPlayer] and deck) == currHands[currPlayer]) {
                        break
                    }
                }

                if (!cancelHand) {
                    // xor clears the hand's bits, which the subset check has just shown are set.
                    deck = deck xor currHands[currPlayer]
                }
            }

            if (!cancelHand) {
                // Counted only once every range player has been dealt, since a later clash
                // cancels the whole sample.
                rIndexes.forEach { evaluatedHands[it]!![runningPlayer[it]].incSample() }
                // Draws unused cards from cardsLeft by rejection until the board has five; with
                // three table cards, two are drawn.
                var currTableCards = evalTable
                for (i in evalTableCards until 5) {
                    var card = 0L
                    while (true) {
                        card = entry.cardsLeft[random.nextInt(entry.cardsLeft.size)]
                        if ((card and deck) == card) break
                    }
                    currTableCards = currTableCards or card
                    deck = deck xor card
                }

                var max = 0
                var maxId = 0
                var isTie = false
                // Bit mask of the players sharing the best hand
                var tiesString = 0

                (0 until numPlayers).forEach { id ->
                    val currSum = HandEval.hand7Eval(currHands[id] or  currTableCards)
                    // A strictly higher score resets the tie state; for example, scores 5, 7, 7, 6
                    // leave max 7 with tiesString 0b0110.
                    if (currSum > max) {
                        isTie = false
                        max = currSum
                        maxId = id
                    } else if (currSum == max) {
                        if (!isTie) {
                            tiesString = (1 shl maxId) or (1 shl id)
                            isTie = true
                        } else {
                            tiesString = tiesString or (1 shl id)
                        }
                    }
                }

                if (isTie) {
                    // Each tied player gets 1/size, so a three-way tie credits 1/3 to each.
                    val size = tiesString.countOneBits()
                    (0 until numPlayers).forEach { id ->
                        val elem = 1 shl id
                        if ((tiesString and elem) == elem) {
                            ties[id] = ties[id] + 1.0.div(size)
                            winningEquity[id] += 1.0.div(size)

                            evaluatedHands[id]?.get(runningPlayer[id])?.incEquity(1.0.div(size))
                        }
                    }
                } else {
                    postFlopWins[maxId]++
                    winningEquity[maxId]++

                    evaluatedHands[maxId]?.get(runningPlayer[maxId])?.incEquity()
                }
            } else {
                skipped++
            }
        }


        val winStats = arrayListOf<EvalRawEquity>()
        // sample - skipped is the number of samples actually scored, and each player's entry uses
        // this count.
        winningEquity.forEachIndexed { index, fl -> winStats.add(index, EvalRawEquity(fl, postFlopWins[index], ties[index], sample - skipped)) }

        return EvalEquityResult(
                winStats.toTypedArray(),
                evaluatedHands,
                entry.forCardId,
                false
        )

    }
}
