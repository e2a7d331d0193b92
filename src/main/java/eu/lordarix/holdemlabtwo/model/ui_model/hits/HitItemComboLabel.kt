/*
 * HitItem that holds only its name, so equality compares names.
 */
package eu.lordarix.holdemlabtwo.model.ui_model.hits

data class HitItemComboLabel (
    override val name: String
) : HitItem
