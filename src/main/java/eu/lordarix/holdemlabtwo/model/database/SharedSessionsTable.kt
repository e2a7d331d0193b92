/*
 * Create statement and column names for shared sessions, which mirror DBSharedSession field for
 * field.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.provider.BaseColumns

object SharedSessionsTable {
    const val TABLE_NAME = "SharedSessionsTable"
    /**
     * Every column is NOT NULL, matching the non-null fields of DBSharedSession. The date is
     * stored as an INTEGER, and send_by_user is an integer flag.
     */
    const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS ${TABLE_NAME} " +
            "(${Columns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "${Columns.NAME} TEXT NOT NULL, " +
            "${Columns.PLAYER_NAME} TEXT NOT NULL, " +
            "${Columns.FIRESTORE_ID} TEXT NOT NULL, " +
            "${Columns.DATETIME} INTEGER NOT NULL, " +
            "${Columns.SEND_BY_USER} INTEGER NOT NULL " +
            ")"

    class Columns : BaseColumns {
        companion object {
            const val _ID = "_id"
            const val NAME = "name"
            const val PLAYER_NAME = "player_name"
            /**
             * A text identifier that is required on every row.
             */
            const val FIRESTORE_ID = "firestore_id"
            const val DATETIME = "datetime"
            const val SEND_BY_USER = "send_by_user"
        }
    }
}
