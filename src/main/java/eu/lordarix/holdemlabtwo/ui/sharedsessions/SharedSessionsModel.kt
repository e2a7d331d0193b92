/*
 * Supplies the shared-sessions model by passing each call straight to the database manager. It
 * fetches sessions filtered by who shared them and deletes one by its database id.
 */
package eu.lordarix.holdemlabtwo.ui.sharedsessions

import eu.lordarix.holdemlabtwo.manager.DataBaseManager
import eu.lordarix.holdemlabtwo.model.database.DBSharedSession

class SharedSessionsModel(private val dataBaseManager: DataBaseManager) : SharedSessionsContract.Model {

    override fun getSharedSessions(sharedByUser: Boolean): List<DBSharedSession> =
        dataBaseManager.getAllSharedSessions(sharedByUser)

    override fun deleteSharedSession(dbId: Int) {
        dataBaseManager.deleteSharedSession(dbId)
    }
}
