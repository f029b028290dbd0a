/*
 * Home screen where the user enters a GJ code and two names, held in CurrentValues: onResume loads
 * them into the fields, and onPause writes the fields back and saves them. Typing a GJ looks it up
 * in LookupData and shows its dodatno1 or an error line. The buttons open the point list, the
 * new-point form or the GJ list with the current values as extras, or export the database for the
 * entered GJ to a gzipped XML file and hand it to an email app through a FileProvider URI.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainActivity extends Activity {

	private CurrentValues cv;
	private EditText mEditGJ;
	private TextView mLabelGJ;
	private EditText mEditVodja;
	private EditText mEditPomocni;
	private Button mButtonTocke;
	private Button mButtonDodajTocku;
	private Button mButtonListGJs;
	private LookupData mLookupData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mLookupData = LookupData.getInstance(this);
		mEditGJ = (EditText) findViewById(R.id.editGJ);
		mLabelGJ = (TextView) findViewById(R.id.tvGJName);
		mEditVodja = (EditText) findViewById(R.id.editVodja);
		mEditPomocni = (EditText) findViewById(R.id.editPomocni);
		mButtonTocke = (Button) findViewById(R.id.buttonTocke);
		mButtonDodajTocku = (Button) findViewById(R.id.buttonDodajTocku);
		mButtonListGJs = (Button) findViewById(R.id.buttonListGjs);
		cv = new CurrentValues(getApplicationContext());

		// Also fires when setGUI fills the field in onResume, so the label matches a restored GJ;
		// input is upper-cased before lookup, so it finds only keys stored in upper case.
		mEditGJ.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				String val = mEditGJ.getText().toString();
				LookupData.LookupItem li = mLookupData.getGJ(val.toUpperCase());
				if (li == null)
					mLabelGJ.setText("Ne postoji takva GJ!");
				else
					mLabelGJ.setText(li.dodatno1);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		mButtonTocke.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the field text into cv first, so the extras carry what is typed now
				// rather than the last saved values.
				setCurrentValues();
				Intent i = new Intent(MainActivity.this, PloheActivity.class);
				i.putExtra("GJ", cv.GJ);
				startActivity(i);
			}
		});
		mButtonDodajTocku.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentValues();
				Intent i = new Intent(MainActivity.this, NovaPlohaActivity.class);
				i.putExtra("GJ", cv.GJ);
				i.putExtra("Vodja", cv.Vodja);
				i.putExtra("Pomocni", cv.Pomocni);
				startActivity(i);
			}
		});
		mButtonListGJs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, GjsActivity.class);
				startActivity(i);
			}
		});

		Button button = (Button) findViewById(R.id.buttonSaljiBazu);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setCurrentValues();
				DbHelper dbHelper = new DbHelper(MainActivity.this);
				dbHelper.updateID();
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Log.i("DEBUG", db.getPath());
				// The export is written under the app-specific external files directory, in a
				// subdirectory named after the data directory path.
				String dir = getExternalFilesDir(Environment.getDataDirectory()
						.getAbsolutePath()).getAbsolutePath();
				Log.i("DEBUG", dir);
				String path = dir + "/URSUM_TEREN_EXPORT.xml";
				Log.i("DEBUG", path);
				DatabaseDump db_dump;
				try {
					// If the dump file cannot be opened, the database is closed and the export
					// stops with a toast, before any gzip or send.
					db_dump = new DatabaseDump(db, path);
				} catch (IOException e) {
					dbHelper.close();
					Toast.makeText(MainActivity.this, "Izvoz nije uspio!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The dump is written and the database closed before path is gzipped into path +
				// ".gz", which is the file attached below.
				db_dump.exportUrsumData_Ploha(cv.GJ);
				dbHelper.close();
				GZipFile.gzipIt(path, path + ".gz");
				// The subject joins the fixed prefix, the current time as year-month-day
				// hours:minutes, and the GJ, separated by spaces.
				String subject = String.format("%s %s %s",
						"URSUM_TEREN_EXPORT",
						new SimpleDateFormat("yyyy-MM-dd HH:mm")
								.format(new Date()), cv.GJ);
				final Intent i = new Intent(android.content.Intent.ACTION_SEND);
				// The rfc822 type makes the chooser offer email apps.
				i.setType("message/rfc822");
				i.putExtra(
						android.content.Intent.EXTRA_EMAIL,
						new String[] {
							"export@mail.example"
						});
				i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				i.putExtra(
						android.content.Intent.EXTRA_TEXT,
						"Export iz ursum_teren.");

				// Replaces the process VM policy with one that has no checks enabled.
				StrictMode.VmPolicy.Builder builder = new    StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				File filelocation = new File(path+".gz");
				// The authority must match the FileProvider declared for this package;
				// getUriForFile throws IllegalArgumentException if the file lies outside that
				// provider's configured paths.
				String authority = getApplicationContext().getPackageName() + ".provider";
				Log.i("DEBUG","Authority: " + authority);

				Uri uri = FileProvider.getUriForFile(MainActivity.this

						, authority

						, filelocation);

				Log.i("DEBUG", uri.toString() + " - " + filelocation.exists());
				if (uri!=null)
					i.putExtra(Intent.EXTRA_STREAM, uri);  //Sends .gz

				// If no app can handle the send, the exception is caught and a toast is shown
				// instead of crashing.
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
					Log.i("DEBUG", "startActivity nije uspjelo");
					Toast.makeText(MainActivity.this, "There is no email client installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void onResume() {
		super.onResume();
		cv.loadValues();
		setGUI();
	}

	/**
	 * Reads the fields before saving, so edits made since onResume are kept.
	 */
	public void onPause() {
		super.onPause();
		setCurrentValues();
		cv.saveValues();
	}

	private void setCurrentValues() {
		cv.GJ = mEditGJ.getText().toString();
		cv.Vodja = mEditVodja.getText().toString();
		cv.Pomocni = mEditPomocni.getText().toString();
	}

	private void setGUI() {
		mEditGJ.setText(cv.strGJ());
		mEditVodja.setText(cv.Vodja);
		mEditPomocni.setText(cv.Pomocni);
	}

	/**
	 * Adds an empty GridView below the add-point button inside the buttons' parent using
	 * RelativeLayout rules, so that parent must be a RelativeLayout.
	 */
	private void DEBUG1() {
		ViewGroup vg = (ViewGroup) mButtonTocke.getParent();
		GridView gv = new GridView(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, R.id.buttonDodajTocku);
		vg.addView(gv, rlp);
	}

	/**
	 * Inserts 20 sample ploha rows for the current GJ with plot numbers 0, 10 up to 190 and the
	 * day in the time field taken from i, zero-padded to two digits; one ContentValues is cleared
	 * and refilled on each pass.
	 */
	private void addExamplePloha() {
		DbHelper dbHelper = new DbHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int i;
		ContentValues values = new ContentValues();
		setCurrentValues();
		for (i = 0; i < 20; i++) {
			values.clear();
			values.put(DbHelper.COL_GJ.name(), cv.GJ);
			values.put(DbHelper.COL_BROJ_PLOHE.name(),
					String.format("%d", i * 10));
			values.put(DbHelper.COL_VODJA.name(), "Glavni vodja");
			values.put(DbHelper.COL_POMOCNI.name(), "Obični pomoćni");
			values.put(DbHelper.COL_VRIJEME.name(),
					String.format("2014-09-%02d 10:00:00", i));
			db.insert("ploha", null, values);
		}
	}
}
