/*
 * Spinner that takes parallel id and label arrays, shows each pair as "label (id)" after a leading
 * "Nepoznato" entry, and tracks the chosen id through its own selection listener, which
 * getSelectedId and hasValue then report.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

public class LookupSpinner extends Spinner {
	ArrayAdapter<String> adapter;
	ArrayList<Integer> _ids = new ArrayList<Integer>();
	ArrayList<String> _values = new ArrayList<String>();
	boolean _hasValue = false;
	/**
	 * Stays -1, with _hasValue false, until the listener first fires.
	 */
	int _selectedId = -1;

	public LookupSpinner(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public LookupSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LookupSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LookupSpinner(Context context) {
		super(context);
	}

	public LookupSpinner(Context context, int mode) {
		super(context, mode);
	}

	public boolean hasValue() {
		return _hasValue;
	}

	public int getSelectedId() {
		return _selectedId;
	}

	public void setItems(int[] ids, String[] values) {
		ArrayList<String> _simple_values = new ArrayList<String>();

		_ids.clear();
		_values.clear();
		// Position 0 is the "Nepoznato" entry with id -1, so input index i sits at adapter
		// position i + 1; e.g. ids {7} and values {"Abc"} give the entries "Nepoznato" and "Abc
		// (7)".
		_ids.add(-1);
		_values.add("Nepoznato");
		_simple_values.add("Nepoznato");
		for (int i = 0; i < ids.length; i++) {
			_ids.add(ids[i]);
			_values.add(values[i]);
			_simple_values.add(String.format("%s (%d)", values[i], ids[i]));
		}
		adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, _simple_values);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		setAdapter(adapter);
		
		// Each call replaces the adapter and this listener, so any item-selected listener set
		// elsewhere before it is overwritten.
		this.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selid, long id) {
				// Za poz.0 je "Nepoznato"
				if (selid > 0)
					_hasValue = true;
				else
					_hasValue = false;
				// _ids is in adapter order, so the position maps straight back to the id, -1 for
				// position 0.
				_selectedId = _ids.get(selid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				_hasValue = false;
				_selectedId = -1;
			}
		});
	}
}
