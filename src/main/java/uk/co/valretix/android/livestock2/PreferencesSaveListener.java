/*
 * Click listener that saves the preferences, then sets RESULT_OK and finishes the screen. The
 * result is set before finish so the calling activity receives it.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.view.View;

class PreferencesSaveListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		preferences.savePreferences();
		preferences.setResult(Activity.RESULT_OK);
		preferences.finish();
	}

	PreferencesSaveListener(LiveStockPreferences preferences) {
		this.preferences = preferences;
	}
	
	final LiveStockPreferences preferences;
}
