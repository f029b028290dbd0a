/*
 * Edits the extra parameters of one ploha and the grmlje stored for it. onCreate reads ploha_id
 * and GJ from the intent and builds the parameter list with setupParams. It loads those columns
 * into a cursor for ParamsAdapter and prepares the grmlje lookup list, sorted by how often each
 * entry occurs in the GJ. Three arrays share one index: the sorted lookupData.mGrmlje list,
 * namesGrmlje for the dialog labels and selectedGrmlje for the current checks, so any re-sort must
 * rebuild all of them. Parameter values are written in onPause, while the grmlje buttons and the
 * dialog write their changes at once.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import hr.garsarel.ursumteren.LookupData.LookupItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EditPlohaParamsActivity extends Activity {
	
	ContentValues plohaValues;
	DbHelper mdb;
	LookupData lookupData;
	CursorAdapter adapterGrmlje;
	
	long ploha_id;
	String gj;
	ArrayList<PlohaParam> params = new ArrayList<PlohaParam>();
	ParamsAdapter adapter;
	Cursor plohaCursor;

	/**
	 * Holds the view that had focus when the activity paused, so onResume can request focus for it
	 * again; it stays null when nothing had focus.
	 */
	View current_view = null;
	
	/**
	 * One flag per position of the sorted lookupData.mGrmlje list, true when that grmlje is stored
	 * for this ploha; a copy gives the dialog its initial checks.
	 */
	boolean[] selectedGrmlje = null;
	CharSequence[] namesGrmlje = null;
	
	int[] positionGrmlje = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_ploha_params);
		
		this.setTitle("Uređivanje dodatnih parametara plohe");
		
		Intent i = getIntent();
		// A missing extra leaves ploha_id at -1, and that value is still passed to every DbHelper
		// call below.
		ploha_id = i.getLongExtra("ploha_id", -1);
		gj = i.getStringExtra("GJ");
		
		setupParams();

		// Column names follow the order of params, so the cursor carries the columns the parameter
		// grid edits.
		String[] colnames = new String[params.size()];
		for (int k=0; k<params.size(); k++) {
			colnames[k]=params.get(k)._colname;
		}

		mdb = new DbHelper(this);
		plohaCursor = mdb.getPlohaCursor(ploha_id, colnames);
		// The cursor must be on its first row before getString; broj plohe is also read from it,
		// so the query must return that column along with colnames.
		plohaCursor.moveToFirst();
		String broj_plohe = plohaCursor.getString(plohaCursor.getColumnIndex(
				DbHelper.COL_BROJ_PLOHE.name()));
		
		TextView tv = (TextView) findViewById(R.id.epp_title);
		tv.setText(String.format("ploha broj %s,  id=%d", broj_plohe, ploha_id));

		lookupData = LookupData.getInstance(this);
		// Both arrays are sized from mGrmlje before setupGrmlje fills namesGrmlje and are never
		// resized, so the lookup list must not grow afterwards.
		selectedGrmlje = new boolean[lookupData.mGrmlje.size()];

		namesGrmlje = new CharSequence[lookupData.mGrmlje.size()];
        
        // Needs mdb and gj set above, because it counts the grmlje for the GJ through the
        // database.
        setupGrmlje();
		
		adapter= new ParamsAdapter(this, params, plohaCursor);
		GridView lv = (GridView) findViewById(R.id.epp_paramsgrid);
		lv.setAdapter(adapter);
		
		Button btnUrediGrmlje = (Button) findViewById(R.id.epp_uredigrmlje);
        btnUrediGrmlje.setOnClickListener(new View.OnClickListener() { 
        	 public void onClick(View v) { 
                 setupGrmljeDialog().show();
        	 }
        });
        
		Button btnObrisiGrmlje = (Button)  findViewById(R.id.epp_obrisigrmlje);
        btnObrisiGrmlje.setOnClickListener(new View.OnClickListener() { 
        	 public void onClick(View v) {
                 // Passes null as the grmlje list; refreshGrmlje then reloads whatever the
                 // database holds for this ploha.
                 mdb.updateGrmlje(ploha_id, null);
                 
                 refreshGrmlje();
             }
        });

        Button btnDodajSveGrmlje = (Button)  findViewById(R.id.epp_dodajsvegrmlje);
        btnDodajSveGrmlje.setOnClickListener(new View.OnClickListener() { 
        	 public void onClick(View v) {
                 // Collects the sifra of each grmlje counted at least once in this GJ; counts 4,
                 // 0, 1 select the first and third entries.
                 ArrayList<Integer> g = new ArrayList<Integer>();
                 for (LookupItem item: lookupData.mGrmlje) {
                	 if (item.count>0) {
                		 g.add(item.sifra_int);
                	 }
                 }
                 mdb.updateGrmlje(ploha_id, g);
                 refreshGrmlje();
             }
        });
        
        // Starts with no cursor; refreshGrmlje at the end of onCreate supplies the first one.
        adapterGrmlje = new grmljeAdapter(this, null, 0);
        
		GridView gv = (GridView) findViewById(R.id.epp_grmlje);
		gv.setClickable(false);

		gv.setAdapter(adapterGrmlje);

        refreshGrmlje();
	}

	/**
	 * Reloads the stored grmlje for the ploha, rebuilds selectedGrmlje from them and hands the new
	 * cursor to the grid adapter.
	 */
	private void refreshGrmlje() {
         Cursor grmljeCursor = mdb.getGrmljeCursor(ploha_id);
         int idx = grmljeCursor.getColumnIndex(DbHelper.COL_GRMLJEID.name());
         // All flags are cleared first, so a grmlje removed since the last load does not stay
         // checked.
         for (int k=0;k<selectedGrmlje.length;k++) {
        	 selectedGrmlje[k]=false;
         }
         
         while (grmljeCursor.moveToNext()) {
                 // dohvati grmlje sa sifrom sifra_int
        	 selectedGrmlje[lookupData.mGrmlje.indexOf(lookupData.mGrmljeMap.get(grmljeCursor.getInt(idx)))] = true;
         }
         
         // changeCursor closes the previous cursor, so after each refresh only the newest grmlje
         // cursor is left open.
         adapterGrmlje.changeCursor(grmljeCursor);
	}
	
	/**
	 * Turns the dialog's checked positions into sifra values: position k maps to mGrmlje.get(k),
	 * and a position missing from the array counts as unchecked.
	 */
	private void saveGrmlje(SparseBooleanArray checked) {
		ArrayList<Integer> g = new ArrayList<Integer>();
		for (int k=0; k<lookupData.mGrmlje.size(); k++) {
			if (checked.get(k)) {
				g.add(lookupData.mGrmlje.get(k).sifra_int);
			}
		}
		mdb.updateGrmlje(ploha_id, g);
	}
	
    @Override
    protected void onPause() {
        super.onPause();

        // Focus is cleared before the values are collected, and the view is kept so onResume can
        // focus it again.
        current_view = getCurrentFocus();                  
        if (current_view!=null) {
                current_view.clearFocus();
        }
  
        // Parameter values are written on every pause, not each time a field changes.
        ContentValues pv = adapter.getValues();
        // update data
        mdb.updatePlohaParams(ploha_id, pv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (current_view!=null) {
                current_view.requestFocus();
        }
    }

    @Override
    protected void onDestroy() {
        // plohaCursor is closed here, and changeCursor(null) closes the grmlje cursor held by the
        // grid adapter.
        plohaCursor.close();
        adapterGrmlje.changeCursor(null);
        super.onDestroy();
    }

	private void setupGrmlje() {
		// Column 0 is read as sifra and column 1 as its count. The counts live in the shared
		// LookupData list, so entries with no row here are reset to 0 first.
		for (LookupItem item: lookupData.mGrmlje) {
			item.count=0;
		}
		Cursor c = mdb.getGrmljeGJCursor(gj);
		while (c.moveToNext()) {
			LookupItem item = lookupData.mGrmljeMap.get(c.getInt(0));
			item.count=c.getInt(1);
		}
		c.close();
		
		// Sorts by count, highest first, then by dodatno1 ignoring case; counts 5 and 2 give d = 2
		// - 5 = -3, so the count-5 entry comes first. The shared list itself is reordered, so
		// indices taken from an earlier order no longer match.
		Collections.sort(lookupData.mGrmlje, new Comparator<LookupItem>() {
			@Override
			public int compare(LookupItem lhs, LookupItem rhs) {
                int d = rhs.count-lhs.count;
                if (d!=0) {
                	return d;
                }
                // ako su brojevi isti, poredaj po dodatno1
				return lhs.dodatno1.compareToIgnoreCase(rhs.dodatno1);
			}
		});
		
        // Labels are built after sorting, so each name lines up with its index in mGrmlje.
        for (int i=0; i<lookupData.mGrmlje.size(); i++) {
        	LookupItem item = lookupData.mGrmlje.get(i);
        	namesGrmlje[i] = String.format("%s (%d)", item.dodatno1, item.count);
        }
	}

	/**
	 * A new dialog is built on each click, so it shows the current namesGrmlje and selectedGrmlje.
	 */
	private AlertDialog setupGrmljeDialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Izaberi grmlje:");
        // A copy of selectedGrmlje supplies the initial checks, so the toggles of a cancelled dialog
        // are not kept.
        b.setMultiChoiceItems(namesGrmlje, selectedGrmlje.clone(), new DialogInterface.OnMultiChoiceClickListener() { 
        	  // Nothing is done per toggle; the dialog's list view keeps the checked positions,
        	  // and OK reads them.
        	  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        		  
        	  }
        });

        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
        	  AlertDialog dlg = (AlertDialog) dialog;
        	  // The positions come in label order, which is the same order saveGrmlje uses to
        	  // index mGrmlje.
        	  SparseBooleanArray checked = dlg.getListView().getCheckedItemPositions();
              saveGrmlje(checked);
              refreshGrmlje();
          }
        });
        
        b.setNegativeButton("CANCEL",  null);
        
        return b.create();
	}

	
	/**
	 * Defines the edited columns in list order. Each TYPE_LOOKUP pairs its code array with its
	 * label array position by position, so code 6 of KAKVOCA shows "Dobre kakvoće".
	 */
	private void setupParams() {
		params.add(new PlohaParam(PlohaParam.TYPE_FLOAT, 
			DbHelper.COL_POLUMJER.name(), null, null));
		
		params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
				DbHelper.COL_POSTANAK.name(), new int[] {-1, 1, 2},
				new String[] {"Nepoznato", "sjeme", "panj"}));

		params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
				DbHelper.COL_KAKVOCA.name(), new int[] {-1, 5, 6, 7, 8 },
				new String[] {"Nepoznato", "Vrlo dobre kakvoće", "Dobre kakvoće", "Srednje kakvoće", "Loše kakvoće"}));

		params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
				DbHelper.COL_SKLOP.name(), new int[] {-1, 1, 2, 3, 4},
				new String[] {"Nepoznato", "Potpun", "Nepotpun", "Rijedak", "Progaljen"}));

		params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
				DbHelper.COL_EROZIJA.name(), new int[] {-1, 0, 4, 5, 6, 7},
				new String[] {"Nepoznato", "Ne postoji", "Površinska", "Brazdasta", "Jaružasta", "Plošna"}));

        // Unlike the other lookups, this one has no -1 entry.
        params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
                DbHelper.COL_VRSTASUME.name(), new int[] {0, 1, 2},
        		// Vrsta šume: {0-obična šuma, 1-šikara, 2-makija}
                new String[] {"Obična šuma", "Šikara", "Makija"}));

        // These three give no labels, only the codes -1 and 0 to 100 in steps of 10.
        params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
        		DbHelper.COL_RASLINJE.name(), new int[] {-1, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 },
				null));

        params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
        		DbHelper.COL_LISTINAC.name(), new int[] {-1, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 },
				null));

        params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
        		DbHelper.COL_KAMEN.name(), new int[] {-1, 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 },
				null));

        // A fifth argument gives one drawable per code: eight codes and eight images, in the same
        // order.
        params.add(new PlohaParam(PlohaParam.TYPE_LOOKUP, 
                DbHelper.COL_FUEL.name(), new int[] {-1, 1, 2, 3, 4, 5, 6, 7 },
				null,
				new int[] {R.drawable.fuel0, R.drawable.fuel1, R.drawable.fuel2, R.drawable.fuel3, R.drawable.fuel4, R.drawable.fuel5, R.drawable.fuel6, R.drawable.fuel7}));
        
		params.add(new PlohaParam(PlohaParam.TYPE_TEXT, 
				DbHelper.COL_NAPOMENA.name(), null, null));
	}



}
