/*
 * Keeps the pending result callbacks keyed by request code and delivers them from
 * ResultListenerBus. The subscription is made once, when the object is first used, and is never
 * disposed. Each event is handled on the main thread, and a callback is called at most once
 * because it is removed right after its event.
 */
package pl.zenreno.navigation

import android.content.Intent
import io.reactivex.android.schedulers.AndroidSchedulers

object NavigatorListeners {
    val activityListeners = mutableMapOf<Int, ((result: NavigatorActivity, resultCode: Int, data: Intent?) -> Unit)>()
    val fragmentListeners = mutableMapOf<Int, ((result: NavigatorFragment, resultCode: Int, data: Intent?) -> Unit)>()

    init {
        ResultListenerBus
            .observe()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                when (event) {
                    is ResultEvent.Activity -> {
                        // An event whose code has no listener, such as a request started
                        // elsewhere, does nothing.
                        activityListeners[event.requestId]?.invoke(event.activity, event.resultCode, event.intent)
                        activityListeners.remove(event.requestId)
                    }
                    is ResultEvent.Fragment -> {
                        fragmentListeners[event.requestId]?.invoke(event.fragment, event.resultCode, event.intent)
                        fragmentListeners.remove(event.requestId)
                    }
                }
            }
    }
}
