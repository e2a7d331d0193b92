/*
 * Checks HandEval on hands written as text. cards turns text such as "As Kh" into the suit*16+rank
 * bit mask, and eval scores it through hand7Eval. The test walks a strongest-first list, checks
 * that equal hands score alike, and decodes a few scores with rankToByteTable.
 */
package com.example.calculationlib.hand_eval;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HandEvalTest {

    /** "As Kh" to the bit layout suit*16+rank that Card.encodeToEval builds. */
    private static long cards(String text) {
        long mask = 0;
        for (String c : text.split(" ")) {
            // Each card sets bit suit*16+rank, with suits s, h, c, d as 0 to 3, so As gives bit 12
            // and 2h gives bit 16.
            mask |= 1L << ("shcd".indexOf(c.charAt(1)) * 16 + "23456789TJQKA".indexOf(c.charAt(0)));
        }
        return mask;
    }

    private static int eval(String text) {
        return HandEval.INSTANCE.hand7Eval(cards(text));
    }

    @Test
    public void categoriesRankInPokerOrderWithTheWheelAsLowestStraight() {
        String[] strongestFirst = {
                "Ah Kh Qh Jh Th 2c 3d", // royal flush
                "9h 8h 7h 6h 5h Ac Ad", // straight flush
                "4s 4h 4c 4d Ks 2c 3d", // quads
                "3s 3h 3c 2d 2s Ac Kd", // full house
                "Ah Jh 9h 6h 2h Kc Qd", // flush
                "As Kh Qc Jd Ts 2c 3d", // straight
                "6s 5h 4c 3d 2s Kc Jd", // six-high straight
                "5s 4h 3c 2d As Kc Jd", // wheel
                "Qs Qh Qc 9d 7s 4c 2d", // trips
                "As Ah Ks Kh Qc Qd 2s", // two pair, aces and kings
                "As Ah Kc Qd Js 9c 7d", // pair
                "As Kh Qc Jd 9s 7c 5d", // high card
        };
        for (int i = 1; i < strongestFirst.length; i++) {
            // Each hand must score strictly above the next one, and the weaker hand's text is the
            // failure message.
            assertTrue(strongestFirst[i], eval(strongestFirst[i - 1]) > eval(strongestFirst[i]));
        }
        // A five-card high card still scores above zero, because 7 5 4 3 2 packs the ranks 5, 3,
        // 2, 1, 0 under category 0.
        assertTrue(eval("7s 5h 4c 3d 2s") > 0);
        assertTrue(eval("Ah Kh Qh Jh Th") == eval("As Ks Qs Js Ts"));

        assertArrayEquals(new byte[]{9, 12, 0}, HandEval.INSTANCE.rankToByteTable(eval(strongestFirst[0])));
        // Quad fours give main rank 2, and the king kicker gives rank 11.
        assertArrayEquals(new byte[]{7, 2, 11}, HandEval.INSTANCE.rankToByteTable(eval(strongestFirst[2])));
        assertArrayEquals(new byte[]{6, 1, 0}, HandEval.INSTANCE.rankToByteTable(eval(strongestFirst[3])));
        // The wheel reads as a straight whose high rank is 3, the five.
        assertArrayEquals(new byte[]{4, 3, 0}, HandEval.INSTANCE.rankToByteTable(eval(strongestFirst[7])));
        assertArrayEquals(new byte[]{2, 12, 11}, HandEval.INSTANCE.rankToByteTable(eval(strongestFirst[9])));
        assertArrayEquals(new byte[]{1, 12, 11},
                HandEval.INSTANCE.rankToByteTable(HandEval.INSTANCE.hand5Eval(cards("As Ah Kc 7d 2s"))));
    }
}
