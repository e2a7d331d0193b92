/*
 * Table name, create statement and column names for stored filters, one row per player and street
 * index.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.provider.BaseColumns

object FiltersTable {
    const val TABLE_NAME = "FiltersTable"
    /**
     * IF NOT EXISTS makes running this against an existing database a no-op. Name is the only
     * nullable column.
     */
    const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS $TABLE_NAME " +
            "(${FiltersColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "${FiltersColumns.PLAYER_ID} INTEGER NOT NULL, " +
            "${FiltersColumns.STREET_IDX} INTEGER NOT NULL, " +
            "${FiltersColumns.NAME} TEXT, " +
            "${FiltersColumns.RANGE} TEXT NOT NULL " +
            " )"

    class FiltersColumns : BaseColumns{
        companion object {
            const val _ID = "_id"
            const val PLAYER_ID = "player_id"
            /**
             * The stored column is named street_id, not street_idx, so queries must use this
             * constant.
             */
            const val STREET_IDX = "street_id"
            const val NAME = "name"
            const val RANGE = "range"
        }
    }
}
