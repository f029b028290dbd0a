/*
 * Supplies an adapter view with a fixed set of toggle buttons, button i labelled with the range
 * i*5 over i*5+5, and checks only the button whose index is in selectedButton. The first two
 * buttons need confirmation in a dialog before they become selected, while the rest select on a
 * plain click. setUsedDebstup gives buttons whose 1-based number is in a set a different
 * background. The buttons are created once in the constructor and getView returns them directly.
 */
package hr.garsarel.ursumteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ToggleButton;

import java.util.HashSet;

public class DebstupAdapter extends BaseAdapter {
	
	public int mNumButtons;
	/**
	 * Index 2 is the third button, labelled 10 over 15.
	 */
	public int selectedButton = 2;
	View[] buttons;
	Activity mContext;

	public DebstupAdapter(Activity context, int numButtons) {
		mNumButtons = numButtons;
		mContext = context;
		
		// getDimension returns pixels; with 20 px the button height becomes (int) 54.0 = 54.
		int textButton = (int) mContext.getResources().getDimension(
				R.dimen.text_button);
		
		
		buttons = new View[numButtons];
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < mNumButtons; ++i) {
			ToggleButton btn = (ToggleButton) inflater
					.inflate(R.layout.fragment_button, null);
			
			btn.setHeight((int) (textButton * 2.7));

			buttons[i] = btn;

			btn.setPadding(2, 0, 2, 0);
			// For i = 3 the label is "15\n20"; text, on-text and off-text are the same, so
			// toggling never changes the label.
			btn.setText(String.format("%d\n%d", i * 5, i * 5 + 5));
			btn.setTextOn(String.format("%d\n%d", i * 5, i * 5 + 5));
			btn.setTextOff(String.format("%d\n%d", i * 5, i * 5 + 5));
			btn.setTag(i);
			// Buttons 0 and 1 cover 0 to 5 and 5 to 10; since the loop starts at 0, the else
			// branch takes every other index.
			if (i < 2) {
				btn.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(final View v) {
						// The click has toggled the button already; it shows as chosen only after OK.
						setCurrentButton();
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("Da li stvarno želiš unositi stabla tanja od 10 cm?")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									int iid = (Integer) v.getTag();
									selectedButton = iid;
									// Only OK changes the selection; CANCEL keeps the previous
									// one, which setCurrentButton has already restored.
									setCurrentButton();
								}								
							})
							.setNegativeButton("CANCEL", null).show();
					}
				});
			} else if (i > 1) {
				btn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int iid = (Integer) v.getTag();
						selectedButton = iid;
						setCurrentButton();
					}
				});
			}
		}

		// Selection starts at index 2 again after all buttons are built; with fewer than three
		// buttons, none is checked.
		selectedButton = 2;
		setCurrentButton();
	}
	
	/**
	 * Unchecks every button except the selected one and then asks the view to redraw.
	 */
	public void setCurrentButton() {
		for (int i = 0; i < mNumButtons; i++) {
			ToggleButton btn = (ToggleButton) buttons[i];
			if (btn != null) {
				if (i == selectedButton) {
					btn.setChecked(true);
				} else {
					btn.setChecked(false);
				}
			}
		}		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mNumButtons;
	}
	
	@Override
	public long getItemId(int position) {
		// Every item reports id 0, and getItem returns just the position.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each position keeps its own button for the adapter's
		// whole lifetime.
		return buttons[position];
	}
	
	public void setUsedDebstup(HashSet<Integer> set) {
		for (int i = 0; i < mNumButtons; i++) {
			ToggleButton btn = (ToggleButton) buttons[i];
			if (btn != null) {
				// The set holds 1-based numbers, so a 1 in the set marks button 0; the first two
				// buttons use their own used and unused backgrounds.
				if (set.contains(i+1)) {
					if (i < 2) {
						btn.setBackgroundResource(R.drawable.debstup_used_spec);
					} else {
						btn.setBackgroundResource(R.drawable.vrste_button_used);
					}
				} else {
					if (i < 2) {
						btn.setBackgroundResource(R.drawable.debstup_button_spec);
					} else {
						btn.setBackgroundResource(R.drawable.vrste_radiobutton);
					}
				}
			}
		}		
	}
}
