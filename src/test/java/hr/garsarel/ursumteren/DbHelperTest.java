/*
 * Drives DbHelper directly against the Robolectric database. JUnit builds a new instance for each
 * test, so the fields below create one plot in GJ "AA" per test. Each test calls the helper's
 * change methods, then reads the result back through the helper's own getters or through raw row
 * counts. The tests pin down tree counts that drop their row at zero, the split of live and dry
 * trees by status, how heights and shrubs are stored, and the schema rebuild on upgrade.
 */
package hr.garsarel.ursumteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final DbHelper mDb = new DbHelper(mContext);
	/**
	 * Every row the tests below write belongs to this plot.
	 */
	private final long mId = mDb.getNewPlohaId("AA", "1", "2024-04-05 10:00", "V", "P");

	/**
	 * Counts rows in the whole table, not only rows of mId, so stray rows would also show.
	 */
	private long count(String table) {
		return DatabaseUtils.queryNumEntries(mDb.getReadableDatabase(), table);
	}

	@Test
	public void changeBrojStablaAddsChangesAndDeletesAtZero() {
		// Subtracting from a class that has no row stores nothing, not a negative count.
		mDb.changeBrojStabla(mId, 1, 5, -1);
		assertEquals(0, count("stablo"));
		mDb.changeBrojStabla(mId, 1, 5, 3);
		mDb.changeBrojStabla(mId, 1, 5, 2);
		assertEquals(5, mDb.getPlohaStabloBroj(mId, 1, 5));
		// Trees with a status get their own rows. After these two calls the table holds three
		// rows, while the live count for class 5 stays 5.
		mDb.changeBrojStabla(mId, 1, 5, 4, "SD");
		mDb.changeBrojStabla(mId, 1, 5, 1, "SL");
		assertEquals(3, count("stablo"));
		assertEquals(5, mDb.getPlohaStabloBroj(mId, 1, 5));
		// 4 - 5 takes the SD row below zero, so that row goes. The dry total for the class is then
		// the SL row's 1.
		mDb.changeBrojStabla(mId, 1, 5, -5, "SD");
		assertEquals(1, mDb.getPlohaStabloBroj(mId, 1, 5, true));
		// 5 - 7 = -2 likewise removes the live row, leaving only the SL row in the table.
		mDb.changeBrojStabla(mId, 1, 5, -7);
		assertEquals(0, mDb.getPlohaStabloBroj(mId, 1, 5));
		assertEquals(1, count("stablo"));
	}

	@Test
	public void sumLeavesOutThinClassesAndGroupsDryByStatus() {
		// Live rows are species 1 in classes 2 and 3, and species 2 in class 4. Dry rows are class
		// 3 SD, class 3 SL and class 1 SL. Each cursor returns two rows, because the class 2 live
		// row and the class 1 dry row are left out. The first live row is class 3 with its count
		// of 2.
		mDb.changeBrojStabla(mId, 1, 2, 9);
		mDb.changeBrojStabla(mId, 1, 3, 2);
		mDb.changeBrojStabla(mId, 2, 4, 1);
		mDb.changeBrojStabla(mId, 1, 3, 1, "SD");
		mDb.changeBrojStabla(mId, 1, 3, 4, "SL");
		mDb.changeBrojStabla(mId, 1, 1, 4, "SL");
		Cursor live = mDb.getPlohaStabloSumCursor(mId);
		assertEquals(2, live.getCount());
		live.moveToFirst();
		assertEquals(3, live.getInt(live.getColumnIndex("debstup")));
		assertEquals(2, live.getInt(live.getColumnIndex("broj")));
		Cursor dry = mDb.getPlohaStabloSumCursor(mId, true);
		assertEquals(2, dry.getCount());
		dry.moveToLast();
		assertEquals("SL", dry.getString(dry.getColumnIndex("status")));
		assertEquals(4, dry.getInt(dry.getColumnIndex("broj")));
	}

	@Test
	public void deletingAnUnknownPlotChangesNothing() {
		mDb.changeBrojStabla(mId, 1, 5, 1);
		// An id 100 past the only plot matches nothing, so no row goes and no ploha_deleted entry
		// is written.
		mDb.deletePloha(mId + 100);
		assertEquals(1, count("ploha"));
		assertEquals(1, count("stablo"));
		assertEquals(0, count("ploha_deleted"));
	}

	@Test
	public void addLeavesZeroHeightsNullWhileUpdateStoresThem() {
		mDb.addPlohaVisina(mId, 1, 30, 0, 12);
		Cursor c = mDb.getPlohaVisinaCursor(mId);
		c.moveToFirst();
		assertTrue(c.isNull(3));
		mDb.updatePlohaVisina(c.getLong(0), 2, 31, 0, 0);
		c = mDb.getPlohaVisinaCursor(mId);
		c.moveToFirst();
		assertEquals(2, c.getInt(1));
		assertEquals(0f, c.getFloat(3), 0f);
		assertEquals(0f, c.getFloat(4), 0f);
	}

	@Test
	public void updateGrmljeReplacesTheListAndNullClearsIt() {
		mDb.updateGrmlje(mId, java.util.Arrays.asList(1, 2));
		mDb.updateGrmlje(mId, java.util.Arrays.asList(3));
		Cursor c = mDb.getGrmljeGJCursor("AA");
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		mDb.updateGrmlje(mId, null);
		assertEquals(0, count("grmlje"));
	}

	@Test
	public void upgradeFromAnOlderVersionRecreatesTheTables() {
		// The helper is closed and its file deleted, so a hand-made older database can take its
		// place under the same name.
		mDb.close();
		mContext.deleteDatabase("ursumteren_db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("ursumteren_db"), null);
		old.execSQL("CREATE TABLE ploha (_id INTEGER PRIMARY KEY, gj TEXT, broj_plohe TEXT)");
		old.execSQL("INSERT INTO ploha (gj, broj_plohe) VALUES ('AA', '1')");
		old.setVersion(16);
		old.close();

		DbHelper upgraded = new DbHelper(mContext);
		assertEquals(0, DatabaseUtils.queryNumEntries(upgraded.getReadableDatabase(), "ploha"));
		long id = upgraded.getNewPlohaId("AA", "2", "2024-04-05 10:00", "V", "P");
		// The rebuilt tables give new plots a 36-character Uid, accept a status on stablo rows,
		// and hold the params row xml_version.
		assertEquals(36, upgraded.getPlohaRow(id).getAsString("Uid").length());
		upgraded.changeBrojStabla(id, 1, 5, 1, "SD");
		assertEquals(1, upgraded.getPlohaStabloBroj(id, 1, 5, true));
		assertEquals("2", DatabaseUtils.stringForQuery(upgraded.getReadableDatabase(),
				"SELECT value FROM params WHERE name='xml_version'", null));
	}
}
