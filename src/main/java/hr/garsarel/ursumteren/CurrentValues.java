/*
 * Reads GJ, Vodja, Pomocni, broj_plohe, ploha_id and ten vrste slots from a private preferences
 * file when constructed, and saveValues writes every one of them back; callers edit the
 * package-visible fields in between.
 */
package hr.garsarel.ursumteren;

import android.content.Context;
import android.content.SharedPreferences;

public final class CurrentValues  {
	String GJ, Vodja, Pomocni, broj_plohe;
	int ploha_id;
	int[] vrste = new int[10];
	private SharedPreferences prefs;
	private String prefsName = "UrsumTerenPrefs";
	
	public CurrentValues(Context context) {
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		loadValues();
	}

	/**
	 * String.valueOf turns a null GJ into the text "null".
	 */
	public String strGJ() {
		return String.valueOf(GJ);
	}

	public void loadValues() {
		// If reading GJ throws, for instance because a non-string value sits under that key, GJ is
		// reset to "" and stored at once.
		try {
			GJ = prefs.getString("GJ", "");
		}
		catch (Exception ex) {
			GJ = "";
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("GJ", GJ);
			editor.commit();
		}
		Vodja = prefs.getString("Vodja", "");
		Pomocni = prefs.getString("Pomocni", "");
		broj_plohe = prefs.getString("broj_plohe", "");
		ploha_id = prefs.getInt("ploha_id", -1);
		for (int i=0; i<10; i++)
			vrste[i] = prefs.getInt(String.format("vrsta_%d", i), i+1);
	}	
	
	public void saveValues() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("GJ", GJ);
		editor.putString("Vodja", Vodja);
		editor.putString("Pomocni", Pomocni);
		editor.putString("broj_plohe", broj_plohe);
		editor.putInt("ploha_id", ploha_id);
		for (int i=0; i<10; i++)
			editor.putInt(String.format("vrsta_%d", i), vrste[i]);
		// commit writes synchronously, so the values are stored before this method returns.
		editor.commit();
	}
}
