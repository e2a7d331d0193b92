/*
 * Models a 13 by 13 grid of hand cells flattened as row times 13 plus column, with count 6 on the
 * diagonal, 4 above it and 12 below it. Per-cell tables give counts and order numbers. Index
 * arrays name groups of cells, and the list arrays gather groups so callers can loop over them.
 * One cell may belong to several groups.
 */
package eu.lordarix.holdemlabtwo.statics

class StaticHandsGroups {

    companion object {

        /**
         * Indexed by cell. The sum of all entries is 13×6 + 78×4 + 78×12 = 1326, which matches
         * Constants.ALL_HANDS_SIZE.
         */
        val HANDS_COUNT = intArrayOf(
                6,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  12,  6,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  12,  12,  6,  4,  4,  4,  4,  4,  4,  4,  4,  4,  4,  12,  12,  12,  6,  4,  4,  4,  4,  4,  4,  4,  4,  4,  12,  12,  12,  12,  6,  4,  4,  4,  4,  4,  4,  4,  4,  12,  12,  12,  12,  12,  6,  4,  4,  4,  4,  4,  4,  4,  12,  12,  12,  12,  12,  12,  6,  4,  4,  4,  4,  4,  4,  12,  12,  12,  12,  12,  12,  12,  6,  4,  4,  4,  4,  4,  12,  12,  12,  12,  12,  12,  12,  12,  6,  4,  4,  4,  4,  12,  12,  12,  12,  12,  12,  12,  12,  12,  6,  4,  4,  4,  12,  12,  12,  12,  12,  12,  12,  12,  12,  12,  6,  4,  4,  12,  12,  12,  12,  12,  12,  12,  12,  12,  12,  12,  6,  4,  12,  12,  12,  12,  12,  12,  12,  12,  12,  12,  12,  12,  6
        );
        /**
         * Gives one number per cell, in the range 1 to 169. Cell 0 maps to 1.
         */
        val HANDS_ORDER = intArrayOf(
                1,  6,  8,  10,  13,  21,  26,  29,  34,  32,  39,  44,  47,  9,  2,  11,  15,  16,  27,  40,  42,  48,  55,  61,  68,  75,  14,  19,  3,  17,  20,  31,  45,  56,  63,  70,  77,  87,  91,  18,  25,  28,  4,  24,  36,  49,  64,  79,  88,  92,  101,  108,  23,  30,  35,  41,  5,  38,  50,  65,  82,  99,  106,  112,  117,  37,  46,  53,  57,  59,  7,  54,  67,  86,  102,  121,  126,  131,  43,  62,  73,  76,  78,  83,  12,  69,  85,  104,  120,  136,  140,  51,  71,  90,  95,  96,  105,  103,  22,  84,  98,  115,  132,  149,  60,  80,  100,  119,  123,  124,  122,  116,  33,  94,  111,  129,  144,  58,  89,  110,  128,  141,  142,  139,  137,  133,  52,  109,  125,  138,  66,  97,  118,  135,  147,  156,  154,  153,  150,  145,  72,  130,  146,  74,  107,  127,  143,  151,  158,  163,  162,  159,  157,  160,  93,  152,  81,  114,  134,  148,  155,  161,  165,  166,  167,  164,  168,  169,  113
        );

        /**
         * Covers rows 0 to 4 crossed with columns 0 to 4, a 25-cell corner that includes diagonal
         * cells 0, 14, 28, 42 and 56.
         */
        val GROUP_BROADWAYS = intArrayOf(
                0,1,2,3,4,
                13,14,15,16,17,
                26,27,28,29,30,
                39,40,41,42,43,
                52,53,54,55,56
        )

        /**
         * Holds all of row 0 plus column 0 below it (13, 26 … 156), 25 cells in total, with cell 0
         * listed once.
         */
        val GROUP_ACES = intArrayOf(
                0,1,2,3,4,5,6,7,8,9,10,11,12,
                13,26,39,52,65,78,91,104,117,130,143,156
        )

        /**
         * Diagonal cells, stepping by 14 from 0 to 168.
         */
        val GROUP_PAIRS = intArrayOf(
                0,14,28,42,56,70,84,98,112,126,140,154,168
        )

        /**
         * Cells at row r, column r+1 for rows 2 to 11, so cells 1 and 15 are left out. Each cell
         * also sits in a suited row group, for example 29 is in GROUP_QUEENS_S.
         */
        val GROUP_SC = intArrayOf(
                29,43,57,71,85,99,113,127,141,155
        )

        /**
         * The same pattern just below the diagonal: row r+1, column r, from 41 (row 3, column 2)
         * to 167.
         */
        val GROUP_OSC = intArrayOf(
                41,55,69,83,97,111,125,139,153,167
        )

        /**
         * Each suited row group covers row r from column r+1 to 12, so it holds 12 minus r cells.
         * The twelve groups, through THREES_S, cover the 78 cells above the diagonal exactly once.
         */
        val GROUP_ACES_S = intArrayOf(
                1,2,3,4,5,6,7,8,9,10,11,12
        )

        val GROUP_KINGS_S = intArrayOf(
                15,16,17,18,19,20,21,22,23,24,25
        )

        val GROUP_QUEENS_S = intArrayOf(
                29,30,31,32,33,34,35,36,37,38
        )

        val GROUP_JACKS_S = intArrayOf(
                43,44,45,46,47,48,49,50,51
        )

        val GROUP_TENS_S = intArrayOf(
                57,58,59,60,61,62,63,64
        )

        val GROUP_NINES_S = intArrayOf(
                71,72,73,74,75,76,77
        )

        val GROUP_EIGHTS_S = intArrayOf(
                85,86,87,88,89,90
        )

        val GROUP_SEVENS_S = intArrayOf(
                99,100,101,102,103
        )

        val GROUP_SIXES_S = intArrayOf(
                113,114,115,116
        )

        val GROUP_FIVES_S = intArrayOf(
                127,128,129
        )

        val GROUP_FOURS_S = intArrayOf(
                141,142
        )

        val THREES_S = intArrayOf(
                155
        )


        /**
         * Each offsuit group covers column c from row c+1 to 12; for example, column 1 gives 27 to
         * 157 in steps of 13. The twelve groups, through THREES_O, cover the 78 cells below the
         * diagonal exactly once.
         */
        val GROUP_ACES_O = intArrayOf(
                13,26,39,52,65,78,91,104,117,130,143,156
        )

        val GROUP_KINGS_O = intArrayOf(
                27,40,53,66,79,92,105,118,131,144,157
        )

        val GROUP_QUEENS_O = intArrayOf(
                41,54,67,80,93,106,119,132,145,158
        )

        val GROUP_JACKS_O = intArrayOf(
                55,68,81,94,107,120,133,146,159
        )

        val GROUP_TENS_O = intArrayOf(
                69,82,95,108,121,134,147,160
        )

        val GROUP_NINES_O = intArrayOf(
                83,96,109,122,135,148,161,
        )

        val GROUP_EIGHTS_O = intArrayOf(
                97,110,123,136,149,162
        )

        val GROUP_SEVENS_O = intArrayOf(
                111,124,137,150,163
        )

        val GROUP_SIXES_O = intArrayOf(
                125,138,151,164
        )

        val GROUP_FIVES_O = intArrayOf(
                139,152,165
        )

        val GROUP_FOURS_O = intArrayOf(
                153,166
        )

        val THREES_O = intArrayOf(
                167
        )

        val GROUPS = arrayOf(
                GROUP_ACES_S,
                GROUP_KINGS_S,
                GROUP_QUEENS_S,
                GROUP_JACKS_S,
                GROUP_TENS_S,
                GROUP_NINES_S,
                GROUP_EIGHTS_S,
                GROUP_SEVENS_S,
                GROUP_SIXES_S,
                GROUP_FIVES_S,
                GROUP_FOURS_S,
                GROUP_ACES_O,
                GROUP_KINGS_O,
                GROUP_QUEENS_O,
                GROUP_JACKS_O,
                GROUP_TENS_O,
                GROUP_NINES_O,
                GROUP_EIGHTS_O,
                GROUP_SEVENS_O,
                GROUP_SIXES_O,
                GROUP_FIVES_O,
                GROUP_FOURS_O,
                GROUP_SC,
                GROUP_OSC,
                GROUP_PAIRS
        );

        /**
         * Offsuit groups in column order 0 to 11, so each list index equals the column its group
         * covers.
         */
        val GROUPS_OFFSUITED = arrayOf(GROUP_ACES_O,
            GROUP_KINGS_O,
            GROUP_QUEENS_O,
            GROUP_JACKS_O,
            GROUP_TENS_O,
            GROUP_NINES_O,
            GROUP_EIGHTS_O,
            GROUP_SEVENS_O,
            GROUP_SIXES_O,
            GROUP_FIVES_O,
            GROUP_FOURS_O,
            THREES_O
        );

        /**
         * Suited groups in row order 0 to 11, so each list index equals the row its group covers.
         */
        val GROUPS_SUITED = arrayOf(GROUP_ACES_S,
            GROUP_KINGS_S,
            GROUP_QUEENS_S,
            GROUP_JACKS_S,
            GROUP_TENS_S,
            GROUP_NINES_S,
            GROUP_EIGHTS_S,
            GROUP_SEVENS_S,
            GROUP_SIXES_S,
            GROUP_FIVES_S,
            GROUP_FOURS_S,
            THREES_S
        );

    }

}
