/*
 * Schema for saved ranges, with the columns needed to build a DBRange and an ALTER statement for
 * the predefined flag.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.provider.BaseColumns

object RangeTable {
    const val TABLE_NAME = "RangeTable"
    /**
     * Name, range text, parent folder and count are all NOT NULL, so every insert must supply
     * them. is_predefined is an integer flag that defaults to 0.
     */
    const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS ${RangeTable.TABLE_NAME} " +
            "(${RangeColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "${RangeColumns.NAME} TEXT NOT NULL, " +
            "${RangeColumns.RANGE} TEXT NOT NULL, " +
            "${RangeColumns.PARENT_FOLDER} INTEGER NOT NULL, " +
            "${RangeColumns.COUNT} INTEGER NOT NULL," +
            "${RangeColumns.IS_PREDEFINED} INTEGER DEFAULT 0 " +
            ")"

    class RangeColumns : BaseColumns {
        companion object {
            const val _ID = "_id"
            const val NAME = "name"
            const val RANGE = "range"
            const val PARENT_FOLDER = "parentFolder"
            /**
             * Holds a hand count stored beside the range text.
             */
            const val COUNT = "count"
            const val IS_PREDEFINED = "is_predefined"
        }
    }

    /**
     * Adds the flag with the same default as CREATE_SQL. SQLite fails if the column already
     * exists, so this belongs only on tables created without it.
     */
    const val UPDATE_PREDEFINED_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD COLUMN ${RangeColumns.IS_PREDEFINED} INTEGER DEFAULT 0"

}
