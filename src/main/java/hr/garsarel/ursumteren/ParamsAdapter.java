/*
 * Holds an editable set of plot parameters, each a PlohaParam whose _currValue string is the
 * single working value. setCursor fills _currValue for every item from the current cursor row,
 * storing lookups as spinner positions rather than ids. The user's edits go back into _currValue:
 * a spinner writes its selected position, and an EditText writes its trimmed text when it loses
 * focus. getValues turns these strings into typed ContentValues keyed by column. Each item builds
 * its row view once and keeps it in _view, so views are never recycled between items.
 */
package hr.garsarel.ursumteren;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

// ParamsAdapter prikazuje parametre plohe; svaki red je LinearLayout
// s oznakom (ime kolone) i kontrolom (Spinner za lookup, inace EditText).
// Vrijednosti se citaju iz cursor-a po imenu kolone.

class ParamsAdapter extends ArrayAdapter<PlohaParam> {

	//member varijable
	Context context;
	/**
	 * The cursor must be on a row when setCursor is called, because every value is read from that
	 * position.
	 */
	Cursor _cursor=null;
	
	//metode klase
	
	public ParamsAdapter(Context context, List<PlohaParam> params, Cursor cursor) {
		// The resource and field ids are 0 because getView builds each row in code instead of
		// inflating a layout.
		super(context, 0, 0, params);
        this.context = context;
        // Filling the values here means _currValue is set before the first getView, and bindView
        // depends on that.
        setCursor(cursor);
	}
	
	public void setCursor (Cursor cursor) {
		_cursor = cursor;
		setValues();
	}
	
	private int pxFromDp(final float dp) {
	    return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	
	public void setValues() {
		// This overwrites every item's _currValue, including edits that have not been saved yet.
		for (int i=0; i<getCount(); ++i) {
			PlohaParam param = getItem(i); 
			param._currValue = param.getValue(_cursor);
		}
	}

	// vraca kontentne vrijednosti parametara Parent activity-u
	
	public ContentValues getValues() {
		// Builds one entry per parameter, keyed by column name, and an empty value becomes NULL. A
		// lookup value is held as a spinner position, empty meaning position 0 as in bindView, and
		// turned back into the lookup id, e.g. position 2 gives _ids[2]. This also holds for a row
		// that was never shown and so has no adapter.
		ContentValues cvals = new ContentValues();
		for (int i=0; i<getCount(); ++i) {
			PlohaParam param = getItem(i); 
			if (param._type==PlohaParam.TYPE_LOOKUP) {
				final int pos = param._currValue.equals("") ? 0 : Integer.parseInt(param._currValue);
				final int lid = param._ids[pos];
				// A negative id in _ids is written as NULL instead of as a code.
				if (lid>=0) // da li je uopce setiran
					cvals.put(param._colname, lid);
				else
					cvals.putNull(param._colname);
			} else if (param._type==PlohaParam.TYPE_FLOAT) {
				String val = param._currValue;
				// Any other text is parsed as is, so text like "1,5" makes parseFloat throw
				// NumberFormatException.
				if (val.equals("") || val == null) {
					cvals.putNull(param._colname);
				} else {
					cvals.put(param._colname, Float.parseFloat(val));
				}
			} else if (param._type==PlohaParam.TYPE_INT) {
				String val = param._currValue;
				if (val.equals("") || val == null) {
					cvals.putNull(param._colname);
				} else {
					// A value outside int range or with a decimal point makes parseInt throw
					// NumberFormatException.
					cvals.put(param._colname, Integer.parseInt(val));
				}
			} else if (param._type==PlohaParam.TYPE_TEXT) {
				String val = param._currValue;
				if (val.equals("") || val == null) {
					cvals.putNull(param._colname);
				} else {
					cvals.put(param._colname, val);
				}
			}
		}
		return cvals;
	}
	
	@Override
    public int getItemViewType(int position) {
		PlohaParam param = getItem(position); 
        // Lookup rows use type 0 and all other rows use type 1, which matches the count of 2
        // below.
        if (param._type==PlohaParam.TYPE_LOOKUP) return 0;
        else return 1;
    }

	@Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) { 
        final PlohaParam item = getItem(position);
        View vg;
        // convertView is ignored. Each item keeps its own view and listeners, and bindView runs
        // only when that view is first created.
        if (item._view==null) {
        	vg = createNewView(item);
        	item._view = vg;
        	bindView((LinearLayout)vg, item);
        } else {
       		vg = item._view;
        }
        return vg;
	}

    private void bindView (LinearLayout view, PlohaParam item) {

       	TextView label = (TextView) view.getChildAt(0);
       	label.setText(item._colname);
        int idx=0;
        final View control = view.getChildAt(1);
       	if (item._type == PlohaParam.TYPE_LOOKUP) {
       		// A non-empty value is the stored spinner position, and an empty value leaves position
       		// 0.
       		if (item._currValue!=null && item._currValue!="")
               	idx = Integer.parseInt(item._currValue);
       		Spinner lc = (Spinner) control;
       		if (item._subtype==PlohaParam.SUBTYPE_TEXT) {
       			// The lookup adapter is created once per item and reused by later binds.
       			if (item._adapter==null)
       				item._adapter = new LookupAdapter(context, item._ids, item._values);
       		} else if (item._subtype==PlohaParam.SUBTYPE_IMAGE){
       			if (item._adapter==null)
       				item._adapter = new LookupAdapter(context, item._ids, item._values, item._images);
       		}
            lc.setAdapter(item._adapter);
        	lc.setSelection(idx);
        	// tag parem u View
        	lc.setTag(item);
        	lc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) { 
        			PlohaParam param = (PlohaParam) parent.getTag();
        			// The position is stored as text, which is the form getValues parses back into
        			// a lookup id.
        			param._currValue = String.valueOf(position);
        		} 
        		public void onNothingSelected(AdapterView<?> parent) {
        		}
        	});
        } else {
        	EditText edt = (EditText) control;
        	if (item._type == PlohaParam.TYPE_INT) 
            	edt.setInputType(InputType.TYPE_CLASS_NUMBER);
        	if (item._type == PlohaParam.TYPE_FLOAT) 
        		edt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        	if (item._type == PlohaParam.TYPE_TEXT) 
        		edt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            edt.setText(item._currValue);
        	edt.setTag(item);
        	// The value is saved only when focus leaves the field, so getValues sees typed text
        	// only after the field has lost focus.
        	edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        		public void onFocusChange(View v, boolean hasFocus) { 
        			PlohaParam param = (PlohaParam) v.getTag();
        			if (!hasFocus) param._currValue = ((EditText)v).getText().toString().trim();
        		}
        	});
        }
    }
    
    private View createNewView(PlohaParam param) {
		// AbsListView params are used because the row is placed in the adapter's list view.
		final AbsListView.LayoutParams wrapMatch = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX
		// unchanged.
		final float textSize = this.context.getResources().getDimension(R.dimen.text_normal);
		LinearLayout al = new LinearLayout(this.context);
		al.setOrientation(LinearLayout.VERTICAL);
		al.setLayoutParams(wrapMatch);
		TextView label = new TextView(this.context);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		al.addView(label);
        View control = null;
        if (param._type == PlohaParam.TYPE_LOOKUP)  {
            control = new Spinner (this.context);
        } else {
        	control = new EditText (this.context);
			((EditText)control).setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        }
    	al.addView(control);
		return al;
    }

}
