/*
 * Schema for the folder table. It holds the create statement, the column names, and ALTER
 * statements that add the two flag columns to tables that lack them.
 */
package eu.lordarix.holdemlabtwo.model.database

import android.provider.BaseColumns

object FolderTable {
    const val TABLE_NAME = "FolderTable"
    /**
     * Both flags are integers that default to 0, because SQLite has no boolean type; readers treat
     * a nonzero value as true.
     */
    const val CREATE_SQL = "CREATE TABLE IF NOT EXISTS  ${FolderTable.TABLE_NAME} " +
                    "(${FolderColumns._ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${FolderColumns.NAME} TEXT NOT NULL, " +
                    "${FolderColumns.PARENT_FOLDER} INTEGER NOT NULL," +
                    "${FolderColumns.IS_PREDEFINED} INTEGER DEFAULT 0, " +
                    "${FolderColumns.IS_SESSION_FOLDER} INTEGER DEFAULT 0 " +
                    ")"

    class FolderColumns : BaseColumns {
        companion object {
            const val _ID = "_id"
            const val NAME = "name"
            /**
             * The camel-case name parentFolder differs from the snake-case parent_folder in
             * SessionTable.
             */
            const val PARENT_FOLDER = "parentFolder"
            const val IS_PREDEFINED = "is_predefined"
            const val IS_SESSION_FOLDER = "is_session_folder"
        }
    }

    /**
     * CREATE_SQL already includes this column, and SQLite rejects adding a column that exists, so
     * run this only on tables that lack it.
     */
    const val UPDATE_PREDEFINED_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD COLUMN ${FolderColumns.IS_PREDEFINED} INTEGER DEFAULT 0"
    /**
     * Same rule as above: it must be run only where is_session_folder is absent.
     */
    const val UPDATE_IS_SESSION_COLUMN = "ALTER TABLE ${TABLE_NAME} ADD COLUMN ${FolderColumns.IS_SESSION_FOLDER} INTEGER DEFAULT 0"
}
