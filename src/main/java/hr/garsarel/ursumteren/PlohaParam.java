package hr.garsarel.ursumteren;

import android.database.Cursor;
import android.view.View;

// PlohaParam opisuje jedan parametar plohe (kolonu) koji korisnik ureduje
// u ParamsAdapter-u, zajedno s trenutnom vrijednoscu i lookup podacima.

class PlohaParam {
	static final int TYPE_TEXT=1;
    static final int TYPE_INT=2;
    static final int TYPE_FLOAT=3;
    /**
     * A lookup value is kept as its position in _ids, not as the code itself.
     */
    static final int TYPE_LOOKUP=4;

	static final int SUBTYPE_TEXT=1;
    static final int SUBTYPE_IMAGE=2;
	static final int SUBTYPE_GRID=3;
	
	View _view=null; 					// referenca na layout elementa u params adapter-u
	LookupAdapter _adapter=null;
	String _currValue;  			// trenutna vrijednost
	String _colname;			// ime kolone u tablici ploha
	int _type;			// tip atributa
	int _subtype;		// koja kontrola (TEXT, GRID, IMAGE)
	int _ids[];						// sifre lookup vrijednosti
	String _values[];				// ids i values su lookup vrijednosti 
	int _images[];			// ukoliko je lookup tipa IMAGE, ovo sadrzi slikice

	
	public PlohaParam( int type, String colname, int[] ids, String[] values) {
		_type=type;
		_subtype=SUBTYPE_TEXT;
		_colname = colname;
		_ids = ids;
		_values = values;
	}
	
	/**
	 * This constructor always sets the subtype to SUBTYPE_IMAGE.
	 */
	public PlohaParam( int type, String colname, int[] ids, String[] values, int[] images) {
		this (type,colname,ids,values);
		_subtype=SUBTYPE_IMAGE;
		_images = images;
	}
	
	public void setSubType (int subtype) {
		_subtype = subtype;
	}
	
	/**
	 * Returns the current value as a string, and a NULL column gives "" for every type. An unknown
	 * type throws.
	 */
	public String getValue(Cursor cursor) {
		int colidx = cursor.getColumnIndex(_colname);
		if (cursor.isNull(colidx))
			return "";
		else
			if (_type==TYPE_LOOKUP) {
				return String.valueOf(getPosOfLookup(cursor));
			} else {
				if (_type==TYPE_TEXT) {
					return cursor.getString(colidx); 
				} else if (_type==TYPE_INT) {
					return String.valueOf(cursor.getInt(colidx));
				} else if (_type==TYPE_FLOAT) {
					return String.valueOf(cursor.getFloat(colidx));
				} else {
					throw new RuntimeException(String.format("Pogrešan tip %d za %s",_type,_colname));
				}
			}
	}

	/**
	 * Returns the position of the cursor's code in _ids, e.g. ids {5,7,9} and code 7 give 1. NULL
	 * gives 0, and a code not in _ids throws.
	 */
	public int getPosOfLookup(Cursor cursor) {
		int colidx = cursor.getColumnIndex(_colname);
		if (cursor.isNull(colidx))
			return 0;
		else {
			int code = cursor.getInt(colidx);
			int i;
			for(i=0;i<_ids.length;++i)
				if (_ids[i]==code) break;
			if (i>=_ids.length)
				throw new RuntimeException(String.format("Nemogu naći šifru %d za %s",code,_colname));
			return i;
		}
	} 
}
