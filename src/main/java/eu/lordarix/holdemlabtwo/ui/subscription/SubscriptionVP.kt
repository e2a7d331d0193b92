/*
 * Contract between the subscription screen and its presenter.
 */
package eu.lordarix.holdemlabtwo.ui.subscription

import android.app.Activity

interface SubscriptionVP {

    interface View {
        val activity: Activity
        /**
         * Arguments are the formatted prices, in this fixed order.
         */
        fun setPrices(monthly: String, quarterly: String, annually: String)
        fun onSubscriptionBought()
    }

    interface Presenter {
        fun loadPrices()
        fun selectMonthly(activity: Activity)
        fun selectQuarterly(activity: Activity)
        fun selectAnnually(activity: Activity)
        fun stop()
    }
}
