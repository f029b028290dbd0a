/*
 * Writes database rows as XML-like markup into an in-memory buffer through the inner Exporter,
 * then copies that buffer to a file opened in the constructor. exportData dumps every ordinary
 * table listed in sqlite_master as plain text. exportUrsumData_Ploha dumps the ploha rows of one
 * GJ with their stablo, visina and grmlje rows, plus all of params and ploha_deleted, and writes
 * the buffer encrypted through CryptLib. Both export methods close the exporter and the file when
 * they finish, so each instance serves one export.
 */
package hr.garsarel.ursumteren;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class DatabaseDump {
	private ByteArrayOutputStream bos;
	private BufferedOutputStream bos_final;

	private Exporter mExporter;
	private SQLiteDatabase mDb;
	private String mDestXmlFilename;

	/**
	 * Throws when the destination file cannot be created, so no export runs without it.
	 */
	public DatabaseDump(SQLiteDatabase db,
			String destXmlFilenameWithCompletePath) throws IOException {
		mDb = db;
		mDestXmlFilename = destXmlFilenameWithCompletePath;
		try {
			File file = new File(mDestXmlFilename);
			Log.i("DEBUG", file.getAbsolutePath());
			// Deleting and recreating the file means an export that fails before writing leaves an
			// empty file, not stale data.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			Log.i("DEBUG", file.getAbsolutePath());
			// The markup goes into bos in memory, and nothing reaches the file until an export
			// method copies or encrypts the buffer at the end.
			FileOutputStream fos = new FileOutputStream(file);
			bos = new ByteArrayOutputStream();
			bos_final = new BufferedOutputStream(fos);
			mExporter = new Exporter(bos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Filters child tables by ploha_id through a subquery on ploha, so only rows belonging to
	 * plots of the given GJ are exported, while params and ploha_deleted are exported in full.
	 */
	public void exportUrsumData_Ploha(String gj) {
		try {
			mExporter.startDbExport("URSUM_TEREN");

			// String.valueOf turns a null gj into the text "null", which is then bound as an
			// ordinary string.
			String[] gjArgs = new String[] { String.valueOf(gj) };
			exportTable("ploha", "SELECT * FROM ploha WHERE GJ=?", gjArgs);
			exportTable("stablo", "SELECT * FROM stablo WHERE ploha_id in (SELECT _id FROM ploha WHERE GJ=?)", gjArgs);
			exportTable("visina", "SELECT * FROM visina WHERE ploha_id in (SELECT _id FROM ploha WHERE GJ=?)", gjArgs);
			exportTable("grmlje", "SELECT * FROM grmlje WHERE ploha_id in (SELECT _id FROM ploha WHERE GJ=?)", gjArgs);
			exportTable("params", "SELECT * FROM params", new String[0]);
			exportTable("ploha_deleted", "SELECT * FROM ploha_deleted", new String[0]);

			mExporter.endDbExport();
			// Closing a ByteArrayOutputStream has no effect, so bos.toString() below still reads
			// the whole buffer.
			mExporter.close();
			try
            {				
				CryptLib _crypt = new CryptLib();
				// ivSource must have at least 16 bytes and keySource at least 16, because the loop
				// indexes both up to 15; later keySource bytes are ignored.
				byte[] ivSource = "Pomocni radnik  ".getBytes();
				byte[] keySource = "Glavni vodja       ".getBytes();
				byte[] keyBytes = new byte[16];
				for (int i=0; i<16; i++) {
					keyBytes[i] = (byte) (keySource[i] - 3);
					ivSource[i] = (byte) (ivSource[i] + 5);
				}

				
				// trim removes the newline that Base64.DEFAULT appends, so it is not part of the
				// text passed to CryptLib.SHA256.
				String key = CryptLib.SHA256(Base64.encodeToString(keyBytes, Base64.DEFAULT).trim(), 32);
				String iv =  CryptLib.generateIV(ivSource);
				
				// bos.toString decodes the buffered markup with the platform default charset
				// before it is encrypted.
				String encrypted_text =  _crypt.encrypt(bos.toString(), key, iv);
				bos_final.write(encrypted_text.getBytes());
				bos_final.flush();
				bos_final.close();
            } 
            catch (NoSuchAlgorithmException e) 
            {					
                // On any cryptographic failure the trace is printed and nothing is written, so the
                // freshly created file stays empty.
                e.printStackTrace();
            } 
            catch (NoSuchPaddingException e) 
            {				
                e.printStackTrace();
            } 
            catch (BadPaddingException e) 
            {
                e.printStackTrace();
            } 
            catch (InvalidKeyException e) 
            {				
                e.printStackTrace();
            } 
            catch (IllegalBlockSizeException e) 
            {				
                e.printStackTrace();
            } 
            catch (InvalidAlgorithmParameterException e) 
            {				
                e.printStackTrace();
            }
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The file stream is closed whether the export succeeded or failed.
			closeFile();
		}
	}
	

	public void exportData() {
		try {
			// The database element's name attribute is the database file path.
			mExporter.startDbExport(mDb.getPath());
			// sqlite_master lists indexes, views and triggers as well as tables, so rows are
			// filtered by type below.
			Cursor cur = mDb.rawQuery("SELECT * FROM sqlite_master", new String[0]);
			
			//Iterate over tables
			cur.moveToFirst();
			String tableName;
			// On an empty result moveToFirst leaves the position equal to the count, so the loop
			// body never runs.
			while (cur.getPosition() < cur.getCount()) {
				tableName = cur.getString(cur.getColumnIndex("name"));
				
				if (tableName.equals("android_metadata") ||
						tableName.equals("sqlite_sequence") ||
						!cur.getString(cur.getColumnIndex("type")).equals("table")){
					//All sqlite databases have this table. We should skip it. Indexes and the like
					//hold no rows of their own.
				} else {
					// A null query makes exportTable select the whole table.
					exportTable(tableName, null, new String[0]);
				}
				
				cur.moveToNext();
			}
			cur.close();

			mExporter.endDbExport();
			mExporter.close();
			// Unlike the GJ export, this copies the markup to the file unencrypted.
			bos.writeTo(bos_final);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeFile();
		}
	}

	private void closeFile() {
		try {
			bos_final.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the rows in an element named after the table; each row becomes a row element holding
	 * one element per column, named after that column.
	 */
	private void exportTable(String tableName, String sqlquery, String[] args) throws IOException {
		mExporter.startTableElement(tableName);
		if (sqlquery==null)
			sqlquery = "select * from " + tableName;

		Cursor cur = mDb.rawQuery(sqlquery, args);

		int numcols = cur.getColumnCount();

		//Iterate over rows
		cur.moveToFirst();
		while (cur.getPosition() < cur.getCount()) {

			mExporter.startRow();
			String name;
			String val;
			for (int idx = 0; idx < numcols; idx++) {
				name = cur.getColumnName(idx);
				// getString returns null for a SQL NULL, which addColumnElement writes as the text
				// "null".
				val = cur.getString(idx);
				mExporter.addColumnElement(name, val);
			}

			mExporter.endRow();
			cur.moveToNext();
		}

		cur.close();

		mExporter.endTableElement(tableName);
	}


	/**
	 * Turns each markup piece into bytes with the platform default charset and writes it straight
	 * to the given stream, so callers must call the start and end methods in matching order to get
	 * nested elements.
	 */
	class Exporter {

		private static final String START_DB = "<export-database name='";
		private static final String END_DB = "</export-database>";
		private static final String START_TABLE = "<table name='";
		private static final String END_TABLE = "</table>";
		private static final String START_ROW = "<row>";
		private static final String END_ROW = "</row>";
		private static final String START_COL = "<col name='";
		private static final String CLOSING_WITH_TICK = "'>";
		private static final String END_COL = "</col>";
		private OutputStream mbufferos;

		public Exporter(OutputStream os) {
			mbufferos = os;
		}
		
		/**
		 * The null check lets close run even when no stream was supplied.
		 */
		public void close() throws IOException {
			if(mbufferos != null)
				mbufferos.close();
		}

		public void startDbExport(String dbName) throws IOException {
			StringBuilder stb = new StringBuilder();
			stb.append(START_DB).append(dbName).append(CLOSING_WITH_TICK);
			mbufferos.write(stb.toString().getBytes());
		}

		public void endDbExport() throws IOException {
			mbufferos.write(END_DB.getBytes());
		}

		public void startTableElement(String tableName) throws IOException {
			String st = "<" + tableName + ">";
			mbufferos.write(st.getBytes());
		}

		public void startTable(String tableName) throws IOException {
			String st = START_TABLE + tableName + CLOSING_WITH_TICK;
			mbufferos.write(st.getBytes());
		}

		public void endTable() throws IOException {
			mbufferos.write(END_TABLE.getBytes());
		}
		
		public void endTableElement(String tableName) throws IOException {
			String st = "</" + tableName + ">";
			mbufferos.write(st.getBytes());
		}

		public void startRow() throws IOException {
			mbufferos.write(START_ROW.getBytes());
		}

		public void endRow() throws IOException {
			mbufferos.write(END_ROW.getBytes());
		}

		public void addColumn(String name, String val) throws IOException {
			StringBuilder stb = new StringBuilder();
			stb.append(START_COL).append(name).append(CLOSING_WITH_TICK)
			.append(val)
			.append(END_COL);
			mbufferos.write(stb.toString().getBytes());
		}
		public void addColumnElement(String name, String val) throws IOException {
			StringBuilder stb = new StringBuilder();
			// htmlEncode escapes only the value; the column name becomes the tag name as it
			// stands.
			stb.append("<").append(name).append(">")
			.append(TextUtils.htmlEncode(String.valueOf(val)))
			.append("</").append(name).append(">");
			mbufferos.write(stb.toString().getBytes());
		}
		
	}
}
