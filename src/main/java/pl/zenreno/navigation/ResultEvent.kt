/*
 * Result of a started activity, tagged with the activity or fragment that received it so listeners
 * get that receiver.
 */
package pl.zenreno.navigation

import android.content.Intent

sealed class ResultEvent {

    data class Activity(
        val activity: NavigatorActivity,
        val requestId: Int,
        val resultCode: Int,
        val intent: Intent?
    ) : ResultEvent()

    data class Fragment(
        val fragment: NavigatorFragment,
        val requestId: Int,
        val resultCode: Int,
        val intent: Intent?
    ) : ResultEvent()
}
