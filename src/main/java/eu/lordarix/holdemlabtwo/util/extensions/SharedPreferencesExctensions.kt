/*
 * Reads a string preference and returns the default instead of null.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.content.SharedPreferences

fun SharedPreferences.getStringNotNull(key: String, default: String = ""): String =
    getString(key, default) ?: default
