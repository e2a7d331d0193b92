/*
 * Shows a modal that describes the user's pro status and offers a free trial, a subscription, a
 * rating or an ad. Each time the screen resumes it subscribes to the manager's pro-status stream.
 * Every emission redraws the icon, title, message, countdown timer, buttons and modal name from
 * that status. Two intent extras can switch it into a blocked-feature variant. All Rx
 * subscriptions go into one composite that is cleared on pause, and closing plays an exit
 * animation before finish().
 */
package eu.lordarix.holdemlabtwo.ui.premium_modal

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.example.calculationlib.utils.contentView
import com.google.android.material.snackbar.Snackbar

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.ProVersionManager
import eu.lordarix.holdemlabtwo.manager.interfaces.ProManager
import eu.lordarix.holdemlabtwo.model.pro.ProStatus
import eu.lordarix.holdemlabtwo.ui.subscription.SubscriptionActivity
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.visible
import eu.lordarix.holdemlabtwo.util.extensions.visibleOrGone

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_premium_modal.*

import org.joda.time.DateTime
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Seconds

class PremiumModalActivity : AppCompatActivity() {

    /**
     * Lazy, so the manager is built on first use, when the activity already exists to be passed
     * in.
     */
    private val proManager: ProManager by lazy { ProVersionManager(this) }

    /**
     * Missing extras fall back to false for blockedFeature and null for blockedTitle.
     */
    private val blockedFeature by lazy { intent.getBooleanExtra(PARAM_BLOCKED_FEATURE, false) }
    private val blockedTitle by lazy { intent.getStringExtra(PARAM_BLOCKED_TITLE) }

    /**
     * Holds the status subscription, the countdown and each ad request, so one clear() in onPause
     * stops them all.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from the composite so a new status can cancel only the previous countdown; it is
     * also added to the composite, so pausing stops it as well.
     */
    private var disposableTimer: Disposable? = null

    companion object {
        const val PARAM_BLOCKED_FEATURE = "param.modal.blocked.feature"
        const val PARAM_BLOCKED_TITLE = "param.modal.blocked.title"
    }

    //--->> Activity life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_modal)
        registerAnalytics()
        logFirebaseEvent("z_premium_modal")

