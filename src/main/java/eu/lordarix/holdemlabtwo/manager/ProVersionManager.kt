/*
 * Tracks whether the user has pro access by combining a status saved through PreferencesManager
 * with Play Billing subscription queries and with time grants from rewarded ads. Each path that
 * changes the status saves it and then pushes it through a BehaviorSubject, which callers read
 * through observeProStatus. Billing work is wrapped in RxJava Singles and Completables, and each
 * operation opens its own BillingClient connection. Subscription checks run on the io scheduler
 * and are held in a CompositeDisposable that close clears. A rewarded ad is loaded unless the
 * saved status is an active subscription. Watching an ad or taking the free trial extends a
 * time-limited ADVERTISMENT status.
 */
package eu.lordarix.holdemlabtwo.manager

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.model.pro.ProStatus
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.logd
import eu.lordarix.holdemlabtwo.util.extensions.loge
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import org.joda.time.DateTime

class ProVersionManager(val activity: Activity): ProManager {
    private val prefsManager = PreferencesManager(activity)
    /**
     * The subject is seeded with the saved status, so a new subscriber gets a value at once, even
     * before any billing query finishes.
     */
    private val proStatusPublisher: BehaviorSubject<ProStatus> =
        BehaviorSubject.createDefault(prefsManager.getProStatus())
    /**
     * Holds the last status read or granted, and serves as the base when an ad reward or trial
     * extends the expiration time. The init block overwrites this starting value from prefs.
     */
    private var currentProStatus = ProStatus(false, 0, ProStatus.Type.NO_SUBSCRIPTION)

    private val disposeBag = CompositeDisposable()

    /**
     * Stays null until a load succeeds, and is reset to null when a load fails. showAd relies on
     * this to decide whether it can show an ad.
     */
    private var rewardedAd: RewardedAd? = null

    init {
        // Prefs are read first so that currentProStatus holds the saved status. The subscription
        // check below is asynchronous, so the ad decision on the next lines uses the saved status,
        // not the fresh query result.
        checkProStatusFromPrefsAndEmitToPublisher()
        checkProStatusFromSubscription()
        // Ads load in every case except a status that is both pro and of type SUBSCRIPTION. An
        // active ADVERTISMENT grant still loads ads, so the user can extend it.
        if(!currentProStatus.isProOn || currentProStatus.type != ProStatus.Type.SUBSCRIPTION) {
            initializeAds()
        }
    }

