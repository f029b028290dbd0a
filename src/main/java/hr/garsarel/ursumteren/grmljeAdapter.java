/*
 * Shows each cursor row as a bare TextView holding the naziv of the grmlje lookup entry whose id
 * is in the row's grmlje id column.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

class grmljeAdapter extends CursorAdapter {

	public grmljeAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new TextView(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The column index is looked up again on every bind rather than once.
		int colidx = cursor.getColumnIndex(DbHelper.COL_GRMLJEID.name());
		int grmljeId = cursor.getInt(colidx);
		String naziv = LookupData.getInstance(context).getGrmlje(grmljeId).naziv;
		((TextView)view).setText(naziv);
	}
  
}
