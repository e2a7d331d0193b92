/*
 * Pairs a SKU string with a flag recording whether it was bought.
 */
package eu.lordarix.holdemlabtwo.model.pro

data class SkuItem(
        val sku: String,
        val bought: Boolean
)
