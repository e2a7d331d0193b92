package eu.lordarix.holdemlabtwo.model.database

import eu.lordarix.holdemlabtwo.model.poker.Range

data class DBRange (override val id: Int,
                    override val name: String,
                    override val parent: Int,
                    override val isPredefined: Boolean,
                    val rangeString: String,
                    val handsNumber: Int) : DBItem {
    /**
     * This is the share of all 1326 two-card hands (52 choose 2). For example, 663 hands gives
     * 0.5.
     */
    val percent by lazy {handsNumber/1326f}
    val range by lazy { Range(rangeString) }
}
