/*
 * Logging helpers that tag each Android log message with the simple class name of the receiver
 * object; the top-level overloads take that tag object as an argument.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.util.Log

inline fun Any.logd(string: String) { Log.d(javaClass.simpleName, string) }
inline fun Any.logw(string: String) { Log.w(javaClass.simpleName, string) }
inline fun Any.loge(string: String, error: Throwable? = null) { Log.e(javaClass.simpleName, string, error) }
/**
 * JvmName is needed because the extension versions compile to the same static signature, with the
 * receiver as the first parameter.
 */
@JvmName("logdWithTag") inline fun logd(tag: Any, string: String) = tag.logd(string)
@JvmName("logeWithTag") inline fun loge(tag: Any, string: String, error: Throwable? = null) = tag.loge(string, error)
inline fun Any.logaa(string: String) { Log.d(javaClass.simpleName, "aaaaa: $string") }
