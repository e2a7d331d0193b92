/*
 * Groups four HitItem lists: readies, draws, combos and own entries.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.hits

data class SelectedHitItems(
    val readies: List<HitItem>,
    val draws: List<HitItem>,
    val combos: List<HitItem>,
    val own: List<HitItem>
)
