/*
 * Stores poker ranges, the folders that hold them, saved hand sessions with their players and
 * filters, and records of shared sessions in one SQLite database. Folders and ranges form a tree
 * through a parent-folder column, with 0 as the parent of the top level, and session folders share
 * the folder table but are kept apart by a flag. Nearly every public method opens its own readable
 * or writable database, runs its query, then closes the cursor and the database. Session data is
 * spread over three tables linked by session and player ids, and saveSession and getSession must
 * keep the same card and filter encoding.
 */
package eu.lordarix.holdemlabtwo.manager

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import eu.lordarix.holdemlabtwo.R
import eu.lordarix.holdemlabtwo.model.database.DBFolder
import eu.lordarix.holdemlabtwo.model.database.DBItem
import eu.lordarix.holdemlabtwo.model.database.DBRange
import eu.lordarix.holdemlabtwo.model.database.DBSession
import eu.lordarix.holdemlabtwo.model.database.DBSharedSession
import eu.lordarix.holdemlabtwo.model.poker.Filter
import eu.lordarix.holdemlabtwo.model.poker.OwnHit
import eu.lordarix.holdemlabtwo.model.poker.Player
import eu.lordarix.holdemlabtwo.model.poker.Range
import eu.lordarix.holdemlabtwo.model.poker.TableCards
import eu.lordarix.holdemlabtwo.model.predefinedranges.PredefinedFolder
import eu.lordarix.holdemlabtwo.model.predefinedranges.PredefinedRange
import eu.lordarix.holdemlabtwo.model.session.CurrentSession
import eu.lordarix.holdemlabtwo.statics.Static
import eu.lordarix.holdemlabtwo.util.extensions.logFirebaseEvent
import eu.lordarix.holdemlabtwo.util.extensions.bitSetFromRangeString
import eu.lordarix.holdemlabtwo.util.extensions.bitSetFromRangeStringOld
import eu.lordarix.holdemlabtwo.util.extensions.toRangeString
import eu.lordarix.holdemlabtwo.util.extensions.toRangeStringOld
import eu.lordarix.holdemlabtwo.util.extensions.forEach
import eu.lordarix.holdemlabtwo.util.extensions.toMutableList
import eu.lordarix.holdemlabtwo.util.extensions.toList
import eu.lordarix.holdemlabtwo.util.extensions.toDBRangeString
import eu.lordarix.holdemlabtwo.util.extensions.getPlayersCards
import eu.lordarix.holdemlabtwo.util.extensions.logd

import io.reactivex.Single

import org.joda.time.DateTime

/**
 * SQLiteOpenHelper that creates the schema on first open, migrates older files and serves all
 * folder, range, session and shared-session reads and writes.
 */
