/*
 * Backs the preview by reading sessions from the local database or Firestore and copying a chosen
 * one into the shared current session.
 */
package eu.lordarix.holdemlabtwo.ui.sessionpreview

import eu.lordarix.holdemlabtwo.manager.DataBaseManager
import eu.lordarix.holdemlabtwo.manager.FireStoreManager
import eu.lordarix.holdemlabtwo.model.session.CurrentSession

import io.reactivex.Single

class SessionPreviewModel(
    private val dataBaseManager: DataBaseManager,
    private val currentSession: CurrentSession,
    private val fireStoreManager: FireStoreManager
) : SessionPreviewContract.Model {
    override fun getSession(id: Int): CurrentSession {
        // A missing id throws instead of returning null.
        return dataBaseManager.getSession(id) ?: throw IllegalStateException("Cannot load session with not existing ID")
    }

    override fun updateSession(session: CurrentSession) {
        // The data is copied into the shared CurrentSession through update, and the instance
        // itself is never replaced.
        currentSession.update(session)
    }

    override fun getSessionFromFireStore(id: String): Single<CurrentSession> {
        // Keeps only the session field of the loaded Firestore result.
        return fireStoreManager.loadSession(id).map { it.session }
    }

}
