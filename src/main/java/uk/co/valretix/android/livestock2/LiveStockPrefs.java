/*
 * Preference screen inflated from R.xml.prefs1, whose entries are stored in the app's default
 * SharedPreferences; onCreate also keeps that store in the preferences field.
 */
package uk.co.valretix.android.livestock2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class LiveStockPrefs extends PreferenceActivity {

	SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.prefs1);
	    preferences = PreferenceManager.getDefaultSharedPreferences(this);
	    Log.d("LiveStockPrefs", "About to test for prefs_new");
	}
}
