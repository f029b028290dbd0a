/*
 * Lists plots from the ploha table in a ListActivity backed by a SimpleCursorAdapter, filtered by
 * the GJ extra from the intent and optionally sorted. A plain tap opens EditPlohaActivity
 * read-only. A long press offers edit, renumber or delete. Every change and every sort goes
 * through updateAdapter, which requeries with the current GJ and mSortBy and swaps the new cursor
 * into the adapter. The database opened in onCreate and the last cursor are both closed in
 * onDestroy.
 */
package hr.garsarel.ursumteren;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class PloheActivity extends ListActivity {

	private SimpleCursorAdapter mAdapter;
	private DbHelper mDbHelper;
	private SQLiteDatabase mDB = null;
	private Cursor mCursor;
	/**
	 * Value the gj column is filtered on; an empty string lists plots of every gj.
	 */
	private String GJ;

	private static final int SORT_BY_BROJ = 1;
	private static final int SORT_BY_VRIJEME = 2;
	/**
	 * 0 matches neither constant, so until a sort button is pressed readPlohe passes no order and
	 * rows come in whatever order the database returns.
	 */
	private int mSortBy = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plohe);

		Bundle extras = getIntent().getExtras();
		GJ = extras.getString("GJ");

		// A missing extra becomes the empty string, which makes readPlohe's filter match every
		// row.
		if (GJ == null)
			GJ = "";
		
		// Create a database so you can access the data
		mDbHelper = new DbHelper(this);
		mDB = mDbHelper.getWritableDatabase();

		// Create an adapter that can populate a listview with rows from the database
		mAdapter = new SimpleCursorAdapter(this, //
				R.layout.fragment_plohe, //
				null, //
				new String[] { //
				DbHelper.COL_BROJ_PLOHE.name(), //
						DbHelper.COL_VRIJEME.name() }, //
				new int[] { //
				R.id.ploha_sifra, R.id.ploha_vrijeme }, //
				0);

		// The adapter starts with a null cursor, and updateAdapter below supplies the first rows;
		// the two column names map in order onto ploha_sifra and ploha_vrijeme.
		this.setListAdapter(mAdapter);

		// Populate the listview with the latest database info
		updateAdapter();

		getListView().setLongClickable(true);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

				new AlertDialog.Builder(PloheActivity.this) //
						.setItems(new String[] { //
								"Uredi", //
										"Promjeni broj plohe", //
										"Obriši" //
								}, new OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the index into the three labels above (0 edits,
										// 1 renumbers, 2 deletes), and position is the
										// long-pressed row.
										if (which == 0) {
											doUredi(position);
										}
										else if (which == 1) {
											doPromjeniBroj(position);
										}
										else if (which == 2) {
											doObrisi(position);
										}
									}
								}) //
						.show();
				// Returning true consumes the long press, so the plain click handler does not also
				// open the read-only view.
				return true;
			}
		});

	}

	protected void doObrisi(int position) {
		// getItem moves the adapter's cursor to position and returns it, so the number is read
		// from that row now; id is captured as final for the confirm callback.
		Cursor ploha = (Cursor) mAdapter.getItem(position);
		final String brojPlohe = ploha.getString(ploha.getColumnIndex(DbHelper.COL_BROJ_PLOHE.name()));
		final long id = mAdapter.getItemId(position);

		new AlertDialog.Builder(this) //
				.setMessage(String.format("Da li stvarno želiš obrisati plohu broj %s ?", brojPlohe)) //
				.setNegativeButton("NE", null) //
				.setPositiveButton("DA", new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Runs only on the positive button; the requery then drops the deleted row
						// from the list.
						mDbHelper.deletePloha(id);
						updateAdapter();
						
					}
				}).show();
	}

	protected void doPromjeniBroj(int position) {
		Cursor ploha = (Cursor) mAdapter.getItem(position);
		final String brojPlohe = ploha.getString(ploha.getColumnIndex(DbHelper.COL_BROJ_PLOHE.name()));
		final long id = mAdapter.getItemId(position);
		// The number is checked in the plot's own GJ, also when the list shows all GJs.
		final String gj = mDbHelper.getPlohaRow(id).getAsString(DbHelper.COL_GJ.name());

		AlertDialog.Builder builder;
		AlertDialog dialog;
		
		builder = new AlertDialog.Builder(PloheActivity.this);
		builder.setMessage(String.format("Unesi novi broj plohe za plohu broj %s:", brojPlohe));

		// Set up the input
		final EditText input = new EditText(this);
		// Specify the type of input expected; the plot number is numeric
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		// info shows the validation state under the input, and both sit in a vertical layout used
		// as the dialog body.
		final TextView info = new TextView(this);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(input);
		ll.addView(info);
		
		builder.setView(ll);

		// Set up the buttons
		builder.setNegativeButton("ODUSTANI", null);
		builder.setPositiveButton("PRIHVATI", //
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newBrojPlohe = input.getText().toString();

						// Reachable only while the button is enabled, that is, the text is
						// non-empty and is not already a plot number in gj.
						mDbHelper.updatePlohaBroj(id, newBrojPlohe);
						updateAdapter();
						
					}
				});

		dialog = builder.create();

		// The positive button is looked up in onShow, once the dialog's views exist, and it starts
		// disabled so an untouched empty field cannot be accepted.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				final Button okbutton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);

				okbutton.setEnabled(false);

				info.setText("Broj plohe je prazan");
				info.setTextColor(Color.GRAY);

				input.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						String brojplohe = s.toString();
						// Each edit rechecks the text. With plots 5 and 7 in gj, typing 7 shows
						// red and disables the button, while typing 8 shows green and enables it;
						// clearing the field disables it again.
						if (brojplohe.equals("")) {
							info.setText("Broj plohe je prazan");
							info.setTextColor(Color.GRAY);
							okbutton.setEnabled(false);
						}
						else if (mDbHelper.existsPloha(gj, brojplohe)) {
							info.setText(String.format("Ploha sa brojem %s postoji !", brojplohe));
							info.setTextColor(Color.RED);
							okbutton.setEnabled(false);
						}
						else {
							info.setText(String.format("Ploha sa brojem %s ne postoji !", brojplohe));
							info.setTextColor(Color.GREEN);
							okbutton.setEnabled(true);
						}

					}
				});
			}

		});

		dialog.getWindow().setBackgroundDrawable(null);

		dialog.show();

	}

	protected void doUredi(int position) {
		long id = mAdapter.getItemId(position);

		Intent intent = new Intent(PloheActivity.this, EditPlohaActivity.class);
		intent.putExtra("ploha_id", id);
		// Long-press "Uredi" opens the plot for editing, unlike the read-only plain tap.
		intent.putExtra("canEdit", true);
		startActivity(intent);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		Intent intent = new Intent(PloheActivity.this, EditPlohaActivity.class);
		intent.putExtra("ploha_id", id);
		intent.putExtra("canEdit", false);
		startActivity(intent);
	}

	//
	// Sortiranje
	//
	private void updateAdapter() {
		// changeCursor closes the previous cursor, so mCursor always refers to the open one that
		// onDestroy closes.
		mCursor = readPlohe(GJ, mSortBy);

		mAdapter.changeCursor(mCursor);
	}

	public void sortByBrojClick(View view) {		
		// The chosen order stays in mSortBy, so later requeries after a delete or renumber keep
		// it.
		mSortBy = SORT_BY_BROJ;
		updateAdapter();
	}

	public void sortByVrijemeClick(View view) {
		mSortBy = SORT_BY_VRIJEME;
		updateAdapter();
	}
	
	/**
	 * gj is bound to both placeholders. The first compares it with '', which is true for every row
	 * when gj is empty; the second tests the gj column. For example, gj "12" returns only rows
	 * whose gj is 12.
	 */
	private Cursor readPlohe(String gj, int sortBy) {
		// Maps the sort mode to an ORDER BY column; any other value leaves it null, meaning no
		// ordering.
		String sortBys = null;
		if (sortBy == SORT_BY_BROJ)
			sortBys = DbHelper.COL_BROJ_PLOHE.name();
		else if (sortBy == SORT_BY_VRIJEME)
			sortBys = DbHelper.COL_VRIJEME.name();

		// An empty gj matches all plots
		return mDB.query("ploha", //
				new String[] { DbHelper.COL_ID.name(), //
						DbHelper.COL_BROJ_PLOHE.name(), //
						DbHelper.COL_VRIJEME.name() }, //
				"(?='' or gj=?)", new String[] { gj, gj }, //
				null, //
				null, //
				sortBys);

	}

	@Override
	protected void onDestroy() {
		// Closes the latest cursor before the database it was read from.
		mCursor.close();
		mDB.close();

		super.onDestroy();
	}
}