        // A click on the root container dismisses the modal through the same animated path as
        // back.
        lPremiumModalRootContainer.setOnClickListener { finishWithAnimation() }
        lPremiumModalCardViewContainer.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.modal_in
            )
        )
    }

    override fun onPause() {
        super.onPause()

        // Both directions use empty_anim, so the window transition adds no motion of its own.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
        // clear() rather than dispose() leaves the composite usable, so the next onResume can add
        // a fresh status subscription.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()

        // Every emission reruns all six setup steps, so the screen always reflects the latest
        // status as a whole.
        proManager.observeProStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { proStatus ->
                setupIcon(proStatus)
                setupTitle(proStatus)
                setupMessage(proStatus)
                setupExpirationTime(proStatus)
                setupButtons(proStatus)
                setupModalName(proStatus)
            }
            .addTo(disposables)
    }

    override fun onBackPressed() {
        // super is not called, so the activity ends only when finishWithAnimation's card animation
        // completes.
        finishWithAnimation()
    }
    //<<--- activity life cycle

    //--->> update UI
    private fun setupModalName(proStatus: ProStatus) {
        // The blocked title appears only while pro is off; a pro user who opens a blocked feature
        // sees the normal premium title.
        val titleResId = if (blockedFeature && !proStatus.isProOn) {
            R.string.title_blocked_feature_modal
        } else {
            R.string.title_premium_modal
        }

        lPremiumModalModalName.text = getString(titleResId)
    }

    private fun setupIcon(proStatus: ProStatus) {
        // The blocked check comes first, so the lock icon shows even when pro is on.
        val drawableId = when {
            blockedFeature -> {
                R.drawable.ic_locked
            }

            proStatus.isProOn -> {
                R.drawable.ic_star_mini
            }

            else -> {
                R.drawable.ic_star_mini_white
            }
        }

        lPremiumModalTitleIcon.setImageResource(drawableId)
    }

    private fun setupTitle(proStatus: ProStatus) {
        // When pro is off and the feature is blocked, the caller's title is shown verbatim and the
        // cases below are skipped.
        if (!proStatus.isProOn && blockedFeature) {
            lPremiumModalTitle.text = blockedTitle
            return
        }

        // The order matters: the unused free trial must be checked before the general not-pro
        // case, and any non-subscription type counts as pro from an ad.
        val titleResId = when {
            !proStatus.isProOn && !app().preferences.isFirstFreeVersionUsed() -> {
                R.string.premium_get_first_free_pro_title
            }

            !proStatus.isProOn -> {
                R.string.premium_get_pro_title
            }

            proStatus.type == ProStatus.Type.SUBSCRIPTION -> {
                R.string.premium_modal_pro_from_subscription_title
            }

            else -> {
                R.string.premium_modal_pro_from_ad_title
            }
        }

        lPremiumModalTitle.text = getString(titleResId)
    }

    private fun setupMessage(proStatus: ProStatus) {
        // Uses the same case order as setupTitle, so the message always matches the title's branch
        // apart from the blocked-title override.
        val messageId = when {
            !proStatus.isProOn && !app().preferences.isFirstFreeVersionUsed() -> {
                R.string.premium_get_first_free_pro_message
            }

            !proStatus.isProOn -> {
                R.string.premium_get_pro_message
            }

            proStatus.type == ProStatus.Type.SUBSCRIPTION -> {
                R.string.premium_modal_pro_from_subscription_message
            }

            else -> {
                R.string.premium_modal_pro_from_ad_message
            }
        }

        lPremiumModalMessage.text = getString(messageId)
    }

    private fun setupExpirationTime(proStatus: ProStatus) {
        // Each new status first cancels any running countdown, so two timers never write the same
        // view.
        disposableTimer?.dispose()
        disposableTimer = null
        val expirationDate = DateTime(proStatus.expirationDate)
        if (expirationDate.isAfterNow) {
            lPremiumModalTimer.visible()
            // The initial delay of 0 fills the text at once. Dropping backpressure discards ticks
            // the main thread cannot keep up with.
            disposableTimer = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .onBackpressureDrop()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ ->
                    if (expirationDate.isAfterNow) {
                        val now = DateTime.now()

                        // Hours are the full count, while minutes and seconds wrap at 60. For
                        // example, 3909 seconds left gives 1, 65 % 60 = 5 and 3909 % 60 = 9, shown
                        // as "1:05:09". With 545 seconds left, the result is "09:05".
                        val hours = Hours.hoursBetween(now, expirationDate).hours
                        val minutes = Minutes.minutesBetween(now, expirationDate).minutes % 60
                        val seconds = Seconds.secondsBetween(now, expirationDate).seconds % 60

                        if (hours > 0) {
                            lPremiumModalTimer.text = String.format(
                                "%d:%02d:%02d", hours, minutes, seconds
                            )
                        } else {
                            lPremiumModalTimer.text = String.format(
                                "%02d:%02d", minutes, seconds
                            )
                        }
                    } else {
                        // Once expiry passes while ticking, the timer shows the expired text and
                        // stops itself from inside its own callback.
                        lPremiumModalTimer.text = getString(R.string.premium_modal_expired)
                        disposableTimer?.dispose()
                        disposableTimer = null
                    }
                }
                .addTo(disposables)
        } else {
            lPremiumModalTimer.gone()
        }
    }

    private fun setupButtons(proStatus: ProStatus) {
        // The primary button is hidden only when pro comes from a subscription.
        lPremiumModalPrimaryButton.visibleOrGone(
            !proStatus.isProOn || proStatus.type != ProStatus.Type.SUBSCRIPTION
        )
        lPremiumModalPrimaryButton.text = getString(
            when {
                // The label cases follow the same first-free-before-other ordering used by the
                // title.
                !proStatus.isProOn && !app().preferences.isFirstFreeVersionUsed() -> {
                    R.string.premium_first_free_button
                }

                proStatus.isProOn && proStatus.type == ProStatus.Type.SUBSCRIPTION -> {
                    R.string.premium_modal_button_rate
                }

                else -> {
                    R.string.premium_subscription_button
                }
            }
        )
        // The listener captures this render's proStatus, and each re-render replaces it with one
        // bound to the newer status.
        lPremiumModalPrimaryButton.setOnClickListener {
            if (!proStatus.isProOn && !app().preferences.isFirstFreeVersionUsed()) {
                getFreeTrial()
            } else if (proStatus.type == ProStatus.Type.SUBSCRIPTION) {
                rate()
            } else {
                logFirebaseEvent("Open_subscription")
                startActivity(Intent(this, SubscriptionActivity::class.java))
            }
        }

        // The ad button shows when pro is on or the free trial is used, and never for a
        // subscription type.
        lPremiumModalSecondaryButton.visibleOrGone(
            (proStatus.isProOn || app().preferences.isFirstFreeVersionUsed()) && proStatus.type != ProStatus.Type.SUBSCRIPTION
        )
        lPremiumModalSecondaryButton.setOnClickListener {
            // Each click starts a new ad request, which is tracked in the composite so that
            // pausing cancels it.
            proManager.showAd()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        logFirebaseEvent("Open_Ad")
                    },
                    {
                        // If no content view is available, the failure is dropped without any
                        // message.
                        contentView?.let { contentView ->
                            val text = contentView.resources.getString(R.string.ad_not_loaded)
                            val snack = Snackbar.make(contentView, text, Snackbar.LENGTH_LONG)
                            snack.view.setBackgroundColor(
                                ContextCompat.getColor(
                                    contentView.context,
                                    R.color.colorPrimary
                                )
                            )

                            // The nullable cast means a missing text view just skips recoloring
                            // instead of crashing.
                            val textView =
                                snack.view.findViewById(R.id.snackbar_text) as TextView?
                            textView?.setTextColor(
                                ContextCompat.getColor(
                                    contentView.context,
                                    R.color.white
                                )
                            )
                            snack.show()
                        }
                    }
                )
                .addTo(disposables)
        }
    }

    private fun getFreeTrial() {
        proManager.getFreeTrial()
    }

    private fun rate() {
        logFirebaseEvent("rate_from_premium_modal")

        // The market scheme targets an installed store app. The flags open it in its own task and
        // keep it out of this app's back stack.
        val uri = Uri.parse("market://details?id=$packageName")
        val appStoreIntent = Intent(Intent.ACTION_VIEW, uri)
        appStoreIntent.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        )
        // If no app handles the market scheme, the web store URL is tried instead; a failure of
        // that second start is not caught here.
        try {
            startActivity(appStoreIntent)
        } catch (exception: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }
    //<<--- update UI

    private fun finishWithAnimation() {
        // The root fades out while the card plays modal_out, and only the card's animation end
        // triggers finish().
        lPremiumModalRootContainer.startAnimation(
            AnimationUtils.loadAnimation(
                this,
                R.anim.fade_out
            )
        )

        val animMoveToButton = AnimationUtils.loadAnimation(this, R.anim.modal_out)

        lPremiumModalCardViewContainer.startAnimation(animMoveToButton.onAnimationEnd {
            finish()
        })
    }
}
