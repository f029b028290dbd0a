/*
 * Keeps a local SQLite store of ploha rows and their child rows in stablo (a broj count per vrsta
 * and debstup), visina (single pp, visina and izvrtak readings) and grmlje (grmlje_id lists), plus
 * ploha_deleted, which logs the Uid of each removed ploha, and params, a name/value table of
 * device details. The schema comes from static Column arrays that cmdCreateTable turns into CREATE
 * TABLE statements in onCreate and onUpgrade. Every writer that changes a ploha or its child rows
 * ends by calling updatePlohaLastUpdate, so LastUpdate follows each edit. A ploha is found by _id
 * or by its gj plus broj_plohe pair; the Cursor-returning readers leave closing to the caller.
 */
package hr.garsarel.ursumteren;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class DbHelper extends SQLiteOpenHelper {

	private static final String NAME = "ursumteren_db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on the next open; any target from
     * 14 to 17 drops and rebuilds every table.
     */
    private static final Integer VERSION = 17;

	static final String TYPE_INT = "INTEGER";
	static final String TYPE_FLOAT = "FLOAT";
	static final String TYPE_TEXT = "TEXT";
	static final String TYPE_NOTNULL = "NOT NULL";
	static final String TYPE_NULL = "NULL";

    /**
     * Held for updateID, which reads system services and settings through it, and for
     * deleteDatabase.
     */
    private final Context mContext;
    
    protected static final String EXPORT_FILENAME ="URSUM_TEREN_EXPORT";
    
    static final String PLOHA_TABLE_NAME = "ploha";
    /**
     * Shared as the key of all five tables; AUTOINCREMENT keeps SQLite from reusing the _id of a
     * deleted row.
     */
    static final Column COL_ID = new Column("_id", TYPE_INT, "PRIMARY KEY AUTOINCREMENT " + TYPE_NOTNULL);
    static final Column COL_GJ = new Column("gj", TYPE_TEXT, TYPE_NOTNULL);
    static final Column COL_BROJ_PLOHE = new Column("broj_plohe", TYPE_TEXT, TYPE_NOTNULL);
    static final Column COL_X = new Column("x", TYPE_FLOAT, TYPE_NULL);
    static final Column COL_Y = new Column("y", TYPE_FLOAT, TYPE_NULL);
    static final Column COL_VODJA = new Column("VodjaGrupe", TYPE_TEXT, TYPE_NULL);
    static final Column COL_POMOCNI = new Column("PomocniRadnik", TYPE_TEXT, TYPE_NULL);
    static final Column COL_VRIJEME = new Column("VrijemeDolaska", TYPE_TEXT, TYPE_NULL);
    /**
     * The default applies only when an insert leaves the column out; getNewPlohaId never sets it,
     * so each new ploha starts at 12.62.
     */
    static final Column COL_POLUMJER = new Column("PolumjerPlohe", TYPE_FLOAT, "DEFAULT 12.62");
    static final Column COL_POSTANAK = new Column("Postanak", TYPE_TEXT, TYPE_NULL);
    static final Column COL_SKLOP = new Column("Sklop", TYPE_TEXT, TYPE_NULL); 
    static final Column COL_KAKVOCA = new Column("KakvocaSastojine", TYPE_TEXT, TYPE_NULL);
    static final Column COL_EROZIJA = new Column("TipErozije", TYPE_TEXT, TYPE_NULL);
    static final Column COL_RASLINJE = new Column("Raslinje", TYPE_INT, TYPE_NULL);
    static final Column COL_LISTINAC = new Column("Listinac", TYPE_INT, TYPE_NULL);
    static final Column COL_KAMEN = new Column("Kamenitost", TYPE_INT, TYPE_NULL);    
    static final Column COL_FUEL = new Column("FuelType", TYPE_INT, TYPE_NULL); 
    static final Column COL_VRSTASUME = new Column("VrstaSume", TYPE_INT, TYPE_NULL);
    static final Column COL_NAPOMENA = new Column("Napomena", TYPE_TEXT, TYPE_NULL);
    static final Column COL_LASTUPDATE = new Column("LastUpdate", TYPE_TEXT, TYPE_NULL);
    /**
     * NOT NULL; getNewPlohaId fills it with a random UUID and deletePloha copies it into
     * ploha_deleted before removing the row.
     */
    static final Column COL_UID = new Column("Uid", TYPE_TEXT, TYPE_NOTNULL);
    /**
     * Array order sets both the column order of CREATE TABLE ploha and the projection order in
     * PLOHA_COLUMN_NAMES.
     */
    static final Column[] ploha_columns = new Column[] 
    		{COL_ID, COL_GJ, COL_BROJ_PLOHE, 
    		COL_VODJA, COL_POMOCNI, COL_VRIJEME, 
    		COL_POLUMJER, COL_POSTANAK, COL_SKLOP,
    		COL_KAKVOCA, COL_EROZIJA, COL_RASLINJE,
    		COL_LISTINAC, COL_KAMEN, COL_FUEL, COL_VRSTASUME, COL_NAPOMENA, COL_LASTUPDATE,
       		COL_UID };
 
    
    
    
    static final String STABLO_TABLE_NAME = "stablo";
    /**
     * Links child rows to ploha._id with only a NOT NULL rule and no foreign key, so deletePloha
     * has to remove the child rows itself.
     */
    static final Column COL_PLOHAID = new Column("ploha_id", TYPE_INT, TYPE_NOTNULL);   
    static final Column COL_VRSTA = new Column("vrsta", TYPE_INT, TYPE_NULL);
    static final Column COL_DEBSTUP = new Column("debstup", TYPE_INT, TYPE_NULL);
    static final Column COL_BROJ = new Column("broj", TYPE_INT, TYPE_NULL);
    /**
     * Splits stablo rows into two groups: NULL or empty status marks ordinary rows, and any other
     * text marks Dojava rows, which the isDojava queries select.
     */
    static final Column COL_STATUS = new Column("status", TYPE_TEXT, TYPE_NULL);

    static final Column[] stablo_columns = new Column[] { COL_ID, COL_PLOHAID,
        COL_VRSTA, COL_DEBSTUP, COL_BROJ, COL_STATUS};

    static final String VISINA_TABLE_NAME = "visina";
    static final Column COL_VISINA = new Column("visina", TYPE_FLOAT, TYPE_NULL);   
    static final Column COL_PRSNIPROMJER = new Column("pp", TYPE_FLOAT, TYPE_NULL);   
    static final Column COL_IZVRTAK = new Column("izvrtak", TYPE_FLOAT, TYPE_NULL);   
    
    static final Column[] visina_columns = new Column[] { COL_ID, COL_PLOHAID,
    	COL_VRSTA, COL_PRSNIPROMJER, COL_VISINA, COL_IZVRTAK};


    static final String GRMLJE_TABLE_NAME = "grmlje";
    static final Column COL_GRMLJEID = new Column("grmlje_id", TYPE_INT, TYPE_NOTNULL);
    static final Column[] grmlje_columns = new Column[] { COL_ID, COL_PLOHAID, COL_GRMLJEID};    
    
    static final String DELETED_TABLE_NAME = "ploha_deleted";
    /**
     * Stores only the Uid of each deleted ploha, under its own autoincrement _id.
     */
    static final Column[] deleted_columns = new Column[] { COL_ID, COL_UID};    
    
    private static final String DROP_PLOHA_CMD = "DROP TABLE IF EXISTS ".concat(PLOHA_TABLE_NAME); 
    private static final String DROP_STABLO_CMD = "DROP TABLE IF EXISTS ".concat(STABLO_TABLE_NAME); 
    private static final String DROP_VISINA_CMD = "DROP TABLE IF EXISTS ".concat(VISINA_TABLE_NAME); 
    private static final String DROP_GRMLJE_CMD = "DROP TABLE IF EXISTS ".concat(GRMLJE_TABLE_NAME); 
    private static final String DROP_DELETED_CMD = "DROP TABLE IF EXISTS ".concat(DELETED_TABLE_NAME); 
    

	/**
	 * Name arrays used as full projections by getPlohaCursor, getPlohaRow and getGrmljeCursor.
	 */
	static final String PLOHA_COLUMN_NAMES[] = Column.ColumnsToStrings(ploha_columns);
	static final String STABLO_COLUMN_NAMES[] = Column.ColumnsToStrings(stablo_columns);
	static final String VISINA_COLUMN_NAMES[] = Column.ColumnsToStrings(visina_columns);
	static final String GRMLJE_COLUMN_NAMES[] = Column.ColumnsToStrings(grmlje_columns);
	
    
	/**
	 * Returns the distinct vrsta values in the stablo rows of one ploha, taken from Dojava rows
	 * when isDojava is true and from ordinary rows otherwise; gives an empty set when none match.
	 */
	public HashSet <Integer> getUsedVrste(long plohaID, boolean isDojava) {
		SQLiteDatabase database = getReadableDatabase();
		HashSet <Integer> res = new HashSet<Integer>();
		final String sql = isDojava ?
				"SELECT DISTINCT vrsta FROM " + DbHelper.STABLO_TABLE_NAME + " WHERE ploha_id=? and (status is not null and status<>'')":
				"SELECT DISTINCT vrsta FROM " + DbHelper.STABLO_TABLE_NAME + " WHERE ploha_id=? and (status is null or status='')";
		Cursor cursor = database.rawQuery(sql, new String [] { String.valueOf(plohaID) });
		while (cursor.moveToNext()) {
			int vrsta = cursor.getInt(0);
			res.add(vrsta);
		}
		cursor.close();
		return res;
	}

	/**
	 * Same split as getUsedVrste, narrowed to one vrsta, giving the debstup values that already
	 * have rows, e.g. {3, 5} for two stablo rows with debstup 3 and 5.
	 */
	public HashSet <Integer> getUsedDebstup(long plohaID,  int vrsta, boolean isDojava) {
		SQLiteDatabase database = getReadableDatabase();
		HashSet <Integer> res = new HashSet<Integer>();
		final String sql = isDojava ?
				"SELECT DISTINCT debstup FROM " + DbHelper.STABLO_TABLE_NAME + " WHERE ploha_id=? and vrsta=? and (status is not null and status<>'')" :
				"SELECT DISTINCT debstup FROM " + DbHelper.STABLO_TABLE_NAME + " WHERE ploha_id=? and vrsta=? and (status is null or status='')";
		Cursor cursor = database.rawQuery(sql, new String [] { String.valueOf(plohaID), String.valueOf(vrsta) });
		while (cursor.moveToNext()) {
			int deb = cursor.getInt(0);
			res.add(deb);
		}
		cursor.close();
		return res;
	}
	

	/**
	 * Stamps LastUpdate with the current local time, e.g. 2-digit fields as "yyyy/MM/dd HH:mm:ss",
	 * whose zero padding lets the text sort in time order; an unknown plohaID updates no row and
	 * raises nothing.
	 */
	public void updatePlohaLastUpdate(long plohaID) {
		 final SimpleDateFormat sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	 ContentValues values = new ContentValues();
    	 String date = sdf.format(new Date());
    	 values.put(COL_LASTUPDATE.name(), date);
    	 SQLiteDatabase database = getWritableDatabase();
 		database.update(PLOHA_TABLE_NAME, values, COL_ID.name() +"=?", new String[] { String.valueOf(plohaID) }); 
	}
	
	/**
	 * Renames the ploha without checking that the new gj and broj pair is free; existsPloha does
	 * that check for callers that need it.
	 */
	public void updatePlohaBroj(long plohaID, String new_broj) {
	 	 ContentValues values = new ContentValues();
	 	 values.put(COL_BROJ_PLOHE.name(), new_broj);
	 	 SQLiteDatabase database = getWritableDatabase();
	 	 database.update(PLOHA_TABLE_NAME, values, COL_ID.name() +"=?", new String[] { String.valueOf(plohaID) }); 
	 	updatePlohaLastUpdate(plohaID);
	}
	
	/**
	 * Counts matching rows, so it is true for one or more ploha with this gj and broj_plohe.
	 */
	public boolean existsPloha(String gj, String broj) {
	    SQLiteDatabase db = getReadableDatabase();
	    return 0 <  DatabaseUtils.queryNumEntries(db, PLOHA_TABLE_NAME, COL_GJ.name() +"=? and " +COL_BROJ_PLOHE.name() +"=?", new String[] { gj, broj });
	} 

	/**
	 * Does nothing when no ploha has this _id; otherwise it logs the Uid first, then deletes
	 * grmlje, visina and stablo children before the ploha row, while the _id is still known to be
	 * valid.
	 */
	public void deletePloha(long plohaID) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		String uid = null; 
		String [] columns = new String[] { COL_UID.name() };
		String [] whArgs = new String[] { String.valueOf(plohaID)};
		Cursor cur = database.query(PLOHA_TABLE_NAME, columns, COL_ID.name() +"=?", whArgs, null, null, null);
		if (cur.moveToFirst()) {
			uid = cur.getString(0); 
			values.put(COL_UID.name(), uid);
			database.insert(DELETED_TABLE_NAME, null,  values);
			
			database.delete(GRMLJE_TABLE_NAME, COL_PLOHAID.name()+"=?", new String[] { String.valueOf(plohaID) }); 
			database.delete(VISINA_TABLE_NAME, COL_PLOHAID.name()+"=?", new String[] { String.valueOf(plohaID) });
			database.delete(STABLO_TABLE_NAME, COL_PLOHAID.name()+"=?", new String[] { String.valueOf(plohaID) });
			database.delete(PLOHA_TABLE_NAME, COL_ID.name()+"=?", new String[] { String.valueOf(plohaID) });
		}
		cur.close();
	}
	

	/**
	 * Lists every visina row of the ploha ordered by vrsta; the caller must close the Cursor.
	 */
	public Cursor getPlohaVisinaCursor(long plohaID) {
		SQLiteDatabase database = getReadableDatabase();
		return database.rawQuery("SELECT _id, vrsta, pp, visina, izvrtak FROM " +DbHelper.VISINA_TABLE_NAME + 
				" WHERE ploha_id=? ORDER BY vrsta", new String [] { String.valueOf(plohaID) });
	}
	

	/**
	 * Shorthand for the ordinary (non-Dojava) totals.
	 */
	public Cursor getPlohaStabloSumCursor(long plohaID) {
		return getPlohaStabloSumCursor(plohaID, false);
	}
	
	/**
	 * Sums broj per vrsta and debstup, and per status for Dojava, counting only debstup above 2;
	 * e.g. rows (vrsta 1, debstup 3, broj 2) and (1, 3, 5) become one row with broj 7, and a
	 * debstup 2 row is left out. The caller closes the Cursor.
	 */
	public Cursor getPlohaStabloSumCursor(long plohaID, boolean isDojava) {
		SQLiteDatabase database = getReadableDatabase();
		String sql = isDojava ? "SELECT rowid, vrsta, debstup, status, SUM(broj) as broj FROM " + DbHelper.STABLO_TABLE_NAME + 
		" WHERE ploha_id=? and not(status is null or status='')  and debstup>2 GROUP BY vrsta, status, debstup ORDER BY vrsta,status":
			"SELECT rowid, vrsta, debstup, SUM(broj) as broj FROM " + DbHelper.STABLO_TABLE_NAME + 
			" WHERE ploha_id=? and (status is null or status='')  and debstup >2 GROUP BY vrsta, debstup ORDER BY vrsta";

		return database.rawQuery(sql, new String [] { String.valueOf(plohaID) });
	}
	
	
	public int getPlohaStabloBroj(long plohaID, int vrsta, int debstup) {
		return getPlohaStabloBroj( plohaID, vrsta, debstup, false) ;
	}
	
	
	/**
	 * Returns the broj of the first matching stablo row, or 0 when there is none, so a missing row
	 * and a zero count read the same.
	 */
	public int getPlohaStabloBroj(long plohaID, int vrsta, int debstup, boolean isDojava) {
		SQLiteDatabase database = getReadableDatabase();
		int res = 0;
		final String sql = isDojava ?
				"SELECT broj FROM " + DbHelper.STABLO_TABLE_NAME + " WHERE ploha_id=? and vrsta=? and debstup=?  and (status is not null and status<>'')":
				"SELECT broj FROM " + DbHelper.STABLO_TABLE_NAME + " WHERE ploha_id=? and vrsta=? and debstup=?  and (status is null or status='') ";
		Cursor cursor = database.rawQuery(sql, new String [] { String.valueOf(plohaID), String.valueOf(vrsta), String.valueOf(debstup) });

		if (cursor.moveToFirst()) {
			res = cursor.getInt(0); 
		}
		cursor.close();
		return res; 
	}

	/**
	 * Leaves out any reading that is zero or negative, so it is stored as NULL; e.g. prsnipromjer
	 * 0, visina 23.5, izvrtak 0 stores only visina.
	 */
	public void addPlohaVisina(long plohaID, int vrsta, float prsnipromjer, float visina, float izvrtak) {
	 	 SQLiteDatabase database = getWritableDatabase();
	 	 ContentValues values = new ContentValues();
	 	 values.clear();
	 	 values.put(COL_PLOHAID.name(), plohaID);
	 	 values.put(COL_VRSTA.name(), vrsta);
	 	 if (prsnipromjer > 0) values.put(COL_PRSNIPROMJER.name(), prsnipromjer);
	 	 if (visina > 0) values.put(COL_VISINA.name(), visina);
	 	 if (izvrtak > 0) values.put(COL_IZVRTAK.name(), izvrtak);
	 	 
	 	database.insert(VISINA_TABLE_NAME, null, values);
	 	updatePlohaLastUpdate(plohaID);
	}

	/**
	 * Looks up the owning ploha first so its LastUpdate can be stamped; an unknown visinaID
	 * changes nothing. Unlike addPlohaVisina, it writes all four values as given, zeros included.
	 */
	public void updatePlohaVisina(long visinaID,  int vrsta, float prsnipromjer, float visina, float izvrtak) {
	 	 SQLiteDatabase database = getWritableDatabase();
	 	 ContentValues values = new ContentValues();
	 	long plohaID = -1;
	 	 Cursor cur = database.rawQuery("SELECT ploha_id FROM " + VISINA_TABLE_NAME+ " WHERE _id=?", new String [] { String.valueOf(visinaID)});
		if (cur.moveToFirst()) {
			plohaID = cur.getInt(0);
			values.put(COL_VRSTA.name(), vrsta);
			values.put(COL_PRSNIPROMJER.name(), prsnipromjer);
			values.put(COL_VISINA.name(), visina);
			values.put(COL_IZVRTAK.name(), izvrtak);
	
			database.update(VISINA_TABLE_NAME, values, "_id=?", new String[] { String.valueOf(visinaID) });

		 	updatePlohaLastUpdate(plohaID);
		}
		cur.close();
		 	 
			

	}

	/**
	 * Deletes the reading only after finding its ploha_id, so LastUpdate is stamped just when a
	 * row existed.
	 */
	public void deletePlohaVisina(long visinaID) {
	 	 SQLiteDatabase database = getWritableDatabase();
	 	 Cursor cur = database.rawQuery("SELECT ploha_id FROM " + VISINA_TABLE_NAME+ " WHERE _id=?", new String [] { String.valueOf(visinaID)});
		 	long plohaID = -1;
			if (cur.moveToFirst()) {
				plohaID = cur.getInt(0);
				database.delete(VISINA_TABLE_NAME, "_id=?", new String[] { String.valueOf(visinaID) });
				updatePlohaLastUpdate(plohaID);
			}			
			cur.close();
	}
	
	/**
	 * Replaces the whole grmlje list for the ploha: old rows go first, then each id is inserted,
	 * so a null or empty list clears it and a repeated id gives repeated rows.
	 */
	public void updateGrmlje(long plohaID, List <Integer> ids) {
	 	SQLiteDatabase database = getWritableDatabase();
	 	ContentValues values = new ContentValues();
	 	database.delete(GRMLJE_TABLE_NAME, "ploha_id=?", new String[] { String.valueOf(plohaID) });
	 	if (ids != null) {
			for (Integer id: ids) {
			 	values.clear();
			 	values.put(COL_PLOHAID.name(), plohaID);
			 	values.put(COL_GRMLJEID.name(),id);
			 	database.insert(GRMLJE_TABLE_NAME, null, values);
			}
	 	}
	 	updatePlohaLastUpdate(plohaID);
	}

	public void changeBrojStabla(long plohaID, int vrsta, int debstup, int broj) {
		changeBrojStabla( plohaID, vrsta, debstup, broj, null);	
	}

	/**
	 * The keys in values must be ploha column names, since they go straight into the UPDATE.
	 */
	public void updatePlohaParams(long plohaID, ContentValues values) {
	   SQLiteDatabase database = getWritableDatabase();
	   database.update(PLOHA_TABLE_NAME, values, DbHelper.COL_ID.name() + "=?", new String[] { String.valueOf(plohaID) });
	   updatePlohaLastUpdate(plohaID);
	}
	
	/**
	 * Adds broj, which may be negative, to the count of the stablo row for this ploha, vrsta and
	 * debstup; a non-null status matches that exact status, and null matches rows with NULL or
	 * empty status.
	 */
	public void changeBrojStabla(long plohaID, int vrsta, int debstup, int broj, String status) {
		SQLiteDatabase database = getWritableDatabase();
		String sql_plohaid = String.valueOf(plohaID);
		String sql_vrsta = String.valueOf(vrsta);
		String sql_debstup = String.valueOf(debstup);
		ContentValues values = new ContentValues();
		values.clear();
		
		Cursor cursor = null;
		
		if (status != null) {
			 cursor = database.query(DbHelper.STABLO_TABLE_NAME , new String[] { DbHelper.COL_ID.name(), DbHelper.COL_BROJ.name() },
				DbHelper.COL_PLOHAID.name() + "=? and " + DbHelper.COL_VRSTA.name() + "=? and " + DbHelper.COL_DEBSTUP.name() + "=? and (" + DbHelper.COL_STATUS.name() + "=?)", new String[] { sql_plohaid, sql_vrsta, sql_debstup, status },
				null, null, null);
		} else {
			cursor = database.query(DbHelper.STABLO_TABLE_NAME , new String[] { DbHelper.COL_ID.name(), DbHelper.COL_BROJ.name() },
					DbHelper.COL_PLOHAID.name() + "=? and " + DbHelper.COL_VRSTA.name() + "=? and " + DbHelper.COL_DEBSTUP.name() + "=? and (" + DbHelper.COL_STATUS.name() + " is null or " + DbHelper.COL_STATUS.name() + "='')",
							new String[] { sql_plohaid, sql_vrsta, sql_debstup },
							null, null, null);
		}
				
		// Only the first matching row is changed; any other row with the same key is left as is.
		if (cursor.moveToFirst()) {
			String id = String.valueOf(cursor.getLong(0));
			int existingBroj = cursor.getInt(1);
			// Adds in long so two large int values cannot wrap; e.g. existing 3 plus broj -3 gives
			// 0 and the row is deleted, while 3 plus 2 updates it to 5.
			long newBroj = (long) existingBroj + broj;
			if (newBroj <= 0) { 
				database.delete(STABLO_TABLE_NAME, "_id=?", new String[] { id });
			} else {
				values.put(DbHelper.COL_BROJ.name(), newBroj);
				database.update(DbHelper.STABLO_TABLE_NAME, values, "_id=?", new String[] { id });
			}
		} else {
			// With no row to change, only a positive broj creates one, so removing trees that were
			// never counted leaves the table unchanged.
			if (broj > 0) {
				values.put(DbHelper.COL_PLOHAID.name(), plohaID);
				values.put(DbHelper.COL_VRSTA.name(), vrsta);
				values.put(DbHelper.COL_DEBSTUP.name(), debstup);
				values.put(DbHelper.COL_BROJ.name(), broj);
				if (status != null) { 
					values.put(DbHelper.COL_STATUS.name(), status);
				}
				database.insert(DbHelper.STABLO_TABLE_NAME, null, values);
			}
		}
		cursor.close();
		// Stamped even when nothing was inserted, updated or deleted.
		updatePlohaLastUpdate(plohaID);
	}
	
	/**
	 * Returns the _id of the first ploha with this gj and broj_plohe, or -1 when none exists.
	 */
	public long getPlohaId(String gj, String broj) {
		long id = -1;
		SQLiteDatabase database = getWritableDatabase();
		String[] columns = new String[] {
				DbHelper.COL_ID.name() };
		String[] whargs = new String[] { gj, broj };
		Cursor cursor = database.query(PLOHA_TABLE_NAME, columns, String.format("%s=? and %s=?", DbHelper.COL_GJ.name(), DbHelper.COL_BROJ_PLOHE.name()), whargs,
				null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			id = cursor.getLong(0);
		} 
		cursor.close();
		return id;
	}

	/**
	 * Inserts a ploha with a fresh UUID Uid, VrstaSume 0 and LastUpdate set to now, and returns
	 * the new row id, or -1 if the insert fails; it does not check for an existing gj and broj
	 * pair.
	 */
	public long getNewPlohaId(String gjStr, String brojPlohe, String datumStr, String vodjaStr, String pomocniStr) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.clear();
		values.put(COL_GJ.name(), gjStr);
		values.put(COL_BROJ_PLOHE.name(), brojPlohe);
		values.put(COL_VODJA.name(), vodjaStr);
		values.put(COL_POMOCNI.name(), pomocniStr);
		values.put(COL_VRIJEME.name(), datumStr);
		values.put(COL_VRSTASUME.name(), 0);
		values.put(DbHelper.COL_UID.name(), UUID.randomUUID().toString());
		 final SimpleDateFormat sdf =  new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    	 String date = sdf.format(new Date());
    	 values.put(DbHelper.COL_LASTUPDATE.name(), date);
		return database.insert(PLOHA_TABLE_NAME, null, values);
	}
	
	

	/**
	 * Selects the ploha by _id with every column in PLOHA_COLUMN_NAMES; the caller closes the
	 * Cursor.
	 */
	public Cursor getPlohaCursor(long plohaID, String [] columns) {
		SQLiteDatabase database = getReadableDatabase();
		String sql = String.format(" %s=?", COL_ID.name());
		String [] args =  new String [] { String.valueOf(plohaID) };
		return database.query(DbHelper.PLOHA_TABLE_NAME, DbHelper.PLOHA_COLUMN_NAMES, sql, args, null, null,  null);
	}
	
	public Cursor getGrmljeCursor(long plohaID) {
		SQLiteDatabase database = getReadableDatabase();
		String sql = String.format(" %s=?", DbHelper.COL_PLOHAID.name());
		String [] args =  new String [] { String.valueOf(plohaID) };
		return database.query(GRMLJE_TABLE_NAME, GRMLJE_COLUMN_NAMES, sql, args, null, null, null);
	}

	/**
	 * Counts grmlje rows per grmlje_id across all ploha of one gj, most frequent first; an id
	 * stored twice on one ploha counts twice.
	 */
	public Cursor getGrmljeGJCursor(String gj) {
		SQLiteDatabase db = getReadableDatabase();        
        String sql = "SELECT grmlje_id, count(*) as cnt  FROM " + DbHelper.GRMLJE_TABLE_NAME + 
        	" WHERE ploha_id in (SELECT _id FROM " + DbHelper.PLOHA_TABLE_NAME + " WHERE " + DbHelper.COL_GJ.name() + "=?)" +
        	"  GROUP BY grmlje_id ORDER BY count(*) DESC;";
		return db.rawQuery(sql, new String [] { gj });
	}

	
	/**
	 * Copies the ploha row into ContentValues, so no Cursor is left open; an unknown id gives an
	 * empty ContentValues.
	 */
	public ContentValues getPlohaRow(long plohaID) {
		SQLiteDatabase database = getReadableDatabase();
		ContentValues values = new ContentValues();
		values.clear();
		Cursor cursor = database.query(DbHelper.PLOHA_TABLE_NAME, DbHelper.PLOHA_COLUMN_NAMES, String.format(" %s=?", DbHelper.COL_ID.name()),
				new String[] { String.valueOf(plohaID) }, null, null, null);
		
		if (cursor.moveToFirst()) {
			DatabaseUtils.cursorRowToContentValues(cursor, values);
		}
		cursor.close();
		return values;
	}

	/**
	 * Joins the table name and each column's all() text, separated by " ,"; e.g. ploha_deleted
	 * gives "CREATE TABLE ploha_deleted (" + COL_ID.all() + " ," + COL_UID.all() + ")".
	 */
	private static final String cmdCreateTable(String tableName, Column[] columns) {
		boolean first = true;
		StringBuffer buf = new StringBuffer("CREATE TABLE ");
		buf.append(tableName);
		buf.append(" (");
		for (Column column : columns) {
			if (!first) {
				buf.append(" ,");
			}
			first = false;
			buf.append(column.all());
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * The database is not opened here; SQLiteOpenHelper opens it, and runs onCreate or onUpgrade,
	 * on the first get*Database call.
	 */
	public DbHelper(Context context) {
		super(context, NAME, null, VERSION);
		this.mContext = context; 
	}

	/**
	 * Runs once when the database file does not exist yet; params is built last because
	 * createParams also fills in the device details.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(cmdCreateTable(PLOHA_TABLE_NAME, ploha_columns));
		db.execSQL(cmdCreateTable(STABLO_TABLE_NAME, stablo_columns));
		db.execSQL(cmdCreateTable(VISINA_TABLE_NAME, visina_columns));
		db.execSQL(cmdCreateTable(GRMLJE_TABLE_NAME, grmlje_columns));
		db.execSQL(cmdCreateTable(DELETED_TABLE_NAME, deleted_columns));
    	createParams(db);
	}

	/**
	 * Drops and rebuilds params, seeding the keys ident, account, device, creation_time and
	 * xml_version; updateID then overwrites the first three. creation_time uses dashes, unlike the
	 * slashes in LastUpdate.
	 */
	private void createParams(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS params;");
		db.execSQL("CREATE TABLE params(name text primary key not null, value text not null);");
    	ContentValues values = new ContentValues();
    	final SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	values.clear();
		values.put("name","ident");
		values.put("value", "");
		db.insert("params", null,values);
		
    	values.clear();
		values.put("name", "account");
		values.put("value", "");
		db.insert("params", null, values);
		
    	values.clear();
		values.put("name", "device");
		values.put("value", "");
		db.insert("params", null, values);
		
    	values.clear();
		values.put("name", "creation_time");
		values.put("value", sdf.format(new Date()) );
		db.insert("params", null, values);
		
    	values.clear();
		values.put("name", "xml_version");
		values.put("value", 2);    		
		db.insert("params", null, values);
		
		updateID(db);
	}
	
	/**
	 * Refreshes the device keys on an already open database, outside of onCreate and onUpgrade.
	 */
	public void updateID() {
		updateID(getWritableDatabase());
	}
	
	/**
	 * Each of ident, account and device is written as an update first, with an insert only when
	 * the key is missing, so it works on a seeded or an empty params table.
	 */
	public void updateID(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		WifiManager wimanager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		String ident = wimanager.getConnectionInfo().getMacAddress();
		// Falls back to UNKNOWN when the Wi-Fi manager returns no MAC text.
		if (ident == null) ident = "UNKNOWN";
		
		values.clear();
		values.put("value", ident);
		// update returns the number of changed rows; 0 means the key is missing, so name is added
		// to the same values and the row is inserted.
		if (db.update("params",  values, "name='ident'",	null) == 0) {
		
			values.put("name", "ident");
			db.insert("params",	null, values);
		}
		
		String account = "UNKNOWN";
		// Only the first account returned is recorded; with no accounts the value stays UNKNOWN.
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		if (accounts.length > 0) {
			account = accounts[0].name;
		} 
		values.clear();
		values.put("value", account);
		if (db.update("params",  values, "name='account'",	null) == 0) {
		
			values.put("name", "account");
			db.insert("params",	null, values);
		}

		// Builds one semicolon-separated KEY=value string from the kernel version, ANDROID_ID and
		// Build fields.
		String device = "OS_VERSION=" + System.getProperty("os.version");
		device = device + ";ANDROID_ID=" + Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		device = device + ";DEVICE=" + Build.DEVICE;
		device = device + ";MANUFACTURER=" + Build.MANUFACTURER;
		device = device + ";MODEL=" + Build.MODEL;
		device = device + ";PRODUCT=" + Build.PRODUCT;
		device = device + ";BRAND=" + Build.BRAND;
		device = device + ";DISPLAY=" + Build.DISPLAY;
		device = device + ";VERSION_RELEASE=" + Build.VERSION.RELEASE;
		device = device + ";ID=" + Build.ID;
				
		values.clear();
		values.put("value", device);
		if (db.update("params",  values, "name='device'",	null) == 0) {
			values.put("name", "device");
			db.insert("params",	null, values);
		}		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// With VERSION at 17, newVersion is always 17 here, so the first branch runs and the else
		// branch is reached only with a lower target.
		Log.i("DEBUG",String.format("onUpgrade: %d -> %d",  oldVersion, newVersion));
		// za verzije 14 do 17 sve se tablice izbace i ponovo stvore, svi podaci se gube
		if (newVersion == 14 || newVersion == 15 || newVersion == 16 || newVersion == 17) {
    		db.execSQL("DROP TABLE IF EXISTS stablo");
			db.execSQL("DROP TABLE IF EXISTS visina");
			db.execSQL("DROP TABLE IF EXISTS grmlje");
			db.execSQL("DROP TABLE IF EXISTS ploha");
			db.execSQL("DROP TABLE IF EXISTS ploha_deleted");
			db.execSQL(cmdCreateTable(PLOHA_TABLE_NAME, ploha_columns));
			db.execSQL(cmdCreateTable(STABLO_TABLE_NAME, stablo_columns));
			db.execSQL(cmdCreateTable(VISINA_TABLE_NAME, visina_columns));
			db.execSQL(cmdCreateTable(GRMLJE_TABLE_NAME, grmlje_columns));
			db.execSQL(cmdCreateTable(DELETED_TABLE_NAME, deleted_columns));
	    	createParams(db);
		} else {
			// For older targets the steps add up; e.g. newVersion 12 rebuilds params, drops grmlje
			// and recreates four tables, then drops and recreates visina again because 12 >= 9,
			// and an oldVersion below 7 also recreates stablo and ploha.
			if (newVersion == 13) {
		    	createParams(db);
			}
			if (newVersion >= 11) {
	    		db.execSQL("DROP TABLE IF EXISTS stablo");
				db.execSQL("DROP TABLE IF EXISTS visina");
				db.execSQL("DROP TABLE IF EXISTS ploha");
				if (newVersion == 12) {
					db.execSQL("DROP TABLE IF EXISTS grmlje");
			    	createParams(db);
				}
				 db.execSQL(cmdCreateTable(PLOHA_TABLE_NAME, ploha_columns));
				 db.execSQL(cmdCreateTable(STABLO_TABLE_NAME, stablo_columns));
				 db.execSQL(cmdCreateTable(VISINA_TABLE_NAME, visina_columns));
				 db.execSQL(cmdCreateTable(GRMLJE_TABLE_NAME, grmlje_columns));
			}
			 if (newVersion >= 9) {
					db.execSQL("DROP TABLE IF EXISTS visina");
				    db.execSQL(cmdCreateTable(VISINA_TABLE_NAME, visina_columns));
			 }
			 if (oldVersion < 7) {
				db.execSQL("DROP TABLE IF EXISTS stablo");
				db.execSQL("DROP TABLE IF EXISTS ploha");
				String plohaCmd, stabloCmd;
				
				plohaCmd = cmdCreateTable(PLOHA_TABLE_NAME, ploha_columns);
				stabloCmd = cmdCreateTable(STABLO_TABLE_NAME, stablo_columns);
				db.execSQL(plohaCmd);
				db.execSQL(stabloCmd);
			}	 
		}
	}

	/**
	 * Removes the database file through the Context, taking every table, params included, with it.
	 */
	void deleteDatabase() {
		mContext.deleteDatabase(NAME);
	}


}
