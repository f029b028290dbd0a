/*
 * Parses the R.xml.lookup resource into shared lookup tables: every row element becomes a
 * LookupItem kept in mAllItems, and rows with lookup_id 8, 20 or 21 are also filed into their own
 * list and map. getInstance builds the single instance on first use, and the get methods read
 * those maps by integer or string code.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LookupData {
	/**
	 * Stays null if parsing fails, so getInstance then returns null and retries the parse on its
	 * next call.
	 */
	private static LookupData instance = null;
	public List<LookupItem> mAllItems = new ArrayList<LookupItem>();
	public List<LookupItem> mVrsta = new ArrayList<LookupItem>();
	public SparseArray<LookupItem> mVrstaMap = new SparseArray<LookupItem>();
	public List<LookupItem> mGrmlje = new ArrayList<LookupItem>();
	public SparseArray<LookupItem> mGrmljeMap = new SparseArray<LookupItem>();
	public HashMap<String, LookupItem> mGJMap=new HashMap<String, LookupItem>();
	
	public class LookupItem {
		public String sifra;
		public int lookup_id;
		public String naziv;
		public String dodatno1;
		public String dodatno2;
		/**
		 * Numeric form of sifra, or -1 when sifra is null or not an integer, so such rows all
		 * share key -1 in the integer maps and the last one read wins.
		 */
		public int sifra_int;
		public int count = 0;
		public LookupItem(String sifra, int lookup_id, String naziv,
				String dodatno1, String dodatno2) {
			super();
			this.sifra = sifra;
			this.lookup_id = lookup_id;
			this.naziv = naziv;
			this.dodatno1 = dodatno1;
			this.dodatno2 = dodatno2;
			
			try
			{
				sifra_int = Integer.parseInt(sifra);
			}
			catch (NumberFormatException e)
			{
				sifra_int = -1;
			}
		}
	};

	protected LookupData()
	{
		super();
	}
	public static LookupData getInstance(Context context)
	{
		if (instance == null)
		{
			try {
				instance = new LookupData(context);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	public LookupData(Context context) throws XmlPullParserException, IOException {
		super();
		
		int type;
		XmlResourceParser xrp = context.getResources().getXml(R.xml.lookup);
		// Moves past the START_DOCUMENT event to the first real event before the loop checks
		// types.
		xrp.next();
		type=xrp.getEventType();
		
		while( type!= XmlResourceParser.END_DOCUMENT)
		{
			if (type==XmlResourceParser.START_TAG)
			{
				if(xrp.getName().equalsIgnoreCase("row")) 
				{
					String sifra = xrp.getAttributeValue(null, "sifra");
					// Rows without lookup_id get -1 and so land only in mAllItems.
					int lookup_id = xrp.getAttributeIntValue(null, "lookup_id", -1);
					String naziv = xrp.getAttributeValue(null, "naziv");
					String dodatno1 = xrp.getAttributeValue(null, "dodatno1");
					String dodatno2 = xrp.getAttributeValue(null, "dodatno2");
					LookupItem li = new LookupItem(sifra, lookup_id, naziv, dodatno1, dodatno2);
					mAllItems.add(li);
					// Vrsta tocke
					if (lookup_id == 8)
					{
						mVrsta.add(li);
						mVrstaMap.put(li.sifra_int, li);
					}
					// Grmlje
					else if (lookup_id == 20)
					{
						mGrmlje.add(li);
						mGrmljeMap.put(li.sifra_int, li);
					}
					// Gospodarske jedinice
					else if (lookup_id == 21)
					{
						// Keyed by the raw sifra string, so lookups must match it exactly,
						// including case.
						mGJMap.put(sifra,li);
					}
				}
			}
			type=xrp.next();
			
		}
		xrp.close();
		// mVrsta ends up in ascending numeric code order, e.g. codes 12, 3, 7 become 3, 7, 12;
		// mGrmlje ends up in case-insensitive name order, which needs every such row to have a
		// naziv.
		Collections.sort(mVrsta, new Comparator<LookupItem>() {
			public int compare(LookupItem first, LookupItem second) {
				return (first.sifra_int - second.sifra_int);
			}
		});
		Collections.sort(mGrmlje, new Comparator<LookupItem>() {
			public int compare(LookupItem first, LookupItem second) {
				return (first.naziv.compareToIgnoreCase(second.naziv));
			}
		});
	}
	public LookupItem getVrsta(int sifra_int)
	{
		return mVrstaMap.get(sifra_int);
	}
	public LookupItem getGrmlje(int sifra_int)
	{
		return mGrmljeMap.get(sifra_int);
	}
	public LookupItem getGJ(String sifra) {
		return mGJMap.get(sifra);
	}
	/**
	 * Returns the codes in mGrmlje's name order, not in numeric order.
	 */
	public List<Integer> getGrmljeIds()
	{
		List<Integer> lista = new ArrayList<Integer>(mGrmlje.size());
		for( LookupItem li : mGrmlje)
		{
			lista.add(li.sifra_int);
		}
		return lista;
	}
}
