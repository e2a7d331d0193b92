/*
 * Names a target activity class and supplies a function that fills the start intent.
 */
package pl.zenreno.navigation

import android.content.Intent

interface ActivityEntry {
    val type: Class<out NavigatorActivity>
    fun putToIntent(): (Intent) -> Unit
}
