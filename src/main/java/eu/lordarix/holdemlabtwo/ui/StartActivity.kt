/*
 * On launch, records a first open, reads a session id from any dynamic link in the starting
 * intent, and loads that shared session from Firestore. A newly seen session is stored locally and
 * made the current session, which is also written to preferences; with no link, or if the link or
 * load fails, the session saved in preferences is restored instead. This work runs in one Rx chain
 * subscribed on the io scheduler, and only the switch to the main screen runs on the main thread.
 * The subscription is held in a disposable container that onDestroy clears.
 */
package eu.lordarix.holdemlabtwo.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.manager.DynamicLinksManager
import eu.lordarix.holdemlabtwo.model.session.SessionFromFirestore
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.ui.main.MainActivity
import eu.lordarix.holdemlabtwo.util.Nullable
import eu.lordarix.holdemlabtwo.util.extensions.app
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

class StartActivity : AppCompatActivity() {

    /**
     * Clearing this in onDestroy drops a still-running chain, so startMainActivity is not called
     * after the activity is gone.
     */
    private val disposables = CompositeDisposable()

    private val dynamicLinksManager = DynamicLinksManager()

    private val fireStoreManager by lazy { app().fireStoreManager }

    private val dataBaseManager by lazy { app().databaseManager }

    private val preferencesManager by lazy { app().preferences }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        app().preferences.addFirstOpenIfThereIsnt()
        dynamicLinksManager.checkLinkAndGetSessionId(intent)
            .subscribeOn(Schedulers.io())
            .flatMap { sessionId -> sesionOrNullable(sessionId) }
            // A link that cannot be resolved or loaded falls back to the saved session.
            .onErrorReturnItem(Nullable<SessionFromFirestore>(null))
            .doOnSuccess { saveIfDatabase(it) }
            .doOnSuccess { loadSessionFromFirestoreOrPreferences(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                // accessed only so the hand groups are initialised before the main screen opens
                Static.ALL_HAND_GROUPS
                startMainActivity()
            }
            .addTo(disposables)
    }

    /**
     * With no id in the link this returns an empty Nullable at once, with no Firestore call;
     * otherwise it wraps the loaded session.
     */
    private fun sesionOrNullable(sessionId: Nullable<String>): Single<Nullable<SessionFromFirestore>> {
        return sessionId.value?.let { sessionIdFromLink ->
            fireStoreManager.loadSession(sessionIdFromLink)
                .map { Nullable(it) }
        } ?: Single.just(Nullable<SessionFromFirestore>(null))
    }

    /**
     * The existence check on firestoreId keeps a second opening of the same link from saving a
     * duplicate shared-session record.
     */
    private fun saveIfDatabase(nullable: Nullable<SessionFromFirestore>) {
        nullable.value?.let { session ->
            if (!dataBaseManager.checkIfSharedSessionExists(session.firestoreId)) {
                saveInDatabase(session)
            }
        }
    }

    private fun saveInDatabase(session: SessionFromFirestore) {
        // The record is stamped with the current time, and false is passed for the last argument.
        dataBaseManager.saveSharedSession(
            session.firestoreId,
            session.name,
            session.playerName,
            DateTime(),
            false
        )
    }

    /**
     * A session from a link replaces the current one, so later launches without a link restore it
     * from preferences.
     */
    private fun loadSessionFromFirestoreOrPreferences(nullable: Nullable<SessionFromFirestore>) {
        nullable.value?.let { sessionFromFirestore ->
            logFirebaseEvent("load_session_with_dynamic_link")
            app().currentSession.update(sessionFromFirestore.session)
            // This runs after update, because it saves whatever currentSession holds at that
            // moment.
            preferencesManager.saveSession(app().currentSession)
        } ?: run {
            app().currentSession.update(preferencesManager.loadSession())
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun startMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the start screen, so Back from the main screen does not return here.
        finish()
    }
}
