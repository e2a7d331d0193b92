/*
 * Application-wide holder that creates one shared CurrentSession plus calculation, database,
 * preferences and Firestore managers. At startup it initialises Firebase, Joda-Time and Mobile
 * Ads. It also routes saveSession requests through a subject whose subscriber writes the session
 * to PreferencesManager.
 */
package eu.lordarix.holdemlabtwo

import android.app.Application
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore
import eu.lordarix.holdemlabtwo.manager.CalculationManager
import eu.lordarix.holdemlabtwo.manager.DataBaseManager
import eu.lordarix.holdemlabtwo.manager.FireStoreManager
import eu.lordarix.holdemlabtwo.manager.PreferencesManager
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.util.extensions.logd
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import net.danlew.android.joda.JodaTimeAndroid

class HoldemLabApp : Application() {

    /**
     * Separates callers of saveSession from the write. A PublishSubject delivers only to
     * subscribers present at onNext time, so pushes made before the subscription in onCreate are
     * dropped.
     */
    private val saveSessionSubject: PublishSubject<CurrentSession> = PublishSubject.create()

    var disposable: Disposable? = null

    val currentSession = CurrentSession()

    val calculationManager = CalculationManager()

    val databaseManager = DataBaseManager(this)

    val preferences: PreferencesManager by lazy { PreferencesManager(this) }

    val fireStoreManager: FireStoreManager by lazy { FireStoreManager(FirebaseFirestore.getInstance()) }

    override fun onCreate() {
        super.onCreate()

        FirebaseApp.initializeApp(this)
        JodaTimeAndroid.init(this)
        MobileAds.initialize(this) {
            logd("MobileAds.initialize: $it")
        }

        // Reading the lazy property here creates PreferencesManager during onCreate, and the
        // lambda below keeps that one instance.
        val prefs = preferences
        saveSessionSubject
            .subscribeOn(Schedulers.io())
            .subscribe { prefs.saveSession(it) }
    }

    /**
     * Pushes the shared CurrentSession reference to the subscriber set up in onCreate.
     */
    fun saveSession() {
        saveSessionSubject.onNext(currentSession)
    }
}
