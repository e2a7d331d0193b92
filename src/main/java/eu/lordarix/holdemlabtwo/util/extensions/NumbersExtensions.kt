/*
 * Number helpers: BigInteger factorial and conversions, percent strings, and Long multiples.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import java.math.BigInteger

fun Int.factorial(): BigInteger {
    // Any value below 0 yields -1; 0! is 1.
    if(this < 0) return BigInteger.valueOf(-1L)
    // For 0 the loop does not run, so the result stays 1. For 5 it gives 1·2·3·4·5 = 120.
    var f = 1.toBigInt()

    for (i in 1..this) f *= i.toBigInt()

    logd(this, "factorial from $this is $f")
    return f
}

fun Int.toBigInt(): BigInteger = BigInteger.valueOf(toLong())
fun Long.toBigInt(): BigInteger = BigInteger.valueOf(this)

/**
 * For example, 0.1234 gives "12.3%", or "12.34%" with two places. String.format uses the default
 * locale, so the decimal separator can be a comma.
 */
fun Double.toPercentString(withTwoDecimalPlaces: Boolean = false) = "${String.format("%." + (if(withTwoDecimalPlaces) 2 else 1) + "f", this * 100)}%"
fun Double.toPercentString(withDecimalPlaces: Int) = "${String.format("%."+withDecimalPlaces+"f", this * 100)}%"
fun Float.toPercentString(withTwoDecimalPlaces: Boolean = false) = "${String.format("%." + (if(withTwoDecimalPlaces) 2 else 1) + "f", this * 100)}%"
fun Float.toPercentString(withDecimalPlaces: Int) = "${String.format("%."+withDecimalPlaces+"f", this * 100)}%"

/**
 * The value becomes a Long before multiplying, so 3000.millions() gives 3_000_000_000 without Int
 * overflow.
 */
fun Int.millions() = this.toLong() * 1_000_000
fun Int.thousands() = this.toLong() * 1_000
