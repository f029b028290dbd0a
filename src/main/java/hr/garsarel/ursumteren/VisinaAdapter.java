/*
 * Shows height records from a cursor, with a fixed gray header row in front of them. Every list
 * position above 0 maps to cursor row position minus one in getView, getItemId and getItem, and
 * getCount adds one for the header. Data rows are bound in bindView, which resolves the species
 * code to a name through LookupData. Column indexes are found once, in the constructor.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

final class VisinaAdapter extends CursorAdapter {

	private LayoutInflater mInflater;

	private LookupData mLookupData;

	public VisinaAdapter(Context context, Cursor c, int flags, LookupData lookupData) {
		super(context, c, flags);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The cursor must be non-null here, and since indexes are looked up only once, any cursor
		// swapped in later needs the same columns.
		colidx_vrsta = c.getColumnIndex(DbHelper.COL_VRSTA.name());
		colidx_prsnipromjer = c.getColumnIndex(DbHelper.COL_PRSNIPROMJER.name());
		colidx_visina = c.getColumnIndex(DbHelper.COL_VISINA.name());
		colidx_izvrtak = c.getColumnIndex(DbHelper.COL_IZVRTAK.name());

		mLookupData = lookupData;

	}

	private int colidx_vrsta;
	private int colidx_prsnipromjer;
	private int colidx_visina;
	private int colidx_izvrtak;

	@Override
	public int getCount() {
		int total = super.getCount();
		// One extra row for the header, so an empty cursor still shows the header alone.
		return total + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position > 0) {
			// Shifts to the cursor row: list position 1 binds cursor row 0.
			return super.getView(position - 1, convertView, parent);
		}
		else {
			// The header has a view type of its own, so a recycled view here is a header row too.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fragment_visine, parent, false);
			}

			((TextView) convertView.findViewById(R.id.fv_no)).setText("");
			TextView sifra = (TextView) convertView.findViewById(R.id.fv_sifra);
			sifra.setText("ŠIF");
			sifra.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView naziv = (TextView) convertView.findViewById(R.id.fv_naziv);
			naziv.setText("VRSTA");
			naziv.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView debstup = (TextView) convertView.findViewById(R.id.fv_debstup);
			debstup.setText("PP");
			debstup.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView visina = (TextView) convertView.findViewById(R.id.fv_visina);
			visina.setText("H");
			visina.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView izvrtak = (TextView) convertView.findViewById(R.id.fv_izvrtak);
			izvrtak.setText("D");
			izvrtak.setGravity(Gravity.CENTER_HORIZONTAL);

			convertView.setBackgroundColor(Color.GRAY);

			return convertView;
		}

	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Keeps the gray, centred header view from being recycled into a data row.
		return position == 0 ? 1 : 0;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		// The number column counts cursor rows from 1, so list position 3 (cursor row 2) shows
		// "3."; pp, height and izvrtak are shown as floats.
		int vrsta = cursor.getInt(colidx_vrsta);

		((TextView) convertView.findViewById(R.id.fv_no)).setText(String.valueOf(cursor.getPosition() + 1) + ".");
		((TextView) convertView.findViewById(R.id.fv_sifra)).setText(String.valueOf(vrsta));
		((TextView) convertView.findViewById(R.id.fv_naziv)).setText(mLookupData.getVrsta(vrsta).dodatno1);
		((TextView) convertView.findViewById(R.id.fv_debstup)).setText(String.valueOf(cursor.getFloat(colidx_prsnipromjer)));
		((TextView) convertView.findViewById(R.id.fv_visina)).setText(String.valueOf(cursor.getFloat(colidx_visina)));
		((TextView) convertView.findViewById(R.id.fv_izvrtak)).setText(String.valueOf(cursor.getFloat(colidx_izvrtak)));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return mInflater.inflate(R.layout.fragment_visine, parent, false);
	}

	@Override
	public long getItemId(int position) {
		// The header reports id 0; data rows return the id of the shifted cursor row.
		if (position > 0) {
			return super.getItemId(position - 1);
		}
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// null marks the header, so callers can tell it apart from data rows.
		if (position == 0)
			return null;
		else
			return super.getItem(position - 1);
	}
}
