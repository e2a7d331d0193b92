/*
 * Details section describing a range by hand count, percent and street id, with a pro flag and
 * edit and preview callbacks.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.details

data class RangeSection(
    val handsNumber: Int,
    val percent: Float,
    val streetId: Int,
    val isPro: Boolean,
    val onEditRange: () -> Unit,
    val onPreviewRange: () -> Unit
) : DetailsSection
