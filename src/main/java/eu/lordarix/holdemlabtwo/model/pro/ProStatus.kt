/*
 * Pro state: whether it is on, its type, and an expiration value that defaults to 0.
 */
package eu.lordarix.holdemlabtwo.model.pro

data class ProStatus(
        val isProOn: Boolean,
        val expirationDate: Long = 0,
        val type: Type
) {

    enum class Type {
        SUBSCRIPTION, ADVERTISMENT, NO_SUBSCRIPTION
    }
}
