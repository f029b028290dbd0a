/*
 * Lists each distinct gj value in the PLOHA table with the number of rows that have it, bound
 * through a SimpleCursorAdapter to the gj_sifra and gj_broj_ploha views.
 */
package hr.garsarel.ursumteren;

import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

public class GjsActivity extends ListActivity {

	private DbHelper mDbHelper;
	private SQLiteDatabase mDB = null;
	private SimpleCursorAdapter mAdapter;
	private Cursor mCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gjs);

		mDbHelper = new DbHelper(this);
		mDB = mDbHelper.getWritableDatabase();

		String[] from = new String[] { DbHelper.COL_GJ.name(), "cnt" };

		int to[] = new int[] { R.id.gj_sifra, R.id.gj_broj_ploha };

		mAdapter = new SimpleCursorAdapter(this, R.layout.fragment_gjs, null,
				from, to, 0);
		setListAdapter(mAdapter);

		updateAdapter();
	}

	private void updateAdapter() {
		mCursor = readGJs();
		mAdapter.swapCursor(mCursor);
	}

	private Cursor readGJs() {
		// gjs
		return mDB.rawQuery("SELECT MIN(_id) as _id, gj, COUNT(_id) as cnt"
				+ " FROM PLOHA "
				+ " GROUP BY gj", null);
	}


	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate.
		mDB.close();
		super.onDestroy();
	}

}
