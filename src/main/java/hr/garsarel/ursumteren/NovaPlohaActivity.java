/*
 * Lets the user pick a plot number in the unit given as "GJ" in the intent and then opens it for
 * editing. The screen is built in code, and the date and time fields are filled from the clock in
 * createLayout and again in onResume. Pressing OK reads the fields and asks DbHelper for the plot
 * id. If the id is -1, a dialog offers to create the plot with getNewPlohaId; otherwise a dialog
 * offers to edit it. Either positive button calls pokreniEditPloha, which starts EditPlohaActivity
 * with the id or shows an error if the id is still -1.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NovaPlohaActivity extends Activity {

    // member varijable

	private final String FORMAT_DATE = "yyyy-MM-dd";
	/**
	 * Both patterns are used in createLayout and in onResume, and getNewPlohaId gets the two
	 * results joined by a space, in the form yyyy-MM-dd HH:mm.
	 */
	private final String FORMAT_TIME = "HH:mm";

    private EditText mEditPloha;
    private EditText mEditVrijeme;
    private EditText mEditDatum;
    private EditText mEditVodja;
    private EditText mEditPomocni;

    private Button mButtonCancel;
    private Button mButtonOK;

    private String gj;
    private String vodja;
    private String pomocni;
    private String broj_plohe;
    private String datum;
    private String vrijeme;
    
    /**
     * -1 means "no plot". The OK handler and the dialog buttons set it, and pokreniEditPloha reads
     * it to choose between the error and the edit screen.
     */
    private long ploha_id = -1;
    
    Bundle extras;
    private DbHelper mDbHelper = null;

	/**
	 * One builder serves both questions, and each setPositiveButton or setNegativeButton call
	 * replaces the listener set by the previous question.
	 */
	AlertDialog.Builder mDialogBuilder = null;
	
    // metode klase
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbHelper = new DbHelper(this);

		mDialogBuilder = new AlertDialog.Builder(this);

        // dohvati parametre iz intent-a
        extras = getIntent().getExtras();
        // The extras must be read before createLayout, because the GJ row shows gj when it is
        // built.
        gj = extras.getString("GJ");
        vodja = extras.getString("Vodja");
        pomocni = extras.getString("Pomocni");
        
        // kreiraj layout programa
        createLayout();
        // This call must come after createLayout, because mEditPloha is only assigned while the
        // rows are built.
        mEditPloha.requestFocus(View.FOCUS_DOWN);
        
        // listener na gumb "Odustani"
        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        // listener na gumb "Dodaj plohu"
        mButtonOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// dohvati vrijednosti editovanih polja
            	getValues();
                // The lookup uses gj from the intent and the plot number exactly as typed; the
                // result -1 is taken to mean the plot is not in the database.
                ploha_id = mDbHelper.getPlohaId(gj, broj_plohe);
                if (ploha_id == -1) {
                	// ploha ne postoji
    				mDialogBuilder.setMessage(String.format("Ploha %s ne postoji. Dodati novu plohu?", broj_plohe))
    				.setTitle("Dodavanje nove plohe");
    				mDialogBuilder.setPositiveButton("Dodaj plohu", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// The new plot gets the displayed date and time joined by one space,
    						// plus vodja and pomocni from the intent. A -1 result is reported by
    						// pokreniEditPloha.
    						ploha_id = mDbHelper.getNewPlohaId(gj, broj_plohe, datum+" "+vrijeme,vodja,pomocni);
    						// startaj PlohaEditActivity 
    						pokreniEditPloha();
    					}
    				});
    				mDialogBuilder.setNegativeButton("Odustani", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// Resets the id so an earlier lookup result does not carry over after
    						// the user declines.
    						ploha_id = -1;
    					}
    				});
					// show() does not wait for an answer, so the edit screen opens only from a
					// positive-button callback and not from this handler.
					mDialogBuilder.create().show();
                } else {
                	// ploha postoji
    				mDialogBuilder.setMessage(String.format("Ploha %s postoji. Uređivati postojeću plohu?", broj_plohe))
    				.setTitle("Uređivanje plohe");
    				mDialogBuilder.setPositiveButton("Uređivanje plohe", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						// startaj PlohaEditActivity
    						pokreniEditPloha();
    					}
    				});
    				mDialogBuilder.setNegativeButton("Odustani", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						ploha_id = -1;
    					}
    				});
					mDialogBuilder.create().show();
				}
		    }
		});
	}
        
    private void pokreniEditPloha() {
        Log.i("DEBUG","pokreniEditPloha, ploha_id="+String.valueOf(ploha_id));
        // Reaching here with -1 means getNewPlohaId did not give a usable id.
        if (ploha_id == -1) {
			// A fresh builder, so the error shows none of the buttons set for the earlier question.
			mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setMessage("Greška u bazi! Ploha nije kreirana!")
			.setTitle("GREŠKA !");
			mDialogBuilder.create().show();
        } else {
	        Intent intent = new Intent(this,EditPlohaActivity.class);
	        // The id is passed as a long under "ploha_id".
	        intent.putExtra("ploha_id", ploha_id);
	        startActivity(intent);
        }
    }

    private void getValues() {
    	// Only these three fields are read and none is trimmed, so an empty plot number is passed
    	// to the lookup as an empty string; vodja and pomocni keep their intent values.
    	broj_plohe = mEditPloha.getText().toString();
		datum = mEditDatum.getText().toString();
		vrijeme = mEditVrijeme.getText().toString();
    }
    
    private void createLayout() {
		// Gives one row per entry, in this order; only the labels listed here produce rows.
		String[] lbl = {"GJ","Ploha","Datum","Vrijeme"};
		final ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final ViewGroup.LayoutParams wrapContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		final ViewGroup.LayoutParams wrapMatch = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams paramsLabel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each view gets its own copy of paramsLabel as it stands when the view is added, so the
		// changes further down do not reach the label rows.
		paramsLabel.setMargins(16,4,4,4); 
		ScrollView sv = new ScrollView(this);
		setContentView(sv,matchParent);
		LinearLayout linlay = new LinearLayout(this);
		linlay.setOrientation(LinearLayout.VERTICAL);
		sv.addView(linlay);
		
		final SimpleDateFormat  sdfd = new SimpleDateFormat(FORMAT_DATE);
		final SimpleDateFormat  sdft = new SimpleDateFormat(FORMAT_TIME);
		final Date date = new Date();
		
		// getDimension returns pixels, and dividing by density turns them back into the unit
		// setTextSize expects. For example, 18dp at density 2 is 36px, and 36/2 gives 18.
		final float textSize = this.getResources().getDimension(R.dimen.text_normal)/this.getResources().getDisplayMetrics().density;
		for (int l=0; l<4; l++) {
	        LinearLayout al = new LinearLayout(this);
	        al.setOrientation(LinearLayout.HORIZONTAL);
	        TextView label = new TextView(this);
	        label.setTextSize(textSize);
	        String txt = lbl[l];
	        label.setText(txt+": ");
	        EditText edit = new EditText(this);
			edit.setTextSize(textSize);
	        // These checks compare references; they match because txt is always one of the
	        // literals in lbl.
	        if (txt=="GJ") {
				edit.setText(String.valueOf(gj)); 
				// The unit comes from the intent and cannot be edited here.
				edit.setEnabled(false);
	        } else if (txt=="Ploha") {
	        	mEditPloha = edit;
	        	edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (txt=="Vođa") {
				edit.setText(vodja);
	        	mEditVodja = edit;
			} else if (txt=="Pomoćni") {
				edit.setText(extras.getString("Pomocni"));
	        	mEditPloha.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
	        	mEditPomocni = edit;
			} else if (txt=="Datum") {
				// The date and time are prefilled and disabled, so the user cannot change them;
				// onResume refreshes them.
				edit.setText(sdfd.format(date));
	        	mEditDatum = edit;
	        	edit.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
	        	mEditDatum.setEnabled(false);
			} else if (txt=="Vrijeme") {
				edit.setText(sdft.format(date));
	        	mEditVrijeme = edit;
	        	edit.setInputType(InputType.TYPE_DATETIME_VARIATION_TIME);
	        	mEditVrijeme.setEnabled(false);
			}
			al.addView(label, new LinearLayout.LayoutParams(paramsLabel));
			al.addView(edit, wrapMatch);
		    
			linlay.addView(al,wrapMatch);
	    }
		
		LinearLayout alButtons = new LinearLayout(this);
		alButtons.setOrientation(LinearLayout.HORIZONTAL);
		// The button margins are cleared before the copies below are taken.
		paramsLabel.setMargins(0,0,0,0);
		mButtonCancel = new Button(this);
		mButtonCancel.setText("ODUSTANI"); 
		// The gravity is set just before each copy, so Cancel gets LEFT and OK gets RIGHT.
		paramsLabel.gravity=Gravity.LEFT;
		alButtons.addView(mButtonCancel,new LinearLayout.LayoutParams(paramsLabel));
		mButtonOK = new Button(this);
		mButtonOK.setText("DODAJ PLOHU");
		paramsLabel.gravity=Gravity.RIGHT;
		alButtons.addView(mButtonOK,new LinearLayout.LayoutParams(paramsLabel));
		// These margins apply to the button row as a whole. The object is passed without copying
		// because it is not changed afterwards.
		paramsLabel.setMargins(4,16,4,0); 
		linlay.addView(alButtons,paramsLabel);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // set datum, vrijeme on resume
    	final SimpleDateFormat  sdfd = new SimpleDateFormat(FORMAT_DATE);
		final SimpleDateFormat  sdft = new SimpleDateFormat(FORMAT_TIME);
		final Date date = new Date();

		// onResume runs after onCreate has built these fields. Each time the screen comes back,
		// for example from EditPlohaActivity, the shown date and time move to the current clock.
		this.mEditDatum.setText(sdfd.format(date));
	    this.mEditVrijeme.setText(sdft.format(date)); 
   }
    
}
