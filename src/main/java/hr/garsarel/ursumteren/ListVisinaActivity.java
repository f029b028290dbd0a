/*
 * Lists the visina rows of one ploha, and a tap on any row past the header offers to edit or
 * delete it. Delete removes the row by its id and reloads the list. Edit reads the row's columns
 * into a VisinaPPIzvrtak and opens the DialogHelper visina dialog for it.
 */
package hr.garsarel.ursumteren;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ListVisinaActivity extends ListActivity {

	DbHelper mDbHelper = null;
	long ploha_id = -1;
	VisinaAdapter mVisinaAdapter;
	private Cursor mCursor;
	LookupData mLookupData;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras(); 
		ploha_id = extras.getLong("ploha_id");

		mDbHelper = new DbHelper(this);
		
		try {
			mLookupData = new LookupData(this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If LookupData failed to load, null is passed here.
		mVisinaAdapter = new VisinaAdapter(this,
				mDbHelper.getPlohaVisinaCursor(ploha_id),0,
				mLookupData);

		setListAdapter(mVisinaAdapter);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					final long id) {
				// Position 0 is the header row, which holds no record.
				if (position == 0) return;
				new AlertDialog.Builder(ListVisinaActivity.this).setItems(
						new String[] { "Uredi", "Obriši" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									// Edit works from the list position, while delete uses the row
									// id the list reports for the clicked item.
									doUredi(position);
								} else if (which == 1) {
									doObrisi(id);
								}
							}
						}).show();
			}
		});

	}

	/**
	 * Runs the query again and changes to the new cursor, closing the old one.
	 */
	public void updateAdapter() {
		mCursor = mDbHelper.getPlohaVisinaCursor(ploha_id);
		mVisinaAdapter.changeCursor(mCursor);
	}

	private void doUredi(int position) {
		VisinaPPIzvrtak vpi;
		// getItem returns the adapter's cursor moved to that position; the query must supply _id,
		// vrsta, pp, visina and izvrtak.
		Cursor item = (Cursor)mVisinaAdapter.getItem(position);
		Integer idx = item.getInt(item.getColumnIndex("_id"));
		Integer vrsta = item.getInt(item.getColumnIndex("vrsta"));
		Float pp = item.getFloat(item.getColumnIndex("pp"));
		Float visina = item.getFloat(item.getColumnIndex("visina"));
		Float izvrtak = item.getFloat(item.getColumnIndex("izvrtak"));
		
			vpi = new VisinaPPIzvrtak(idx, pp, visina, izvrtak);
			AlertDialog dv = DialogHelper.makeDialogVisina(this, ploha_id, vrsta, mDbHelper, vpi);
			dv.show();
			updateAdapter();
	}

	private void doObrisi(long id) {
		// The list is queried again right after, so the deleted row drops out of it.
		mDbHelper.deletePlohaVisina(id);
		updateAdapter();
	}

}
