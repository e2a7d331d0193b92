/*
 * Shows a modal form that collects a player name and a session name, then shares the app's current
 * session. The session is saved to Firestore, recorded locally as a shared session, and its id is
 * turned into a dynamic link that is handed to an invitation flow. The managers are fetched lazily
 * from app(). The Rx subscription is kept in a CompositeDisposable that is cleared in onDestroy.
 * Every exit goes through finishWithAnimation, which finishes with a result code only after the
 * card's exit animation ends.
 */
package eu.lordarix.holdemlabtwo.ui.shareform

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.Toast
import com.example.calculationlib.utils.toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.DynamicLinksManager
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.finishWithResult
import eu.lordarix.holdemlabtwo.util.extensions.gone
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.onAnimationEnd
import eu.lordarix.holdemlabtwo.util.extensions.registerAnalytics
import eu.lordarix.holdemlabtwo.util.extensions.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_share_form.*
import org.joda.time.DateTime
import pl.zenreno.navigation.NavigatorActivity

class ShareFormActivity : NavigatorActivity() {

    private val fireStoreManager by lazy { app().fireStoreManager }
    internal val dynamicLinksManager by lazy { DynamicLinksManager() }
    internal val dataBaseManager by lazy { app().databaseManager }
    private val preferencesManager by lazy { app().preferences }

    /**
     * Holds the share subscription so that onDestroy can drop it if the activity goes away before
     * sharing completes.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_form)

        registerAnalytics()
        logFirebaseEvent("z_share_form_activity")

        configureViews()
        initActions()

        lShareFormCardviewContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.modal_in))
        // Prefills the player name with the name stored by the last share tap that passed
        // validation, if there is one.
        preferencesManager.getShareLastName()?.let {
            lShareFormPlayerNameEditText.setText(it)
        }
    }

    override fun onPause() {
        super.onPause()
        // Replaces the system transition with empty animations, because the form plays its own
        // modal and fade animations.
        overridePendingTransition(R.anim.empty_anim, R.anim.empty_anim)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    /**
     * Back cancels through the exit animation instead of finishing at once.
     */
    override fun onBackPressed() {
        finishWithAnimation(Activity.RESULT_CANCELED)
    }

    private fun configureViews() {

    }

    private fun initActions() {

        // A tap on the root container cancels in the same way as the back button.
        lShareFormRootContainer.setOnClickListener {
            finishWithAnimation(Activity.RESULT_CANCELED)
        }

        lShareFormBackButton.setOnClickListener {
            finishWithAnimation(Activity.RESULT_CANCELED)
        }


        lShareFormShareButton.setOnClickListener {
            if(validate()) {

                lShareFormProgressBar.visible()
                // The name is stored before the upload starts, so it is kept even if sharing later
                // fails.
                preferencesManager.saveShareLastName(playerName())

                // Saves the session on the io scheduler. Only after Firestore returns an id is it
                // stored locally as owned, then turned into a link. A failure at any step skips
                // the later ones and goes to the error handler.
                // The names are read here on the main thread, so the local record matches.
                val owner = playerName()
                val name = sessionName()
                val single = fireStoreManager.saveSession(
                    ownerName = owner,
                    sessionName = name,
                    session = app().currentSession
                ).subscribeOn(Schedulers.io())
                    .doOnSuccess { id -> dataBaseManager.saveSharedSession(firestoreId = id, name = name, playerName = owner, dateTime = DateTime.now(), saveByUser = true) }
                    .flatMap { id -> dynamicLinksManager.createLink(id) }
                    .observeOn(AndroidSchedulers.mainThread())

                // Both outcomes run on the main thread, so the invitation and toast can touch the
                // UI. The progress bar is hidden only on an error.
                val disposable = single.subscribe (
                    { url -> dynamicLinksManager.sendInvitation(this, url) },
                    { error -> lShareFormProgressBar.gone(); toast(R.string.sharing_session_error, Toast.LENGTH_LONG); logFirebaseEvent("error while sharing session!"); FirebaseCrashlytics.getInstance().recordException(error) }
                )

                // The subscription is added to the container, so disposables.clear() in onDestroy
                // stops a share that is still in flight.
                disposable.addTo(disposables)
            }
        }
    }

    private fun validate(): Boolean {
        // Both fields are checked and have their errors set or cleared, so both messages can show
        // at once. For example, "Al" fails at length 2 and "Ali" passes at length 3. The text is
        // not trimmed, so three spaces also pass.
        lShareFormPlayerNameInputLayout.error = if (playerName().length < 3) getString(R.string.share_form_short_name_error) else null
        lShareFormSessionNameInputLayout.error = if (sessionName().length < 3) getString(R.string.share_form_short_name_error) else null
        return playerName().length >= 3 && sessionName().length >= 3
    }

    /**
     * These read the live field text on each call, which is why validate and the share handler see
     * the same values.
     */
    internal fun sessionName(): String = lShareFormSessionNameEditText.text.toString()
    internal fun playerName(): String = lShareFormPlayerNameEditText.text.toString()

    private fun finishWithAnimation(resultCode: Int) {
        lShareFormRootContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
        val exitAnimation = AnimationUtils.loadAnimation(this, R.anim.modal_out)
        // finishWithResult runs only in the card animation's end callback, so the activity stays
        // open until modal_out completes.
        lShareFormCardviewContainer.startAnimation(exitAnimation.onAnimationEnd { finishWithResult(resultCode = resultCode) })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        // Any result from the invitation request, including a cancel, closes the form with
        // RESULT_OK. Other request codes are only passed on to super.
        if (requestCode == DynamicLinksManager.REQUEST_SEND_INVITATION) {
            finishWithAnimation(Activity.RESULT_OK)
        }

        super.onActivityResult(requestCode, resultCode, intent)
    }
}