    private fun initializeAds() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            activity,
            ADMOB_REWARDED_AD_ID,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(errorCode: LoadAdError) {
                    super.onAdFailedToLoad(errorCode)
                    logd("onAdFailedToLoad ${errorCode.message}")
                    rewardedAd = null
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    super.onAdLoaded(ad)
                    logd("onAdLoaded")
                    rewardedAd = ad
                }
            }
        )
    }

    /**
     * Refreshing from prefs before returning means the subject replays the current saved status to
     * the new subscriber. observeOn makes observers receive values on an io thread.
     */
    override fun observeProStatus(): Observable<ProStatus> {
        checkProStatusFromPrefsAndEmitToPublisher()

        return proStatusPublisher
            .observeOn(Schedulers.io())
    }

    override fun checkSubscriptions() {
        checkProStatusFromSubscription()
    }


    override fun checkProStatus() {
        checkProStatusFromPrefsAndEmitToPublisher()
        checkProStatusFromSubscription()
    }

    /**
     * Queries the three subscription SKUs and returns their formatted price strings sorted by
     * priceAmountMicros, lowest first. For example, a monthly price of 2,990,000 micros comes
     * before an annual price of 19,990,000 micros. The list carries no SKU ids, so callers can
     * only rely on its price order.
     */
    override fun getSubscriptions(): Single<List<String>> = startBillingConnection()
        .flatMap { billingClient ->
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(listOf(SUBSCRIPTION_MONTHLY, SUBSCRIPTION_QUARTERLY, SUBSCRIPTION_ANNUALLY))
                .setType(BillingClient.SkuType.SUBS)
                .build()

            Single.create { emitter ->
                billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                    if (emitter.isDisposed) return@querySkuDetailsAsync

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        val sortedSkus = skuDetailsList.sortedBy { it.priceAmountMicros }
                        emitter.onSuccess(sortedSkus.map { it.price }.toList())
                    } else {
                        emitter.onError(Throwable("Error fetching SKU details"))
                    }
                }
            }
        }

    /**
     * Builds a new client on every call. When no listener is passed, a no-op listener is used,
     * because only purchaseProduct needs purchase updates. The Single succeeds with the connected
     * client once setup reports OK, and fails otherwise.
     */
    private fun startBillingConnection(purchasesUpdatedListener: PurchasesUpdatedListener? = null): Single<BillingClient> = Single.create { emitter ->
        val billingClient = BillingClient.newBuilder(activity)
            .setListener(purchasesUpdatedListener ?: PurchasesUpdatedListener { _, _ ->  })
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    if (emitter.isDisposed) return

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(billingClient)
                    } else {
                        emitter.onError(Throwable("Billing setup failed"))
                    }
                }

                override fun onBillingServiceDisconnected() {
                    loge("onBillingServiceDisconnected")
                }
            }
        )
    }


    /**
     * Fetches the purchases, acknowledges every purchased one in parallel through merge, and then
     * passes the original list on. A failed acknowledgement fails the whole chain and leads to the
     * error branch. An empty list makes merge complete at once.
     */
    private fun checkProStatusFromSubscription() {
        getPurchases()
            .flatMap { purchases ->
                Completable
                    .merge(purchases.map { acknowledgePurchaseIfNeeded(it) })
                    .andThen(Single.just(purchases))
            }
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Any purchased subscription gives pro of type SUBSCRIPTION. Otherwise the status
                // becomes NO_SUBSCRIPTION, and a saved ADVERTISMENT status also differs by type,
                // so it is replaced here when no subscription is found.
                val hasPurchased = it.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                val newProStatus = if (hasPurchased) {
                    ProStatus(true, type = ProStatus.Type.SUBSCRIPTION)
                } else {
                    ProStatus(false, type = ProStatus.Type.NO_SUBSCRIPTION)
                }

                // The status is saved and emitted only when its type changes, so repeated checks
                // with the same result cause no new emission.
                if (prefsManager.getProStatus().type != newProStatus.type) {
                    prefsManager.saveProStatus(newProStatus)
                    checkProStatusFromPrefsAndEmitToPublisher()
                }
            }, {
                activity.logFirebaseEvent("cannot_get_purchases")
                loge("Cannot get purchases: ${it.message}")
                // On failure, observers still receive the saved status, so they are not left
                // without a value.
                checkProStatusFromPrefsAndEmitToPublisher()
            })
            .addTo(disposeBag)
    }

    private fun getPurchases(): Single<List<Purchase>> = startBillingConnection()
        .flatMap { billingClient ->
            val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()

            Single.create { emitter ->
                billingClient.queryPurchasesAsync(queryPurchasesParams) { billingResult, purchasesList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // Passes on the purchases of type SUBS returned by the query. Any response
                        // code other than OK becomes an error.
                        emitter.onSuccess(purchasesList)
                    } else {
                        emitter.onError(Throwable("Error fetching purchases"))
                    }
                }
            }
        }

    /**
     * Keeps currentProStatus and the subject in step with prefs. Saved status is the single source
     * of what gets emitted here.
     */
    private fun checkProStatusFromPrefsAndEmitToPublisher() {
        val prefsProStatus = prefsManager.getProStatus()

        currentProStatus = prefsProStatus

        proStatusPublisher.onNext(prefsProStatus)
    }

    /**
     * Chain of steps: connect, query details for the selected SKU, launch the billing flow, then
     * receive the outcome in this client's own purchases listener, which completes the Single. The
     * pro status is saved and emitted as soon as a purchased item arrives. Acknowledgement is not
     * done here and is left to acknowledgePurchaseIfNeeded.
     */
    override fun purchaseProduct(activity: Activity, selectedSku: String): Single<Purchase> = Single.create { emitter ->
        val billingClient = BillingClient.newBuilder(activity)
            .setListener(
                PurchasesUpdatedListener { billingResult, purchases ->
                    if (emitter.isDisposed) return@PurchasesUpdatedListener

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                        // Only the first item in the PURCHASED state counts. A purchase still
                        // pending, which enablePendingPurchases allows, ends in the error branch.
                        val purchased = purchases.find { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                        if (purchased != null) {
                            val newProStatus = ProStatus(true, type = ProStatus.Type.SUBSCRIPTION)
                            prefsManager.saveProStatus(newProStatus)

                            proStatusPublisher.onNext(newProStatus)
                            emitter.onSuccess(purchased)
                        } else {
                            emitter.onError(Throwable("Error purchasing product"))
                        }
                    } else {
                        emitter.onError(Throwable("Error purchasing product"))
                    }
                }
            )
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    if (emitter.isDisposed) return

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val params = SkuDetailsParams.newBuilder()
                            .setSkusList(listOf(selectedSku))
                            .setType(BillingClient.SkuType.SUBS)
                            .build()

                        billingClient.querySkuDetailsAsync(params) { result, detailsList ->
                            if (emitter.isDisposed) return@querySkuDetailsAsync

                            if (result.responseCode == BillingClient.BillingResponseCode.OK && detailsList != null) {
                                // Matches by SKU id instead of taking the first entry of the
                                // result list.
                                val skuDetails = detailsList.find { it.sku == selectedSku }

                                if (skuDetails != null) {
                                    val billingFlowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build()

                                    // The return value of launchBillingFlow is not examined. The
                                    // Single completes only when the listener above receives the
                                    // result.
                                    billingClient.launchBillingFlow(activity, billingFlowParams)
                                } else {
                                    emitter.onError(Throwable("Selected SKU not found"))
                                }
                            } else {
                                emitter.onError(Throwable("Error fetching SKU details"))
                            }
                        }
                    } else {
                        emitter.onError(Throwable("Billing setup failed"))
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // Handle disconnection here if needed
                }
            }
        )
    }

    /**
     * Only purchases in the PURCHASED state go to the billing service. Any other state completes
     * at once without a connection.
     */
    override fun acknowledgePurchaseIfNeeded(purchase: Purchase): Completable {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            return startBillingConnection()
                .flatMapCompletable { billingClient ->
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()

                    Completable.create { emitter ->
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                            if (emitter.isDisposed) return@acknowledgePurchase

                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                emitter.onComplete()
                            } else {
                                emitter.onError(Throwable("Error acknowledging purchase"))
                            }
                        }
                    }
                }
        } else {
            return Completable.complete()
        }
    }

    /**
     * Grants FREE_TRIAL_MINUTES, counted from the current expiration if it is still in the future,
     * otherwise from now. For example, with 10 minutes left the new expiration is 40 minutes from
     * now, and after expiry it is 30 minutes from now.
     */
    override fun getFreeTrial() {
        activity.logFirebaseEvent("free_trial")
        currentProStatus = ProStatus(
            true,
            (if (DateTime(currentProStatus.expirationDate).isAfterNow) DateTime(currentProStatus.expirationDate) else DateTime.now())
                .plusMinutes(FREE_TRIAL_MINUTES).millis,
            ProStatus.Type.ADVERTISMENT
        )

        // Records through prefsManager that the free trial has been used, and then saves and emits
        // the extended status.
        prefsManager.useFirstFreeVersion()
        prefsManager.saveProStatus(currentProStatus)
        proStatusPublisher.onNext(currentProStatus)
    }

    /**
     * The returned Completable is settled as soon as show is requested, so it does not wait for
     * the reward. The reward arrives later through the callback. When no ad is loaded, a new load
     * starts and the caller gets an error.
     */
    override fun showAd(): Completable {
        if (rewardedAd != null) {

            rewardedAd!!.show(activity) { rewardItem ->
                // Handle the reward.
                val rewardAmount = rewardItem.amount
                onRewarded(rewardItem)

            }

        } else {
            initializeAds()
            return Completable.error(Throwable("Ad not loaded"))
        }

        return Completable.complete()
    }

    /**
     * Uses the same extension rule as the free trial, adding rewardItem.amount minutes. For
     * example, an amount of 15 with an expired status gives now plus 15 minutes.
     */
    private fun onRewarded(rewardItem: RewardItem) {
        activity.logFirebaseEvent("ad_rewarded")
        currentProStatus = ProStatus(
            true,
            (if (DateTime(currentProStatus.expirationDate).isAfterNow) DateTime(currentProStatus.expirationDate) else DateTime.now())
                .plusMinutes(rewardItem.amount).millis,
            ProStatus.Type.ADVERTISMENT
        )

        // The status is re-read and emitted only if the save succeeds. Otherwise onError ends the
        // BehaviorSubject, and under RxJava rules it emits no further values to any observer.
        if (prefsManager.saveProStatus(currentProStatus)) {
            checkProStatusFromPrefsAndEmitToPublisher()
        } else {
            proStatusPublisher.onError(Throwable("Reward from ad granted. Can't save in prefs"))
        }
    }


    override fun close() {
        // Disposes the pending subscription checks. Singles returned to callers are owned by their
        // subscribers and are not affected.
        disposeBag.clear()
    }

    companion object {

        /**
         * Number of minutes each free-trial call adds.
         */
        const val FREE_TRIAL_MINUTES = 30
        const val SUBSCRIPTION_OLD = "pro_version_subscription2"
        const val SUBSCRIPTION_MONTHLY = "sub_monthly"
        const val SUBSCRIPTION_QUARTERLY = "sub_quarterly"
        const val SUBSCRIPTION_ANNUALLY = "sub_annually"

        const val ADMOB_APP_ID = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX"
        const val ADMOB_REWARDED_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }
}
