/*
 * Column names and create statement for the player table.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.provider.BaseColumns

object PlayerTable {
    const val TABLE_NAME = "PlayerTable"
    /**
     * session_id is the only required column besides the key. Name, note, cards and range may be
     * null, so readers must handle missing values.
     */
    const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS ${PlayerTable.TABLE_NAME} " +
            "(${PlayerColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "${PlayerColumns.NAME} TEXT, " +
            "${PlayerColumns.NOTE} TEXT, " +
            "${PlayerColumns.CARDS} TEXT, " +
            "${PlayerColumns.RANGE} TEXT," +
            "${PlayerColumns.SESSION_ID} INTEGER NOT NULL )"

    /**
     * The companion constants can be read without creating an instance.
     */
    class PlayerColumns : BaseColumns {
        companion object {
            const val _ID = "_id"
            const val NAME = "name"
            const val NOTE = "note"
            const val CARDS = "cards"
            const val RANGE = "range"
            const val SESSION_ID = "session_id"
        }
    }
}
