/*
 * Adds small Android helpers for unit conversion, user messages and parcelable extras. The
 * parcelable readers pick the typed framework call on API 33 and up and the older untyped call
 * below that.
 */
package com.example.calculationlib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar

fun Context.dimen(resId: Int): Int = resources.getDimension(resId).toInt()

/**
 * Converts pixels to dp by dividing by the screen density, so 300 px at density 3.0 gives 100.0.
 */
fun Context.px2dip(px: Int): Float {
    val scale = resources.displayMetrics.density
    return px / scale
}

/**
 * Multiplies by the density and truncates toward zero, so 5 dp at density 1.5 gives 7 px.
 */
fun Context.dip(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * This is null when the activity has no view with the content id.
 */
val Activity.contentView: View?
    get() = findViewById(android.R.id.content)

/**
 * Returns the content view after showing a short snackbar on it. If the view is null, no snackbar
 * is shown and null is returned.
 */
fun Activity.snack(message: String) = contentView?.also { Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show() }

fun Activity.snack(messageRes: Int) = contentView?.also { Snackbar.make(it, messageRes, Snackbar.LENGTH_SHORT).show() }

fun Context.toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(this, message, duration).show()

fun Context.toast(resId: Int, duration: Int = Toast.LENGTH_SHORT) = Toast.makeText(this, getString(resId), duration).show()

/**
 * Below API 33 the untyped result is cast with as?, so a value of another type comes back as null.
 */
inline fun <reified T: Parcelable> Intent.parcelable(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelableExtra(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelableExtra(key) as? T


inline fun <reified T: Parcelable> Bundle.parcelable(key: String): T? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelable(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelable(key) as? T

/**
 * On the older path the list is returned without any element type check.
 */
inline fun <reified T : Parcelable> Bundle.parcelableArrayList(key: String): ArrayList<T>? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelableArrayList(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelableArrayList(key)

inline fun <reified T : Parcelable> Intent.parcelableArrayList(key: String): ArrayList<T>? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        getParcelableArrayListExtra(key, T::class.java)
    else
        @Suppress("DEPRECATION") getParcelableArrayListExtra(key)

/**
 * Returns the larger value, so 3 getGreater 7 gives 7. Equal values return the argument.
 */
infix fun Int.getGreater(anotherInt: Int): Int = if (this>anotherInt) this else anotherInt
