/*
 * Declares the contract for the premium status and billing layer as RxJava types: a status stream,
 * a single for the purchase list, a single for the Play Billing Purchase, and completables for
 * acknowledgement and ads.
 */
package eu.lordarix.holdemlabtwo.manager.interfaces

import android.app.Activity

import com.android.billingclient.api.Purchase

import eu.lordarix.holdemlabtwo.model.pro.ProStatus

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface ProManager {
    fun observeProStatus(): Observable<ProStatus>
    fun checkProStatus()
    fun checkSubscriptions()
    fun getSubscriptions(): Single<List<String>>
    /**
     * Needs an Activity because the purchase flow is launched from a screen.
     */
    fun purchaseProduct(activity: Activity, selectedSku: String): Single<Purchase>
    fun acknowledgePurchaseIfNeeded(purchase: Purchase): Completable
    fun close()
    fun getFreeTrial()
    fun showAd(): Completable
}
