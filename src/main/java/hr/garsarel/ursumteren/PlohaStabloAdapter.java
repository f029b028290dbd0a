/*
 * Shows cursor rows in one of two layouts, chosen by the suho flag given at construction. Column
 * indexes are looked up once from the cursor passed in. For each row, bindView shows the vrsta
 * code, the dodatno1 text that LookupData returns for that code, debstup and broj. The status
 * column is shown only in the suho layout, which uses its own view ids ending in 1.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class PlohaStabloAdapter extends CursorAdapter {
	
	private LayoutInflater mInflater;
	/**
	 * The indexes come from the cursor given to the constructor, so any later cursor must have the
	 * same columns.
	 */
	int colidx_vrsta,colidx_broj,colidx_debstup,colidx_status;
	LookupData mLookupData;
	boolean mSuho;
	
    public PlohaStabloAdapter(Context context,
            Cursor c, int flags, boolean suho, LookupData lookupdata) {
        super(context, c, flags);
        mInflater = (LayoutInflater)context.getSystemService
        		(Context.LAYOUT_INFLATER_SERVICE);
        mSuho = suho;
        colidx_vrsta = c.getColumnIndex("vrsta");
        colidx_broj = c.getColumnIndex("broj");
        colidx_debstup = c.getColumnIndex("debstup");
        // Without suho the status index stays 0 and is never read.
        if (mSuho) colidx_status = c.getColumnIndex("status");
		mLookupData = lookupdata;
    }
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The same flag picks the layout here and the set of view ids in bindView, so the two must
		// stay paired.
		return mInflater.inflate(mSuho ? R.layout.fragment_plohastablosuho : R.layout.fragment_plohastablo, parent, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int vrsta = cursor.getInt(colidx_vrsta);
		int broj = cursor.getInt(colidx_broj);
		int debstup = cursor.getInt(colidx_debstup);
		
		if (mSuho) {
			TextView textview_status = (TextView) view.findViewById(R.id.fps_status1);
			textview_status.setText(cursor.getString(colidx_status));
			
			TextView textview_sifra = (TextView) view.findViewById(R.id.fps_sifra1);
			textview_sifra.setText(String.valueOf(vrsta));

			TextView textview_naziv = (TextView) view.findViewById(R.id.fps_naziv1);
			// getVrsta is called for every bound row.
			textview_naziv.setText(mLookupData.getVrsta(vrsta).dodatno1);
			
			TextView textview_debstup = (TextView) view.findViewById(R.id.fps_debstup1);
			textview_debstup.setText(String.valueOf(debstup));

			TextView textview_broj = (TextView) view.findViewById(R.id.fps_broj1);
			textview_broj.setText(String.valueOf(broj));
		} else {
			TextView textview_sifra = (TextView) view.findViewById(R.id.fps_sifra);
			textview_sifra.setText(String.valueOf(vrsta));

			TextView textview_naziv = (TextView) view.findViewById(R.id.fps_naziv);
			// This is the same name lookup as in the suho branch, written into the view ids
			// without the 1 suffix.
			textview_naziv.setText(mLookupData.getVrsta(vrsta).dodatno1);
			
			TextView textview_debstup = (TextView) view.findViewById(R.id.fps_debstup);
			textview_debstup.setText(String.valueOf(debstup));

			TextView textview_broj = (TextView) view.findViewById(R.id.fps_broj);
			textview_broj.setText(String.valueOf(broj));
		}
	}
}
