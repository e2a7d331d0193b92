/*
 * Column names and create statement for the session table. It holds board cards, dead cards, a
 * general note, and one note column per street.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.provider.BaseColumns

object SessionTable {
    const val TABLE_NAME = "SessionTable"
    /**
     * date_time is an INTEGER and must be set on every row. Every text column except name may be
     * null.
     */
    const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS ${SessionTable.TABLE_NAME} " +
            "(${SessionColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "${SessionColumns.NAME} TEXT NOT NULL, " +
            "${SessionColumns.PARENT_FOLDER} INTEGER NOT NULL, " +
            "${SessionColumns.TABLE_CARDS} TEXT, " +
            "${SessionColumns.DEAD_CARDS} TEXT, " +
            "${SessionColumns.NOTE} TEXT, " +
            "${SessionColumns.PREFLOP_NOTE} TEXT, " +
            "${SessionColumns.FLOP_NOTE} TEXT, " +
            "${SessionColumns.TURN_NOTE} TEXT, " +
            "${SessionColumns.RIVER_NOTE} TEXT," +
            "${SessionColumns.DATE_TIME} INTEGER NOT NULL )"

    class SessionColumns : BaseColumns {
        companion object {
            const val _ID = "_id"
            const val NAME = "name"
            /**
             * This uses parent_folder, while FolderTable and RangeTable use parentFolder, so each
             * query must take the constant from its own table.
             */
            const val PARENT_FOLDER = "parent_folder"
            const val TABLE_CARDS = "table_cards"
            const val DEAD_CARDS = "dead_cards"
            const val NOTE = "note"
            const val PREFLOP_NOTE = "preflop_note"
            const val FLOP_NOTE = "flop_note"
            const val TURN_NOTE = "turn_note"
            const val RIVER_NOTE = "river_note"
            const val DATE_TIME = "date_time"
        }
    }
}
