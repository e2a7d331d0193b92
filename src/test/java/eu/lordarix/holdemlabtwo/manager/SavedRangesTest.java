package eu.lordarix.holdemlabtwo.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import eu.lordarix.holdemlabtwo.HoldemLabApp;
import eu.lordarix.holdemlabtwo.R;
import eu.lordarix.holdemlabtwo.model.database.DBFolder;
import eu.lordarix.holdemlabtwo.model.database.DBItem;
import eu.lordarix.holdemlabtwo.model.database.DBRange;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Saved ranges and folders in SQLite, through the app's DataBaseManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedRangesTest {

    private final HoldemLabApp app = (HoldemLabApp) RuntimeEnvironment.getApplication();
    private final DataBaseManager db = app.getDatabaseManager();

    private List<DBItem> items(int folder) {
        return db.getItems(folder, false).blockingGet();
    }

    @Test
    public void newDatabaseHoldsThePredefinedRanges() {
        List<DBItem> top = items(0);
        assertEquals(1, top.size());
        DBFolder root = (DBFolder) top.get(0);
        assertEquals(app.getString(R.string.predefined_root), root.getName());
        assertTrue(root.isPredefined());

        List<DBItem> folders = items(root.getId());
        assertFalse(folders.isEmpty());
        List<DBRange> ranges = new ArrayList<>();
        for (DBItem folder : folders) {
            for (DBItem item : items(folder.getId())) ranges.add((DBRange) item);
        }
        assertFalse(ranges.isEmpty());
        for (DBRange range : ranges) {
            assertTrue(range.isPredefined());
            assertEquals(range.getName(), range.getHandsNumber(), range.getRange().getHands().cardinality());
        }
    }

    @Test
    public void foldersArePutRenamedDeletedAndRestored() {
        int parent = db.putFolder("Cash", 0, false);
        int child = db.putFolder("6max", parent, false);
        assertEquals(parent, db.findUpFolder(child).getId());

        db.updateFolder(child, "Full ring");
        assertEquals("Full ring", db.getFolder(child).getName());

        db.deleteFolder(child);
        assertNull(db.getFolder(child));
        db.putFolder(child, "Full ring", parent, false);
        assertEquals(new DBFolder(child, "Full ring", parent, false), items(parent).get(0));
    }

    @Test
    public void duplicateFolderNameIsFoundOnlyInTheSameFolderAndKind() {
        int parent = db.putFolder("Tournaments", 0, false);
        db.putFolder("Late", parent, false);
        assertTrue(db.checkIfFolderExists("Late", parent, false));
        assertFalse(db.checkIfFolderExists("Late", 0, false));
        assertFalse(db.checkIfFolderExists("Late", parent, true));
    }

    @Test
    public void rangesArePutUpdatedDeletedAndRestored() {
        int folder = db.putFolder("Opens", 0, false);
        db.putRange(null, "BTN", "\u0007", folder, 3);
        int id = db.checkIfRangeExists("BTN", folder);
        assertEquals(new DBRange(id, "BTN", folder, false, "\u0007", 3), items(folder).get(0));

        db.updateRange(id, "\u000f", 4, "BTN wide");
        assertEquals(-1, db.checkIfRangeExists("BTN", folder));
        DBRange updated = (DBRange) items(folder).get(0);
        assertEquals("BTN wide", updated.getName());
        assertEquals(4, updated.getRange().getHands().cardinality());

        db.deleteRange(id);
        assertTrue(items(folder).isEmpty());
        db.putRange(id, "BTN wide", "\u000f", folder, 4);
        assertEquals(updated, items(folder).get(0));
    }

    @Test
    public void aVersionOneDatabaseKeepsItsRangesThroughTheUpgrade() {
        File file = app.getDatabasePath("version1");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE FolderTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, parentFolder INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE RangeTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, range TEXT NOT NULL,"
                + " parentFolder INTEGER NOT NULL, count INTEGER NOT NULL)");
        old.execSQL("INSERT INTO RangeTable (name, range, parentFolder, count) VALUES ('CO', 'tft', 0, 2)");
        old.setVersion(1);
        old.close();

        String name = DataBaseManager.Companion.getDATABASE_NAME();
        DataBaseManager.Companion.setDATABASE_NAME("version1");
        try {
            DBRange range = null;
            for (DBItem item : new DataBaseManager(app).getItems(0, false).blockingGet()) {
                if (item.getName().equals("CO")) range = (DBRange) item;
            }
            assertEquals(2, range.getRange().getHands().cardinality());
            assertFalse(range.isPredefined());
        } finally {
            DataBaseManager.Companion.setDATABASE_NAME(name);
        }
    }
}
