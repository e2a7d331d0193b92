/*
 * Holds shared integer codes for selection statuses and street ids, plus the total hand count
 * 1326.
 */
package eu.lordarix.holdemlabtwo.statics

class Constants {

    companion object {

        //statuses
        val NOT_SELECTED = 0;
        val PARTIAL_SELECTED = 1;
        val SELECTED = 2;
        val DISABLED = 3;

        val ALL_HANDS_SIZE: Int = 1326;

        //street ids
        val STREET_ID_PREFLOP = 0;
        val STREET_ID_FLOP = 1;
        val STREET_ID_TURN = 2;
        val STREET_ID_RIVER = 3;



    }

}
