/*
 * Supplies a fixed row of toggle buttons, each holding one vrsta code that starts at 0 and is
 * shown as a number. A tap makes a button the selected one. A long click opens a dialog listing
 * mLookupData.mVrsta; the pick is stored in the shared VrsteAdapter and applied to the selected
 * button when the dialog closes. setCurrentButtonVrste checks only that button and copies its code
 * into selectedVrsta.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.HashSet;

// Opis: adapter koji se koristi u EditPlohaActivity
public class IzborVrsteAdapter extends BaseAdapter {

	/**
	 * Code of the currently selected button, refreshed by setCurrentButtonVrste.
	 */
	public int selectedVrsta;
	Activity mContext;
	int mNumButtons;
	/**
	 * vrste[i] is the code held by buttons[i]; both arrays have numButtons entries.
	 */
	int[] vrste;
	View[] buttons;
	LookupData mLookupData;
	AlertDialog mDialogVrste;
	VrsteAdapter mAdapter;

	public IzborVrsteAdapter(Activity context, int numButtons) {

		mContext = context;
		mNumButtons = numButtons;
		
		vrste = new int[mNumButtons];
		buttons = new View[mNumButtons];
		
		// The context must be an EditPlohaActivity, or this cast throws.
		mLookupData = ((EditPlohaActivity)context).mLookupData;
		
		mAdapter = new VrsteAdapter(mContext, R.layout.fragment_vrste, mLookupData.mVrsta);

		mAdapter.selectedButton=0;		// postavi početno na button 0

		mDialogVrste = izborVrste();

		// Whenever the dialog closes, this applies any stored pick to the selected button.
		mDialogVrste.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setCurrentButtonVrste();
			}
		});

		int fieldHeight = (int)mContext.getResources().getDimension(R.dimen.text_button);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// initialize buttons ...
		for (int i = 0; i < mNumButtons; i++) {
			ToggleButton button_vrsta;

			button_vrsta = (ToggleButton) inflater.inflate(R.layout.fragment_button, null);
			
			// Each button is twice the text_button dimension tall.
			button_vrsta.setHeight(fieldHeight*2);
			buttons[i] = button_vrsta;
			
			button_vrsta.setPadding(1, 1, 1, 1);
			// The tag stores the button's index, which the listeners read back to set
			// selectedButton.
			button_vrsta.setTag(i);
			button_vrsta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					// A tap only moves the selection; setCurrentButtonVrste then rechecks the
					// buttons and reads selectedVrsta from this button's stored code.
					mAdapter.setSelectedItem(-1);						
					mAdapter.selectedButton = id;
					IzborVrsteAdapter.this.setCurrentButtonVrste();
				}
			});

			button_vrsta.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int id = (Integer) v.getTag();
					// Long click makes this button the target for the vrsta chosen in the dialog. An
					// earlier pick is cleared, so closing the dialog without one changes nothing.
					mAdapter.setSelectedItem(-1);
					mAdapter.selectedButton = id;
					// poziv dijaloga
					mDialogVrste.show();		// dialog će na akciju promjeniti listu
					return true;
				}
			});
		}
	}

	public void setCurrentButtonVrste() {
		// Example: selectedButton 2 and a pick with sifra_int 15 set vrste[2] to 15, check button
		// 2, show "15" on it and set selectedVrsta to 15.
		boolean change = (mAdapter.selectedItem!=null) & (mAdapter.selectedButton >=0);
		if (change) {
			vrste[mAdapter.selectedButton] = mAdapter.selectedItem.sifra_int;
			Log.i("DEBUG", String.format("Poslije dialoga - button - naziv=%s",
					mAdapter.selectedItem.naziv));
		}
		for (int i = 0; i < mNumButtons; i++) {
			ToggleButton btn = (ToggleButton)buttons[i];
			if (btn != null) {
				if (i==mAdapter.selectedButton) {		// bio je selected button
					btn.setChecked(true);
					selectedVrsta = vrste[i];
				} else
					btn.setChecked(false);
				
				btn.setText(String.valueOf(vrste[i]));
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNumButtons;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Views come from the prebuilt buttons array; convertView is ignored and the same button
	 * instance is returned each time.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buttons[position];
	}
	
	private AlertDialog izborVrste() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// Chain together various setter methods to set the dialog
		// characteristics
		builder.setTitle("Izbor vrste")
				.setAdapter(mAdapter,
						new DialogInterface.OnClickListener() {
							// Choosing an item stores it in the VrsteAdapter and closes the
							// dialog; the dismiss listener then writes its code to the selected
							// button.
							public void onClick(DialogInterface dialog,
									int which) {
								// The 'which' argument contains the index
								// position
								// of the selected item
								Log.i("DEBUG", String.format("Dialog click %d",
										which));
								AlertDialog b = (AlertDialog)dialog;
					        	ListView lv = b.getListView();
					        	VrsteAdapter adapter = (VrsteAdapter)lv.getAdapter();
								adapter.setSelectedItem(which);
								
								Log.i("DEBUG", String.format("Dialog click %s",
										adapter.selectedItem.dodatno1));

							}
						});

		// Get the AlertDialog from create()
		return builder.create();

	}
	
	/**
	 * Gives each button whose code is in vrste_plohe the used background and the rest the normal
	 * one, without changing checks or codes.
	 */
	public void setUsedVrste(HashSet<Integer> vrste_plohe) {
		Log.i("DEBUG", String.format("setUsedVrste len(set)=%d", vrste_plohe.size()));
		
		for (int i = 0; i < mNumButtons; i++) {
			ToggleButton btn = (ToggleButton) buttons[i];
			if (btn != null) {
				if (vrste_plohe.contains(vrste[i])) {
					btn.setBackgroundResource(R.drawable.vrste_button_used);
				} else {
					btn.setBackgroundResource(R.drawable.vrste_radiobutton);
				}
			}
		}

	}
}
