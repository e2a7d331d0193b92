/*
 * Navigation entry that opens ShareFormActivity and puts no extras into its Intent.
 */
package eu.lordarix.holdemlabtwo.ui.shareform

import android.content.Intent
import pl.zenreno.navigation.ActivityEntry

class ShareFormActivityEntry : ActivityEntry {
    override val type = ShareFormActivity::class.java
    override fun putToIntent(): (Intent) -> Unit = {
    }
}
