/*
 * Navigation entry that opens the shared-sessions screen and puts no extras into the intent.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions

import android.content.Intent

import pl.zenreno.navigation.ActivityEntry

class SharedSessionsActivityEntry : ActivityEntry {
    override val type = SharedSessionsActivity::class.java

    override fun putToIntent(): (Intent) -> Unit = {}
}
