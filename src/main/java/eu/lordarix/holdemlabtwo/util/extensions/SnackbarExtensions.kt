/*
 * Shows snackbars in app colors. Snack builds the bar, runs the caller's block, which is where
 * action is meant to be called, recolors the bar and then shows it.
 */
package eu.lordarix.holdemlabtwo.util.extensions

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import eu.lordarix.holdemlabtwo.R

fun View.snack(messageRes: Int, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    val message = resources.getString(messageRes)
    snack(message, length, f)
}

fun View.snack(message: String, length: Int = Snackbar.LENGTH_LONG, f: Snackbar.() -> Unit) {
    val snack = Snackbar.make(this, message, length)
    // The block runs before recoloring, so the primary background and white text replace any
    // colors it set on the view.
    snack.f()

    snack.view
        .setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))

    snack.view
        .findViewById<TextView>(R.id.snackbar_text)
        ?.setTextColor(ContextCompat.getColor(context, R.color.white))
    snack.show()
}

fun Snackbar.action(actionRes: Int, color: Int? = null, listener: (View) -> Unit): Snackbar {
    val action = view.resources.getString(actionRes)
    return action(action, color, listener)
}

fun Snackbar.action(action: String, color: Int? = null, listener: (View) -> Unit): Snackbar {
    setAction(action) { listener(it) }
    // With a null color the action keeps the theme's text color.
    color?.let { setActionTextColor(color) }
    return this
}