class DataBaseManager(val context: Context): SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored in the file,
         * so every new schema step needs a matching oldVersion check there.
         */
        val DATABASE_VERSION = 5
        /**
         * Read when the helper is constructed, so changing it only affects helpers created
         * afterwards.
         */
        var DATABASE_NAME = "HoldeqDataBase"
    }

    /**
     * Runs only when no database file exists yet, so it builds every table at the current schema
     * in one go and seeds the predefined ranges. Reads elsewhere use positional column indices on
     * "*" queries, so column order here must stay as it is.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // Column positions are _id 0, name 1, parentFolder 2, is_predefined 3, is_session_folder
        // 4; upgraded files end up with the same order because the later columns are appended.
        db.execSQL("CREATE TABLE IF NOT EXISTS  FolderTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, parentFolder INTEGER NOT NULL," +
                                                                    "is_predefined INTEGER DEFAULT 0, is_session_folder INTEGER DEFAULT 0 )")
        // Column positions are _id 0, name 1, range 2, parentFolder 3, count 4, is_predefined 5,
        // which getItems and the version 1 migration rely on.
        db.execSQL("CREATE TABLE IF NOT EXISTS RangeTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, range TEXT NOT NULL, parentFolder INTEGER NOT NULL," +
                                                                    " count INTEGER NOT NULL,is_predefined INTEGER DEFAULT 0 )")
        db.execSQL("CREATE TABLE IF NOT EXISTS SessionTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, parent_folder INTEGER NOT NULL, " +
                "table_cards TEXT, dead_cards TEXT, note TEXT, preflop_note TEXT, flop_note TEXT, turn_note TEXT, river_note TEXT," +
                "date_time INTEGER NOT NULL )")

        // cards and range may be null; a null range is what marks a player as having no range when
        // the session is loaded.
        db.execSQL("CREATE TABLE IF NOT EXISTS PlayerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, note TEXT, cards TEXT, " +
                "range TEXT,session_id INTEGER NOT NULL )")

        // A row with a null name is a selected hit, and a row with a name is an own filter;
        // getFilters splits them on that basis.
        db.execSQL("CREATE TABLE IF NOT EXISTS FiltersTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, player_id INTEGER NOT NULL, " +
                "street_id INTEGER NOT NULL, name TEXT, range TEXT NOT NULL  )")

        db.execSQL("CREATE TABLE IF NOT EXISTS SharedSessionsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                "player_name TEXT NOT NULL, firestore_id TEXT NOT NULL, datetime INTEGER NOT NULL, send_by_user INTEGER NOT NULL )")

        // Receives the db handed in here, because asking the helper for writableDatabase from
        // inside onCreate would open the database recursively.
        addPredefinedData(db)
    }



    @SuppressLint("Recycle")
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // All rows are read into a list and the cursor is closed before any update is made. Only
        // rows that exist before seeding are converted, because the predefined data added below is
        // already written in the new notation.
        if (oldVersion == 1) {
            val oldRanges = arrayListOf<DBRange>()
            val cursor = db.query("RangeTable", arrayOf("*") , null, null, null,null, "_id")
            if (cursor.moveToFirst()) {
                do {
                    // Version 1 has no is_predefined column yet, and none of its ranges is predefined.
                    var dbi = DBRange(cursor.getInt(0), cursor.getString(1), cursor.getInt(3), false, cursor.getString(2), cursor.getInt(4))
                    oldRanges.add(dbi)
                } while (cursor.moveToNext())
            }
            cursor.close()
            context.logFirebaseEvent("database_upgrade", listOf("oldRangesSize" to oldRanges.size, "oldVersion" to oldVersion, "newVersion" to newVersion))
            for (old in oldRanges) {
                // Parses the range with the old notation and writes it back with the current one.
                val r = old.rangeString.bitSetFromRangeStringOld().toRangeString()
                val values = ContentValues()
                values.put("range", r)
                db.update("RangeTable", values,"_id = ?", arrayOf(old.id.toString()))
            }
        }
        // Both flag columns are added before seeding, because putPredefinedFolder and
        // putPredefinedRange write is_predefined.
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE FolderTable ADD COLUMN is_predefined INTEGER DEFAULT 0")
            db.execSQL("ALTER TABLE RangeTable ADD COLUMN is_predefined INTEGER DEFAULT 0")
            addPredefinedData(db)
        }
        // IF NOT EXISTS keeps this step harmless if the tables are already present.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE FolderTable ADD COLUMN is_session_folder INTEGER DEFAULT 0")
            db.execSQL("CREATE TABLE IF NOT EXISTS SessionTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, parent_folder INTEGER NOT NULL, " +
                    "table_cards TEXT, dead_cards TEXT, note TEXT, preflop_note TEXT, flop_note TEXT, turn_note TEXT, river_note TEXT," +
                    "date_time INTEGER NOT NULL )")

            db.execSQL("CREATE TABLE IF NOT EXISTS PlayerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, note TEXT, cards TEXT, " +
                    "range TEXT,session_id INTEGER NOT NULL )")

            db.execSQL("CREATE TABLE IF NOT EXISTS FiltersTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, player_id INTEGER NOT NULL, " +
                    "street_id INTEGER NOT NULL, name TEXT, range TEXT NOT NULL  )")
        }
        if (oldVersion < 5) {
            db.execSQL("CREATE TABLE IF NOT EXISTS SharedSessionsTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                    "player_name TEXT NOT NULL, firestore_id TEXT NOT NULL, datetime INTEGER NOT NULL, send_by_user INTEGER NOT NULL )")
        }
    }

    /**
     * Inserts one root folder under parent 0, then adds each predefined top-level folder beneath
     * that root.
     */
    private fun addPredefinedData(db: SQLiteDatabase) {
        val predefinedRoot = context.getString(R.string.predefined_root)
        val rootId = putPredefinedFolder(db, predefinedRoot, 0)
        val predefinedData = PredefinedRangesManager(context).getPredefinedData()
        for (data in predefinedData) {
            addPredefinedFolder(db, data, rootId)
        }
    }

    /**
     * Depth first: the id returned by inserting this folder becomes the parent of its children.
     * Items that are neither a folder nor a range are skipped by the when.
     */
    private fun addPredefinedFolder(db: SQLiteDatabase, folder: PredefinedFolder, rootId: Int) {
        val folderId = putPredefinedFolder(db, folder.name, rootId)
        for (item in folder.items) {
            when (item) {
                is PredefinedFolder -> addPredefinedFolder(db, item, folderId)

                is PredefinedRange -> addPredefinedRange(db, item, folderId)
            }
        }
    }

    private fun addPredefinedRange(db: SQLiteDatabase, range: PredefinedRange, folderId: Int) {
        val name = range.name
        val count = range.handsNumber
        // Predefined ranges come in the old notation and are stored in the current one, just as
        // the version 1 migration does.
        val rangeString = range.rangeStringOld.bitSetFromRangeStringOld().toRangeString()
        putPredefinedRange(db, name, rangeString, folderId, count )
    }

    @SuppressLint("Recycle")
    fun getItems(inFolder: Int, isSession: Boolean = false): Single<List<DBItem>> {
        val db = readableDatabase
        val outputList = arrayListOf<DBItem>()
        val selectAllQuery = arrayOf("*")

        var cursor = db.query("FolderTable", selectAllQuery , "parentFolder = ? AND is_session_folder = ?",
                arrayOf(inFolder.toString(), (if (isSession) 1 else 0).toString()), null, null, "name")

        if (cursor.moveToFirst()) {
            do {
                // The parent is taken from inFolder rather than read from the row. Index 3 is
                // is_predefined.
                val folder = DBFolder(cursor.getInt(0), cursor.getString(1), inFolder, cursor.getInt(3) == 1)
                outputList.add(folder)
            } while (cursor.moveToNext())
        }
        cursor.close()

        if (!isSession) {
            cursor = db.query("RangeTable", selectAllQuery, "parentFolder = ?",
                    arrayOf(inFolder.toString()), null, null, "count")
            if (cursor.moveToFirst()) {
                do {
                    val range = DBRange(cursor.getInt(0), cursor.getString(1), inFolder, cursor.getInt(5) == 1, cursor.getString(2), cursor.getInt(4))
                    // Converts every range back to the old notation just to build this debug line.
                    logd("\$" + range.name + ": " +range.handsNumber + "    " +  range.rangeString.bitSetFromRangeString().toRangeStringOld())
                    outputList.add(range)
                } while (cursor.moveToNext())
            }
        } else {
            cursor = db.query("SessionTable", arrayOf("_id", "name", "date_time"), "parent_folder = ?",
                arrayOf(inFolder.toString()), null, null, "date_time DESC")
            if (cursor.moveToFirst()) {
                do {
                    // date_time holds epoch milliseconds, as written by saveSession.
                    outputList.add(DBSession(cursor.getInt(0), cursor.getString(1), inFolder, DateTime(cursor.getLong(2))))
                } while (cursor.moveToNext())
            }
        }

        cursor.close()
        db.close()
        return Single.just(outputList)
    }

    /**
     * Works on a caller-supplied db so it can run inside onCreate or onUpgrade. It returns the new
     * row id, or -1 as an Int if SQLiteDatabase.insert fails.
     */
    fun putPredefinedFolder(db: SQLiteDatabase, name: String, parent: Int): Int {
        val values = ContentValues()
        values.put("name", name)
        values.put("parentFolder", parent)
        values.put("is_predefined", 1)
        return db.insert("FolderTable", null, values).toInt()
    }

    /**
     * Returns the new folder id, which AUTOINCREMENT starts at 1, or -1 when the insert fails.
     */
    fun putFolder(name: String, parent: Int, isSession: Boolean = false): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put("name", name)
        values.put("parentFolder", parent)
        values.put("is_session_folder", if (isSession) 1 else 0)
        val ret = db.insert("FolderTable", null, values)
        db.close()
        return ret.toInt()
    }

    @SuppressLint("Recycle")
    fun putFolder(id: Int, name: String, parent: Int, isSession: Boolean = false): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put("_id", id)
        values.put("name", name)
        values.put("parentFolder", parent)
        values.put("is_session_folder", if (isSession) 1 else 0)
        val ret = db.insert("FolderTable", null, values)
        db.close()
        return ret.toInt()
    }

    private fun putPredefinedRange(db: SQLiteDatabase, name: String, range: String, parent: Int, count: Int) {
        val values = ContentValues()
        values.put("name", name)
        values.put("range", range)
        values.put("parentFolder", parent)
        values.put("count", count)
        values.put("is_predefined", 1)
        db.insert("RangeTable", null, values)
    }

    /**
     * When id is null the column is left out and SQLite assigns the next id. count is stored as
     * the range's hand count and is what getItems sorts by.
     */
    fun putRange(id: Int? = null, name: String, range: String, parent: Int, count: Int) {
        val db = writableDatabase
        val values = ContentValues()
        id?.let { values.put("_id", id) }
        values.put("name", name)
        values.put("range", range)
        values.put("parentFolder", parent)
        values.put("count", count)
        db.insert("RangeTable", null, values)
        db.close()
    }

    /**
     * Returns the number of rows changed, so 0 means no range has this id. A null name keeps the
     * stored name.
     */
    fun updateRange(id: Int, range: String, count: Int, name: String? = null): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put("range", range)
        values.put("count", count)
        name?.let {
            values.put("name", it)
        }
        val ret = db.update("RangeTable", values, "_id = ?", arrayOf(id.toString()))
        db.close()
        return ret
    }

    /**
     * Removes only the folder row with this id. Rows whose parentFolder points at it are not
     * touched by this call.
     */
    fun deleteFolder(id: Int) {
        val db = writableDatabase
        db.delete("FolderTable", "_id = ?", arrayOf(id.toString()))
        db.close()
    }

    fun updateFolder(id: Int, name: String): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put("name", name)
        val ret = db.update("FolderTable", values, "_id = ?", arrayOf(id.toString()))
        db.close()
        return ret
    }

    fun renameSession(id: Int, name: String): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put("name", name)
        val ret = db.update("SessionTable", values, "_id = ?", arrayOf(id.toString()))
        db.close()
        return ret
    }

    fun deleteRange(id: Int) {
        val db = writableDatabase
        db.delete("RangeTable", "_id = ?", arrayOf(id.toString()))
        db.close()
    }

    /**
     * The player ids must be read before PlayerTable rows are deleted, since FiltersTable rows are
     * linked only by player_id. The cursor is closed once every player's filters are gone.
     */
    fun deleteSession(id: Int) {
        val db = writableDatabase
        db.delete("SessionTable", "_id = ?", arrayOf(id.toString()))
        val cursor = db.query("PlayerTable", arrayOf("_id"), "session_id = ?", arrayOf(id.toString()), null, null, null)
        cursor.forEach { db.delete("FiltersTable", "player_id = ?", arrayOf(it.getInt(0).toString())) }.close()
        db.delete("PlayerTable", "session_id = ?", arrayOf(id.toString()))
        db.close()
    }

    /**
     * Returns the folder with its stored parent from index 2, or null if no row has this id. The
     * cursor and database are closed on both paths.
     */
    fun getFolder(id: Int): DBFolder? {
        val db = readableDatabase
        val cursor = db.query("FolderTable", arrayOf("*"), "_id = ?", arrayOf(id.toString()), null, null, null)
        return if (cursor.moveToFirst()) { DBFolder(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3) == 1).apply {
            cursor.close()
            db.close()
        }
        }
        else {
            cursor.close()
            db.close()
            null
        }
    }

    fun findUpFolder(currentFolderId: Int): DBFolder? {
        // 0 is the top level, so it has no parent and null is returned. A folder id with no row
        // falls back to parent 0, whose lookup finds nothing, because AUTOINCREMENT ids start at
        // 1. Example: folder 7 with parentFolder 3 yields folder 3.
        val upFolderId = if (currentFolderId == 0) return null else getFolder(currentFolderId)?.parent ?: 0
        val db = readableDatabase
        val cursor = db.query("FolderTable", arrayOf("*"), "_id = ?", arrayOf(upFolderId.toString()), null, null, null)
        return if (cursor.moveToFirst()) {
            DBFolder(cursor.getInt(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3) == 1).apply {
            cursor.close()
            db.close()
            }
        }
        else {
            cursor.close()
            db.close()
            null
        }
    }

    /**
     * Matches the name exactly within one parent and one folder kind, so a range folder and a
     * session folder may share a name.
     */
    fun checkIfFolderExists(name: String, parent: Int, isSession: Boolean = false):Boolean {
        val db = readableDatabase
        val cursor = db.query("FolderTable", arrayOf("_id"), "name = ? AND parentFolder = ? AND is_session_folder = ?",
            arrayOf(name, parent.toString(), (if (isSession) "1" else "0")), null, null,  null)
        val exists = cursor.moveToFirst()
        cursor.close()
        db.close()
        return exists
    }

    /**
     * Returns the id of the first matching range so a caller can overwrite it, or -1 when there is
     * none.
     */
    fun checkIfRangeExists(name: String, parent: Int):Int {
        val db = readableDatabase
        val cursor = db.query("RangeTable", arrayOf("_id"), "name = ? AND parentFolder = ?",
            arrayOf(name, parent.toString()),  null, null,  null)
        val found = if (cursor.moveToFirst()) cursor.getInt(0) else -1
        cursor.close()
        db.close()
        return found
    }

    /**
     * Same contract as checkIfRangeExists, but for sessions inside a session folder.
     */
    fun checkIfSessionExists(name: String, parent: Int):Int {
        val db = readableDatabase
        val cursor = db.query("SessionTable", arrayOf("_id"), "name = ? AND parent_folder = ?",
            arrayOf(name, parent.toString()),  null, null,  null)
        val found = if (cursor.moveToFirst()) cursor.getInt(0) else -1
        cursor.close()
        db.close()
        return found
    }

    /**
     * Writes the session row first, then one PlayerTable row per player using the new session id,
     * then that player's filter rows. Card ids are joined with "*": ids 12, 40 and 7 become
     * "12*40*7", and no cards gives an empty string.
     */
    fun saveSession(session: CurrentSession, name: String, parentId: Int) {
        val db = writableDatabase
        val values = ContentValues()
        values.put("parent_folder", parentId)
        values.put("name", name)
        values.put("note", session.note)
        // streetNotes is read by position: 0 preflop, 1 flop, 2 turn, 3 river, in the same order
        // getSession rebuilds it.
        values.put("preflop_note", session.streetNotes[0])
        values.put("flop_note", session.streetNotes[1])
        values.put("turn_note", session.streetNotes[2])
        values.put("river_note", session.streetNotes[3])
        values.put("table_cards", session.tableCards.cards.joinToString("*") { it.id.toString() })
        values.put("dead_cards", session.deadCards.joinToString("*") { it.id.toString() })
        values.put("date_time", DateTime.now().millis)
        val id = db.insert("SessionTable", null, values)

        for (player in session.players) {
            val playerValues = ContentValues()
            playerValues.put("name", player.name)
            playerValues.put("note", player.note)
            // A player without a range stores null here. On load that null makes hasRange false.
            playerValues.put("range", player.range?.toDBRangeString())
            // getSession parses each "*"-separated part as an integer index into Static.ALL_CARDS,
            // so whatever is written here must be such an index.
            playerValues.put("cards", player.getPlayersCards()?.joinToString("*") { it.toString() })
            playerValues.put("session_id", id)
            val playerId = db.insert("PlayerTable", null, playerValues)
            // Filters are only written for players with a range. streetId is the position of the
            // filter in player.filters, and getPlayersForSession reads back streets 0, 1 and 2.
            if (player.hasRange) {
                var streetId = 0
                for (filter in player.filters) {
                    for (hit in filter.selectedHits) {
                        val filterValues = ContentValues()
                        filterValues.put("player_id", playerId)
                        filterValues.put("street_id", streetId)
                        // No name is put here, which is what marks the row as a selected hit on
                        // load.
                        filterValues.put("range", hit.toRangeString())
                        db.insert("FiltersTable", null, filterValues)
                    }
                    for (hit in filter.ownFilters) {
                        val filterValues = ContentValues()
                        filterValues.put("player_id", playerId)
                        filterValues.put("street_id", streetId)
                        filterValues.put("range", hit.bitSet.toRangeString())
                        filterValues.put("name", hit.name)
                        db.insert("FiltersTable", null, filterValues)
                    }
                    streetId++
                }
            }
        }
        db.close()
    }

    /**
     * Rebuilds the session from the row, using the indices listed below; date_time at index 10 is
     * not read. Players are loaded before the database is closed because getPlayersForSession
     * reuses the same handle.
     */
    fun getSession(id: Int): CurrentSession? {
        val db = readableDatabase
        val cursor = db.query("SessionTable", arrayOf("*"), "_id = ?", arrayOf(id.toString()), null, null, null)
        if (cursor.moveToFirst()) {
            // _id = 0, name = 1, parent = 2, table_cards = 3, dead_cards = 4, note = 5, [preflop_note = 6, flop_note = 7, turn_note = 8, river_note = 9]
            val cards = cursor.getString(3).split("*").filter { it.isNotEmpty() }.map { Integer.parseInt(it) }.map { Static.ALL_CARDS[it] }
            val tableCards = TableCards(cards)
            // Unlike table cards, parts that are not integers are silently skipped here.
            val deadCards = cursor.getString(4).split("*").filter { it.isNotEmpty() }.mapNotNull { it.toIntOrNull() }.map { Static.ALL_CARDS[it] }
            val note = cursor.getString(5)
            val streetNotes = arrayOf(cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9))
            val players = getPlayersForSession(db, id)
            cursor.close()
            db.close()
            return CurrentSession(players, tableCards, deadCards, note, streetNotes)
        }
        cursor.close()
        db.close()
        return null
    }

    private fun getPlayersForSession(db: SQLiteDatabase, sessionId: Int): MutableList<Player> {
        val cursor = db.query("PlayerTable", arrayOf("*"), "session_id = ?", arrayOf(sessionId.toString()), null, null, null)
        // Builds one Player per row. Each player triggers three further queries, one for each
        // street's filters.
        return cursor.toMutableList(true) {
            //_id = 0, name = 1, note = 2, cards = 3, range = 4, session_id = 5
            val cards = cursor.getString(3)?.split("*")?.filter { it.isNotEmpty() }?.map { Integer.parseInt(it) }?.map { Static.ALL_CARDS[it] }
            val range = cursor.getString(4)?.let { Range(it) }
            val name = cursor.getString(1)
            val note = cursor.getString(2)
            val hasRange = cursor.getString(4) != null
            // getOrNull leaves a card null when fewer than two cards were stored.
            val card0 = cards?.getOrNull(0)
            val card1 = cards?.getOrNull(1)
            val filters = arrayOf(getFilters(db, cursor.getInt(0), 0),
                    getFilters(db, cursor.getInt(0), 1),
                    getFilters(db, cursor.getInt(0), 2))
            return@toMutableList Player(card0, card1, range, hasRange = hasRange, filters = filters, name = name, note = note)
        }
    }

    /**
     * Rows with a name become OwnHit entries. Rows without one go to selectedHits, mirroring how
     * saveSession writes them. An empty result yields an empty Filter.
     */
    private fun getFilters(db: SQLiteDatabase, playerId: Int, streetId: Int): Filter {
        val filter = Filter()
        db.query("FiltersTable", arrayOf("name", "range"), "player_id = ? AND street_id = ?", arrayOf(playerId.toString(), streetId.toString()), null, null, null)
                .forEach { if (it.getString(0) != null)
                        filter.ownFilters += OwnHit(it.getString(1).bitSetFromRangeString(), it.getString(0))
                             else filter.selectedHits.add(it.getString(1).bitSetFromRangeString()) }.close()
        return filter
    }

    /**
     * Does not check for an existing row, and the schema has no uniqueness on firestore_id.
     * checkIfSharedSessionExists is the way to test for one first.
     */
    fun saveSharedSession(firestoreId: String, name: String, playerName: String, dateTime: DateTime, saveByUser: Boolean) {
        val db = writableDatabase
        val values = ContentValues()
        values.put("firestore_id", firestoreId)
        values.put("name", name)
        values.put("player_name", playerName)
        values.put("datetime", dateTime.millis)
        values.put("send_by_user", if (saveByUser) 1 else 0)
        db.insert("SharedSessionsTable", null, values)
        db.close()
    }

    fun checkIfSharedSessionExists(firestoreId: String):Boolean {
        val db = readableDatabase
        val cursor = db.query("SharedSessionsTable", arrayOf("_id"), "firestore_id = ?",
            arrayOf(firestoreId),  null, null,  null)
        val exists = cursor.moveToFirst()
        cursor.close()
        db.close()
        return exists
    }

    /**
     * Returns either sessions sent by the user or received ones, newest first. Columns are looked
     * up by name here rather than by position.
     */
    fun getAllSharedSessions(saveByUser: Boolean): List<DBSharedSession> {
        val db = readableDatabase
        val cursor = db.query("SharedSessionsTable", arrayOf("*"), "send_by_user = ?", arrayOf(if (saveByUser) "1" else "0"), null, null, "datetime DESC")
        val list = cursor.toList {
            DBSharedSession(
                id = cursor.getInt(cursor.getColumnIndex("_id")),
                name = cursor.getString(cursor.getColumnIndex("name")),
                playerName = cursor.getString(cursor.getColumnIndex("player_name")),
                fireStoreId = cursor.getString(cursor.getColumnIndex("firestore_id")),
                dateTime = DateTime(cursor.getLong(cursor.getColumnIndex("datetime"))),
                sendByUser = cursor.getInt(cursor.getColumnIndex("send_by_user")) != 0
            ) }
        cursor.close()
        db.close()
        return list
    }

    fun deleteSharedSession(dbId: Int) {
        val db = writableDatabase
        db.delete("SharedSessionsTable", "_id = ?", arrayOf(dbId.toString()))
        db.close()
    }

}
