package eu.lordarix.holdemlabtwo.model.ui_model.hits

import java.util.BitSet

// MODEL FOR UI
data class HitItemRange(
    override val name: String,
    val totalBitSet: BitSet,
    val percent: Float,
    val isSelected: Boolean,
    val comboParentString: String? = null,
    val isSelectedByAnother: Boolean = false,
    val isOwnHit: Boolean // else - opponent hit
) : HitItem
