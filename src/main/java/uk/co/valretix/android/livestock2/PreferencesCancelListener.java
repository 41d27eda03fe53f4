/*
 * Click listener that finishes the preferences screen with RESULT_CANCELED and, unlike the save
 * listener, never calls savePreferences.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.view.View;

class PreferencesCancelListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		preferences.setResult(Activity.RESULT_CANCELED);
		preferences.finish();
	}
	
	PreferencesCancelListener(LiveStockPreferences preferences) {
		this.preferences = preferences;
	}

	final LiveStockPreferences preferences;
}
