/*
 * Starts activities from an ActivityEntry and routes their results to one-shot callbacks. A
 * callback is stored in NavigatorListeners under a fresh request code. onActivityResult puts the
 * result on ResultListenerBus, and NavigatorListeners looks the code up and calls the callback on
 * the main thread after onActivityResult has returned.
 */
package pl.zenreno.navigation

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

abstract class NavigatorActivity : AppCompatActivity() {


    fun navigate(
        activityEntry: ActivityEntry,
        modifyIntent: ((Intent) -> Unit)? = null,
        onResult: ((NavigatorActivity, Int, Intent?) -> Unit)? = null
    ) {
        val intent = Intent(this, activityEntry.type)
        activityEntry.putToIntent().invoke(intent)
        // Applied after the entry's own extras, so modifyIntent can overwrite them.
        modifyIntent?.invoke(intent)

        if (onResult != null) {
            val requestCode = RequestIdCreator.create()
            // Registering here also touches NavigatorListeners, which creates its bus subscription
            // before any result can arrive.
            NavigatorListeners.activityListeners[requestCode] = onResult
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        ResultListenerBus.emitEvent(
            ResultEvent.Activity(
                activity = this,
                requestId = requestCode,
                resultCode = resultCode,
                intent = intent
            )
        )
        super.onActivityResult(requestCode, resultCode, intent)
    }

}

/**
 * Same as [NavigatorActivity.navigate] with a result callback that takes only the result code and
 * the data.
 */
fun NavigatorActivity.navigate(activityEntry: ActivityEntry, onResult: (resultCode: Int, data: Intent?) -> Unit) =
    navigate(activityEntry, null) { _, resultCode, data -> onResult(resultCode, data) }
