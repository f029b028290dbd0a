/*
 * Tallies trees on one plot, taken from the "ploha_id" extra, by the selected species and diameter
 * class. Taps add or remove a tree, and a toggle switches the tally between live and dry trees.
 * Both grid adapters report selection changes through DataSetObserver, which refreshes the shown
 * count and the used-species and used-class markers from DbHelper. Every edit goes through
 * runIfCanEdit, which asks for confirmation when the screen was opened read-only. The species
 * button assignment is copied to CurrentValues in onPause and restored in onResume. Other buttons
 * open the list and parameter screens for the same plot.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class EditPlohaActivity extends Activity {

  /**
   * Comes from the "canEdit" extra. After one confirmation in runIfCanEdit it stays true for the
   * rest of this activity.
   */
  Boolean flagCanEdit = true;
  /**
   * Selects which tally counts, markers and edits use: dry trees when true, live trees when false.
   */
  Boolean showSuhaStabla = false;
  
  String gj,broj_plohe;
  long ploha_id;
  DbHelper mDbHelper = null;
  ContentValues mValues = null;
  GridView mv_vrsta = null;
  GridView mv_debstup = null;
  ListView mv_plohastablo = null;
  ListView mv_visina = null;
  TextView mv_header = null;
  TextView mv_broj = null;
  ToggleButton mv_suha = null;
  IzborVrsteAdapter mIzborVrsteAdapter;
  DebstupAdapter mDebStupAdapter;
  TextView mv_log = null;
  AlertDialog mDialogVisina;
  AlertDialog mDialogSveVisine;
  
  private CurrentValues cv;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_ploha);
    
    cv = new CurrentValues(getApplicationContext());
    mLookupData = LookupData.getInstance(this);
    
    Bundle extras = getIntent().getExtras();
    ploha_id = extras.getLong("ploha_id");
    flagCanEdit = extras.getBoolean("canEdit",true);
    
    mDbHelper = new DbHelper(this);
    mValues = mDbHelper.getPlohaRow(ploha_id);
    
    mIzborVrsteAdapter = new IzborVrsteAdapter(this,10);
    // A new species selection clears the diameter class choice. mDebStupAdapter is read only when
    // a change is reported, so it must be assigned before any notification.
    mIzborVrsteAdapter.registerDataSetObserver(new DataSetObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        mDebStupAdapter.selectedButton = -1;
        mDebStupAdapter.setCurrentButton();
      }
    });
    mDebStupAdapter = new DebstupAdapter(this,25);
    
    gj = mValues.getAsString(DbHelper.COL_GJ.name());
    broj_plohe = mValues.getAsString(DbHelper.COL_BROJ_PLOHE.name());
    
    mv_header = (TextView) findViewById(R.id.ep_header);
    mv_vrsta = (GridView) findViewById(R.id.ep_vrste);
    mv_debstup = (GridView) findViewById(R.id.ep_debstup);
    mv_plohastablo = (ListView) findViewById(R.id.ep_plohastablo);
    mv_broj = (TextView) findViewById(R.id.ep_brojStabala);
    mv_log = (TextView) findViewById(R.id.ep_log);
    
    mv_vrsta.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
    mv_debstup.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ) );
    
    mv_header.setText( String.format("GJ=%s, broj plohe=%s, ploha_id=%d", gj, broj_plohe, ploha_id) );
    
    mv_vrsta.setAdapter(mIzborVrsteAdapter);
    setGUI();
    
    mv_debstup.setAdapter(mDebStupAdapter);
    
    Button mButDodaj = (Button) findViewById(R.id.ep_buttonDodaj);
    Button mButOduzmi = (Button) findViewById(R.id.ep_buttonOduzmi);
    Button mButDodajVisinu = (Button) findViewById(R.id.ep_buttonDodajVisinu);
    Button mButShowVisine = (Button) findViewById(R.id.ep_buttonShowVisine);
    Button mButShowStabla = (Button) findViewById(R.id.ep_buttonShowStabla);
    Button mButShowSuhaStabla = (Button) findViewById(R.id.ep_buttonShowSuhaStabla);
    Button mButParams = (Button) findViewById(R.id.ep_buttonParams);
    mv_suha = (ToggleButton) findViewById(R.id.ep_toggleSuha);
    
    mButDodaj.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        runIfCanEdit(new Runnable() {
          public void run() {changeBrojStabla(1);}
        });
      }
    });
    
    mButOduzmi.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        runIfCanEdit(new Runnable() {
          public void run() {changeBrojStabla(-1);}
        });
      }
    });
    
    mButDodajVisinu.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        runIfCanEdit(new Runnable() {
          public void run() {
            int vrsta = mIzborVrsteAdapter.selectedVrsta;
            String dodatno1 = mLookupData.getVrsta(vrsta).dodatno1;
            
            // A null record makes the dialog insert a new height row for the currently selected
            // species.
            mDialogVisina = DialogHelper.makeDialogVisina(EditPlohaActivity.this, ploha_id, vrsta, mDbHelper, null);
            mDialogVisina.setTitle( dodatno1 );
            mDialogVisina.show();
          }
        });
      }
    });
    
    mButShowStabla.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent( EditPlohaActivity.this, ListStabloActivity.class);
        intent.putExtra("ploha_id", ploha_id );
        startActivity(intent);
      }
      
    });
    
    mButShowVisine.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent( EditPlohaActivity.this, ListVisinaActivity.class);
        intent.putExtra("ploha_id", ploha_id );
        startActivity(intent);
      }
      
    });
    
    mButShowSuhaStabla.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent( EditPlohaActivity.this, ListSuhoStabloActivity.class);
        intent.putExtra("ploha_id", ploha_id );
        startActivity(intent);
      }
      
    });
    
    mButParams.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent intent = new Intent( EditPlohaActivity.this, EditPlohaParamsActivity.class);
        intent.putExtra("ploha_id", ploha_id );
        intent.putExtra("GJ", gj );
        startActivity(intent);
      }
      
    });
    
    // The toggle is checked while live trees are shown, so its state is the inverse of
    // showSuhaStabla. A flip is held back until runIfCanEdit allows it, so a cancelled one leaves
    // the toggle as it was.
    mv_suha.setChecked(!showSuhaStabla);
    mv_suha.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The setChecked calls below re-enter this listener. They return here because the state
        // already matches, so showSuhaStabla must change before the toggle is set at the end.
        if (isChecked == !showSuhaStabla) return;
        buttonView.setChecked(!isChecked);
        runIfCanEdit(new Runnable() {
          public void run() {
            showSuhaStabla = !isChecked;
            buttonView.setChecked(isChecked);
            updateCurrentBroj();
          }
        });
      }
    } );
    
    DataSetObserver dataObserver = new DataSetObserver() {
      @Override
      public void onChanged() {
        updateCurrentBroj();
      }
    };
    
    mIzborVrsteAdapter.registerDataSetObserver(dataObserver);
    mDebStupAdapter.registerDataSetObserver(dataObserver);
    // setGUI runs again now that the count-refresh observer is registered on both adapters.
    setGUI();
  }
  
  /**
   * If editing is allowed, the action runs at once. Otherwise it waits for confirmation: OK
   * unlocks editing for later calls and runs the action, while CANCEL drops it.
   */
  private void runIfCanEdit( final Runnable runAfter ) {
    if ( flagCanEdit ) {
      runOnUiThread(runAfter);
    } else {
      new AlertDialog.Builder(this)
      .setMessage("Da li stvarno želiš mijenjati podatke?")
      .setPositiveButton(
          "OK", 
          new DialogInterface.OnClickListener() {
            public void onClick (DialogInterface dialog, int id) {
              flagCanEdit = true;
              runOnUiThread(runAfter);
            }
          }
      )
      .setNegativeButton("CANCEL", null)
      .show();
    }
  }
  
  /**
   * Stores a height row for whichever species is selected at call time.
   */
  private void addVisina ( float pp, float visina, float izvrtak ) {
    mDbHelper.addPlohaVisina(ploha_id, mIzborVrsteAdapter.selectedVrsta, pp, visina, izvrtak);
  }
  
  private void changeBrojStabla ( final int promjena ) {
    String vrsta = mLookupData.getVrsta( mIzborVrsteAdapter.selectedVrsta ).dodatno1;
    final int debstup_id = mDebStupAdapter.selectedButton;
    // The class midpoint in cm: index 0 gives 2.5 and index 3 gives 17.5. With no class selected,
    // the index is -1 and gives -2.5, which triggers the prompt below. The database receives the
    // index plus one.
    float debstup = 2.5f+5*debstup_id;
    if (debstup<0) {
      new AlertDialog.Builder(this).setMessage("Prvo izaberi debljinski stupanj !").setPositiveButton("OK", null).show();
      return;
    } else {
      if ( showSuhaStabla ) {
        new AlertDialog.Builder(this)
        .setTitle("Da li stvarno želiš promijeniti količinu SUHIH stabala?")
        .setItems(R.array.kategorijeSuho, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int arrayIndex) {
            String kategorija;
            // The category follows the array position: 0 gives "SD", 1 gives "SL", 2 gives "SL1"
            // and 3 gives "SL2".
            if (arrayIndex == 0) {
              kategorija = "SD";
            } else if (arrayIndex == 1) {
              kategorija = "SL";
            } else {
              kategorija = "SL" + (arrayIndex-1);
            }
            mDbHelper.changeBrojStabla(ploha_id, mIzborVrsteAdapter.selectedVrsta, debstup_id+1, promjena, kategorija);
            log(String.format("SUHO LEŽEĆE %s %s %.1f %+d", kategorija, vrsta, debstup, promjena));
            // This runs while the dry tally is showing, so it goes through the toggle listener and
            // switches back to live trees. Editing is already unlocked at this point, so no
            // confirmation is asked.
            mv_suha.setChecked(true);
          }
        })
        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
          public void onClick (DialogInterface dialog, int id) {
            mv_suha.setChecked(true);
          }
        })
        .show();
      } else {
        mDbHelper.changeBrojStabla(ploha_id, mIzborVrsteAdapter.selectedVrsta, debstup_id+1, promjena);
        log(String.format("%s %.1f %+d", vrsta, debstup, promjena));
      }
    }
    // show() does not wait for a choice, so in the dry case this refresh runs before a category is
    // picked. The refresh after the choice comes through the toggle listener.
    updateCurrentBroj();
  }
  
  /**
   * The shown count is for the selected species, class and live/dry mode. The markers show which
   * species, and which classes of the selected species, already have trees.
   */
  private void updateCurrentBroj() {
    String broj = String.valueOf( mDbHelper.getPlohaStabloBroj(ploha_id, mIzborVrsteAdapter.selectedVrsta, mDebStupAdapter.selectedButton+1, showSuhaStabla) );
    mv_broj.setText(broj);
    
    mIzborVrsteAdapter.setUsedVrste( mDbHelper.getUsedVrste(ploha_id, showSuhaStabla) );
    mDebStupAdapter.setUsedDebstup( mDbHelper.getUsedDebstup(ploha_id, mIzborVrsteAdapter.selectedVrsta, showSuhaStabla) );
  }
  
  LookupData mLookupData;
  
  /**
   * Copies the saved species-per-button assignment into the species adapter and re-applies the
   * current button.
   */
  private void setGUI() {
    if ( mIzborVrsteAdapter != null ) {
      for (int i=0;i<mIzborVrsteAdapter.mNumButtons;i++) {
        mIzborVrsteAdapter.vrste[i] = cv.vrste[i];
      }
      mIzborVrsteAdapter.setCurrentButtonVrste();
    }
  }

  /**
   * Reverses setGUI, so onPause saves the assignment as it stands.
   */
  private void setCV() {
    if ( mIzborVrsteAdapter != null ) {
      for (int i=0;i<mIzborVrsteAdapter.mNumButtons;i++) {
        cv.vrste[i] = mIzborVrsteAdapter.vrste[i];
      }
    }
  }
  
  private void log ( String s ) {
    mv_log.append(String.format(" [%s]",s));
  }

  @Override
  public void onResume() {
    super.onResume();
    cv.loadValues();
    setGUI();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    setCV();
    cv.saveValues();
  }
  
}
