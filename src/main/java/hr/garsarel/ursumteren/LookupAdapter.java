/*
 * Supplies a spinner with id and label pairs: each constructor copies the ids and builds one
 * display label per position, getItem returns that label and getItemId the id at the same
 * position. The closed spinner shows the label in a simple_spinner_item sized from
 * R.dimen.text_normal, while the open list shows either the label or, when built with an images
 * array, only an image per row.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class LookupAdapter extends BaseAdapter implements SpinnerAdapter {
	LayoutInflater mInflater;
	int[] _ids;
	String[] _values;
	int[] _images;
	Context context;
	final int TYPE_TEXT = 1;
	final int TYPE_IMAGE = 2;
	/**
	 * Selects how getDropDownView draws rows; only the four-argument constructor switches it to
	 * TYPE_IMAGE.
	 */
	int _type = TYPE_TEXT;
	
	public LookupAdapter(Context context, int[] ids, String[] values)
	{
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// Kopiraj prosljedjene vrijednosti
		_ids = new int[ids.length];
		_values = new String[ids.length];
		int i;
		for(i = 0;i<ids.length;i++)
		{
			_ids[i] = ids[i];
			// Without labels, a negative id becomes "Nepoznato" and any other id its number; with
			// labels, a non-negative id gets an "id - label" text, e.g. id 4 with "Abc" gives "4 -
			// Abc", while a negative id shows its label unchanged.
			if (values == null)
			{
				if (ids[i] < 0)
					_values[i] = "Nepoznato";
				else
					_values[i] = String.valueOf(ids[i]);
			}
			else
			{
				if (ids[i] >= 0)
					_values[i] = String.format("%d - %s", ids[i], values[i]);
				else
					_values[i] = values[i];
			}
		}
		
	}

	public LookupAdapter(Context context, int[] ids, String[] values, int[] images)
	{
		super();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		// Kopiraj prosljedjene vrijednosti
		_ids = new int[ids.length];
		_images = images;
		_values = new String[ids.length];
		int i;
		for(i = 0;i<ids.length;i++)
		{
			_ids[i] = ids[i];
			// Here a negative id is always "Nepoznato", even when labels are given.
			if (ids[i] < 0)
				_values[i] = "Nepoznato";
			else if (values == null)
				_values[i] = String.valueOf(ids[i]);
			else
				_values[i] = String.format("%d - %s", ids[i], values[i]);
		}
		_type = TYPE_IMAGE;
	}

	@Override
	public int getCount() {
		return _ids.length;
	}

	@Override
	public String getItem(int pos) {
		return _values[pos];
	}

	@Override
	public long getItemId(int pos) {
		return _ids[pos];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reuses convertView when given; the text size is set in PX because getDimension already
		// returns screen-scaled pixels, so the default SP unit would scale it a second time.
		if (convertView == null)
			convertView = mInflater.inflate(
					android.R.layout.simple_spinner_item, parent, false);
		
		// Velicina slova
		TextView tv = (TextView) convertView;
		
		// Direktno u pikselima
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				context.getResources().getDimension(R.dimen.text_normal));
		
		tv.setText(getItem(position));
		return convertView;
	}
	
	
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View ret = null;
		if (_type == TYPE_TEXT)
		{
			if (convertView == null)
				convertView = mInflater.inflate(
						android.R.layout.simple_spinner_dropdown_item, parent, false);
			
			TextView tv = (TextView) convertView;
			tv.setText(getItem(position));
			tv.setBackgroundColor(Color.WHITE);
			tv.setTextColor(Color.BLACK);
			ret = convertView;
		}
		else if (_type == TYPE_IMAGE)
		{
			if (convertView == null)
				convertView = new ImageView(context);
			ImageView iv = (ImageView) convertView;
			
			// Each image row is 200 pixels tall and as wide as its content; CENTER_INSIDE shrinks
			// larger images to fit without cropping.
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 200));
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iv.setImageResource(_images[position]);
			ret = iv;
		}
		return ret;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
