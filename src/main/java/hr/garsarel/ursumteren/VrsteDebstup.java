/*
 * Collects the distinct species codes and distinct debstup values from the cursor's remaining rows
 * into two separate sets, so which values came from the same row is not kept.
 */
package hr.garsarel.ursumteren;

import android.database.Cursor;

import java.util.HashSet;

public class VrsteDebstup {

	public VrsteDebstup(Cursor vrsteCursor) {

		int colidx_debstup = vrsteCursor.getColumnIndex(DbHelper.COL_DEBSTUP.name());
		int colidx_vrsta = vrsteCursor.getColumnIndex(DbHelper.COL_VRSTA.name());

		// Reads from the cursor's current position onward and leaves it after the last row.
		while (vrsteCursor.moveToNext()) {
			vrste.add(vrsteCursor.getInt(colidx_vrsta));
			debstup.add(vrsteCursor.getInt(colidx_debstup));
		}
	}

	HashSet<Integer> vrste = new HashSet<Integer>();
	HashSet<Integer> debstup = new HashSet<Integer>();

}
