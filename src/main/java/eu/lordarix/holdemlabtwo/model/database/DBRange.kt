/*
 * Range record that keeps the stored range text and its hand count, and derives a share and a
 * parsed Range from them on demand.
 */
package eu.lordarix.holdemlabtwo.model.database

import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.statics.Constants

data class DBRange (override val id: Int,
                    override val name: String,
                    override val parent: Int,
                    override val isPredefined: Boolean,
                    val rangeString: String,
                    val handsNumber: Int) : DBItem {
    /**
     * Converting the divisor to Float forces float division, so the result is a fraction of all
     * hands, not scaled to 100; it is declared in the body, so it is left out of equals and copy.
     */
    val percent by lazy {handsNumber/Constants.ALL_HANDS_SIZE.toFloat()}
    /**
     * Parses rangeString only on the first access and reuses that parsed object afterwards.
     */
    val range by lazy { Range(rangeString) }
}
