/*
 * Null helpers: ifNull runs a side effect and passes the value on, and default swaps null for a
 * fallback.
 */
package eu.lordarix.holdemlabtwo.util.extensions

inline fun <reified T: Any?> T.ifNull(block: () -> Unit) : T {
    if(this == null) {
        block()
    }

    return this
}

fun <T: Any> T?.default(default: T) : T = if(this == null) default else this
