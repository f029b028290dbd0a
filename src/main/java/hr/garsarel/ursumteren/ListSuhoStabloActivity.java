/*
 * Same list as ListStabloActivity, with true passed both to the query and as the adapter flag. A
 * LookupData load failure is printed and leaves mLookupData null.
 */
package hr.garsarel.ursumteren;

import android.app.ListActivity;
import android.os.Bundle;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class ListSuhoStabloActivity extends ListActivity {

	DbHelper mDbHelper = null;
	long ploha_id = -1;
	PlohaStabloAdapter mPlohaStabloAdapter;
	LookupData mLookupData;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras must not be null, so the starting intent has to carry ploha_id.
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

		mPlohaStabloAdapter = new PlohaStabloAdapter(this,
				mDbHelper.getPlohaStabloSumCursor(ploha_id, true), 0, true,
				mLookupData);

		setListAdapter(mPlohaStabloAdapter);

	}

}
