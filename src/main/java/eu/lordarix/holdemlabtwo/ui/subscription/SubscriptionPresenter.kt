/*
 * Drives the subscription screen: it fetches price strings from ProManager for the view and runs a
 * purchase-then-acknowledge chain for the monthly, quarterly or annual product. Each purchase logs
 * an analytics event when it starts, succeeds or fails. Every subscription goes into one
 * CompositeDisposable that stop() clears, and results reach the view on the Android main thread.
 */
package eu.lordarix.holdemlabtwo.ui.subscription

import android.app.Activity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

class SubscriptionPresenter(
    val view: SubscriptionVP.View,
    private val proManager: ProManager
) : SubscriptionVP.Presenter {

    private val disposables = CompositeDisposable()

    override fun loadPrices() {
        proManager.getSubscriptions()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The result must hold at least three entries, ordered monthly, quarterly, annual,
                // matching the parameter order of setPrices.
                view.setPrices(it[0], it[1], it[2])
            }, {
                // Failures are only reported to Crashlytics, so the view gets no prices and no
                // error callback.
                FirebaseCrashlytics.getInstance().recordException(it)
            })
            .addTo(disposables)
    }

    override fun selectMonthly(activity: Activity) {
        view.activity.logFirebaseEvent("open_sub_monthly")
        // The activity passed in is used for the purchase flow, while events are logged through
        // view.activity. flatMap waits for the acknowledge Completable and then re-emits the same
        // purchase, so a failure in either step reaches the error branch.
        proManager.purchaseProduct(activity, "sub_monthly")
            .flatMap { purchase ->
                proManager.acknowledgePurchaseIfNeeded(purchase)
                    .andThen(Single.just(purchase))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Reached only after acknowledgement has completed.
                view.activity.logFirebaseEvent("sub_monthly_success")
                view.onSubscriptionBought()
            }, {
                view.activity.logFirebaseEvent("sub_monthly_fail")
            })
            .addTo(disposables)
    }

    override fun selectQuarterly(activity: Activity) {
        view.activity.logFirebaseEvent("open_sub_quarterly")
        proManager.purchaseProduct(activity, "sub_quarterly")
            .flatMap { purchase ->
                proManager.acknowledgePurchaseIfNeeded(purchase)
                    .andThen(Single.just(purchase))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.activity.logFirebaseEvent("sub_quarterly_success")
                view.onSubscriptionBought()
            }, {
                view.activity.logFirebaseEvent("sub_quarterly_fail")
            })
            .addTo(disposables)
    }

    override fun selectAnnually(activity: Activity) {
        view.activity.logFirebaseEvent("open_sub_annually")
        proManager.purchaseProduct(activity, "sub_annually")
            .flatMap { purchase ->
                proManager.acknowledgePurchaseIfNeeded(purchase)
                    .andThen(Single.just(purchase))
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.activity.logFirebaseEvent("sub_annually_success")
                view.onSubscriptionBought()
            }, {
                view.activity.logFirebaseEvent("sub_annually_fail")
            })
            .addTo(disposables)
    }

    override fun stop() {
        // clear() cancels pending work but leaves the container usable, so later calls can still
        // add subscriptions.
        disposables.clear()
    }
}
