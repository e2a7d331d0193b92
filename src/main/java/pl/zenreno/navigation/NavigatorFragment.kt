/*
 * Fragment counterpart of NavigatorActivity: its callbacks go into the separate fragmentListeners
 * map, and its results travel as ResultEvent.Fragment, carrying the fragment that received them.
 */
package pl.zenreno.navigation

import android.content.Intent
import androidx.fragment.app.Fragment

abstract class NavigatorFragment : Fragment() {

    fun navigate(
        activityEntry: ActivityEntry,
        modifyIntent: ((Intent) -> Unit)? = null,
        onResult: ((NavigatorFragment, Int, Intent?) -> Unit)? = null
    ) {
        // The intent is built from the host activity, so this needs the fragment to be attached.
        val intent = Intent(getActivity(), activityEntry.type)
        activityEntry.putToIntent().invoke(intent)
        modifyIntent?.invoke(intent)

        if (onResult != null) {
            // Request codes come from the same counter as activity requests, so they do not repeat
            // across the two maps.
            val requestCode = RequestIdCreator.create()
            NavigatorListeners.fragmentListeners[requestCode] = onResult
            startActivityForResult(intent, requestCode)
        } else {
            startActivity(intent)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        ResultListenerBus.emitEvent(
            ResultEvent.Fragment(
                this,
                requestId = requestCode,
                resultCode = resultCode,
                intent = intent
            )
        )
        super.onActivityResult(requestCode, resultCode, intent)
    }
}
