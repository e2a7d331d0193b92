/*
 * Builds the 52 cards once, rank by rank with four suits each, and every unordered pair of them as
 * hands, both kept in shared companion lists.
 */
package com.example.calculationlib.utils

import com.example.calculationlib.model.EvalCard
import com.example.calculationlib.model.EvalHand

class EvalUtils {
    companion object{
        /**
         * ALL_CARDS must be declared before ALL_HANDS, because getAllHands reads it while the
         * companion initializes.
         */
        val ALL_CARDS = getAllCards()
        val ALL_HANDS = getAllHands()
        private fun getAllCards():ArrayList<EvalCard>{
            val cards: ArrayList<EvalCard> = ArrayList<EvalCard>()
            for (i in 0..12)
                for (j in 0..3) cards.add(EvalCard(i, j))
            return cards
        }

        private fun getAllHands(): ArrayList<EvalHand>{
            val hands: ArrayList<EvalHand> = ArrayList<EvalHand>()
            var index = 0
            for (i in 0..50)
                // Each j is greater than i, so every pair appears once, giving 52 × 51 / 2 = 1326
                // hands.
                for (j in i + 1..51) hands.add(index++, EvalHand(ALL_CARDS[i], ALL_CARDS[j]))
            return hands
        }
    }

    }
