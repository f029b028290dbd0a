/*
 * Shows the summed stabla rows of one ploha, taking ploha_id and suhaStabla (default false) from
 * the intent extras. suhaStabla selects the cursor query, while the adapter's flag is always
 * false. If LookupData fails to load, the error is printed and null is passed to the adapter.
 */
package hr.garsarel.ursumteren;

import android.app.ListActivity;
import android.os.Bundle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ListStabloActivity extends ListActivity {

	DbHelper mDbHelper = null;
	long ploha_id = -1;
	PlohaStabloAdapter mPlohaStabloAdapter;
	LookupData mLookupData;
	boolean suhaStabla = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		ploha_id = extras.getLong("ploha_id");
		suhaStabla = extras.getBoolean("suhaStabla", false);

		mDbHelper = new DbHelper(this);

		try {
			mLookupData = new LookupData(this);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mPlohaStabloAdapter = new PlohaStabloAdapter(this,
				mDbHelper.getPlohaStabloSumCursor(ploha_id,
						suhaStabla), 0, false,
				mLookupData);

		setListAdapter(mPlohaStabloAdapter);

	}

}
