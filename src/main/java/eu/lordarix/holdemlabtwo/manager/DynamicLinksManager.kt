/*
 * Wraps Firebase Dynamic Links in RxJava Singles to share and join sessions. createLink builds a
 * short link whose target URL carries the session id as a query parameter. sendInvitation hands
 * that link to a plain-text ACTION_SEND intent. checkLinkAndGetSessionId reads the id back from an
 * incoming intent.
 */
package eu.lordarix.holdemlabtwo.manager

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import eu.lordarix.holdemlabtwo.util.Nullable
import eu.lordarix.holdemlabtwo.util.extensions.loge
import io.reactivex.Single

class DynamicLinksManager {

    /**
     * Emits the short link as a string, or errors with the Firebase failure. For example, session
     * id abc gives the long link URL?sessionid=abc before shortening.
     */
    fun createLink(sessionId: String): Single<String> = Single.create { emitter ->
        FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("$URL?$PARAMETER_SESSION_ID=$sessionId"))
            .setDynamicLinkDomain(DYNAMIC_LINK_DOMAIN)
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder()
                    .build()
            )
            .buildShortDynamicLink()
            .addOnSuccessListener { emitter.onSuccess("${it.shortLink}") }
            .addOnFailureListener { emitter.onError(it) }
    }

    fun sendInvitation(activity: Activity, link: String) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, link)
        }
        // Any result comes back to the activity's onActivityResult under REQUEST_SEND_INVITATION.
        activity.startActivityForResult(intent, REQUEST_SEND_INVITATION)
    }

    /**
     * Never emits an error: no link, no sessionid parameter or a Firebase failure all yield an
     * empty Nullable, so callers only need to test the wrapped value.
     */
    fun checkLinkAndGetSessionId(intent: Intent): Single<Nullable<String>> = Single.create { emitter ->
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(
                OnSuccessListener<PendingDynamicLinkData?> { pendingDynamicLinkData ->
                    val sessionId = pendingDynamicLinkData?.link?.getQueryParameter(PARAMETER_SESSION_ID)
                    // The two checks test opposite conditions, so exactly one onSuccess call runs.
                    if (sessionId == null) emitter.onSuccess(Nullable(null))
                    if (sessionId != null) emitter.onSuccess(Nullable(sessionId))
                })
            .addOnFailureListener { e ->
                loge("Error while getting dynamic link", e)
                // The failure is logged and reported to Crashlytics, then turned into an empty
                // result.
                FirebaseCrashlytics.getInstance().recordException(e)
                emitter.onSuccess(Nullable(null))
            }
    }

    companion object {
        const val REQUEST_SEND_INVITATION = 4643
        const val URL = "http://cardshare.example/share"
        const val DYNAMIC_LINK_DOMAIN = "cardlinks.example"
        /**
         * The same query key is written by createLink and read by checkLinkAndGetSessionId, so
         * both must keep using this constant.
         */
        const val PARAMETER_SESSION_ID = "sessionid"

    }
}
