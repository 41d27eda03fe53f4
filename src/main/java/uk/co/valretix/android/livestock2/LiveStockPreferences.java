/*
 * Settings screen with four spinners and four checkboxes. It fills them from the private
 * USER_PREFERENCES store and writes them back through savePreferences when the save button is
 * pressed. onCreate finds the views, attaches the spinner adapters, assigns prefs and then loads
 * the stored values. That order matters, because loading reads prefs and selects positions within
 * the adapters. An account whose last username is demo_user gets an extended update frequency list
 * and the fake option.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

/**
 * This gets and sets preferences
 */
public class LiveStockPreferences extends Activity {

	 Spinner updateFreqSpinner;
	 Spinner statsFontSpinner;
	 Spinner dlsFontSpinner;
	 Spinner dlsListSpinner;
	 CheckBox wakeupCheckBox;
	 CheckBox reverseSwipeCheckBox;
	 CheckBox showPicsCheckBox;
	 CheckBox fakeCheckBox;
	 
	 /**
	  * Assigned in onCreate before loadPreferences runs; savePreferences writes through it as
	  * well.
	  */
	 SharedPreferences prefs;

	 /**
	 * Get existing preferences
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);

		finish();
		
		setContentView(R.layout.settings);
		
         updateFreqSpinner = (Spinner) findViewById(R.id.spinner_update_freq);
         wakeupCheckBox = (CheckBox)findViewById(R.id.checkbox_wakeup);
         statsFontSpinner = (Spinner) findViewById(R.id.spinner_stats_font_size);
         dlsFontSpinner = (Spinner) findViewById(R.id.spinner_dls_font_size);
         dlsListSpinner = (Spinner) findViewById(R.id.spinner_dls_list_size);
         reverseSwipeCheckBox = (CheckBox)findViewById(R.id.checkbox_reverseSwipe);
         showPicsCheckBox = (CheckBox)findViewById(R.id.checkbox_showDlListPics);
         fakeCheckBox = (CheckBox)findViewById(R.id.checkbox_fake);
         
          setupSpinners();

		prefs = getSharedPreferences("USER_PREFERENCES",
				MODE_PRIVATE);
		loadPreferences();


		// Ok button
		Button tempButton = (Button) findViewById(R.id.pref_okButton);
		// Both button listeners are given this activity.
		tempButton.setOnClickListener(new PreferencesSaveListener(this));

		// Cancel button
		tempButton = (Button) findViewById(R.id.pref_cancelButton);
		tempButton.setOnClickListener(new PreferencesCancelListener(this));

		// The fake option's label, text and checkbox are made visible only for demo_user.
		if (LiveStockAccount.lastUsername.equals("demo_user")) {
		    View fakeText = findViewById(R.id.text_fake_label);
		    fakeText.setVisibility(View.VISIBLE);
		    fakeText = findViewById(R.id.text_fake);
		    fakeText.setVisibility(View.VISIBLE);
			findViewById(R.id.checkbox_fake).setVisibility(View.VISIBLE);	
		}


	}

	/**
	 * This is called by the "save" button to actually save all the preferences
	 */
	final void savePreferences() {
		int updateFreq;
		int statsFontSize;
		int dlsFontSize;
		int dlsListSize;
		boolean wakeup;
		boolean reverseSwipe;
		boolean showDlListPics;
		boolean fake;

		// Spinners are stored by selected position, not by text, so reordering a string array
		// changes what the stored values mean.
		updateFreq = updateFreqSpinner.getSelectedItemPosition();
		statsFontSize = statsFontSpinner.getSelectedItemPosition();
		dlsFontSize = dlsFontSpinner.getSelectedItemPosition();
		dlsListSize = dlsListSpinner.getSelectedItemPosition();
		wakeup = wakeupCheckBox.isChecked();
		reverseSwipe = reverseSwipeCheckBox.isChecked();
		showDlListPics = showPicsCheckBox.isChecked();
		fake = fakeCheckBox.isChecked();

		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PREF_WAKEUP", wakeup);
		editor.putBoolean("PREF_REVERSE_SWIPE", reverseSwipe);
		editor.putBoolean("PREF_RECENT_DL_LIST_SHOW_PICS", showDlListPics);
		editor.putBoolean("PREF_FAKE", fake);
		editor.putInt("PREF_UPDATE_FREQ", updateFreq);
		editor.putInt("PREF_STATS_FONT_SIZE", statsFontSize);
		editor.putInt("PREF_DLS_FONT_SIZE", dlsFontSize);
		editor.putInt("PREF_RECENT_DL_LIST_SIZE", dlsListSize);
		// commit writes synchronously and returns only once the store is updated.
		editor.commit();

		return;
	}

	/**
	 * Load stored preferences
	 */
	private void loadPreferences() {

		// Get preference data or defaults
		boolean wakeup = prefs.getBoolean("PREF_WAKEUP", true);
		// Keys must match the ones written in savePreferences, or saved values are never read
		// back.
		boolean reverseSwipe = prefs.getBoolean("PREF_REVERSE_SWIPE", false);
		boolean showDlListPics = prefs.getBoolean("PREF_RECENT_DL_LIST_SHOW_PICS", false);
		boolean fake = prefs.getBoolean("PREF_FAKE", false); 
		// When a key is absent, update frequency defaults to position 1, the other spinners to
		// position 0, wakeup to on and the other checkboxes to off.
		int updateFreq = prefs.getInt("PREF_UPDATE_FREQ", 1);
	    int statsFontSize = prefs.getInt("PREF_STATS_FONT_SIZE", 0);
	    int dlsFontSize = prefs.getInt("PREF_DLS_FONT_SIZE", 0);
	    int dlsListSize = prefs.getInt("PREF_RECENT_DL_LIST_SIZE", 0);
	 
		// Display the loaded preferences
		updateFreqSpinner.setSelection(updateFreq);
		// Each stored position selects within the adapter that setupSpinners attached earlier.
		statsFontSpinner.setSelection(statsFontSize);
		dlsFontSpinner.setSelection(dlsFontSize);
		dlsListSpinner.setSelection(dlsListSize);
		wakeupCheckBox.setChecked(wakeup);
		reverseSwipeCheckBox.setChecked(reverseSwipe);
		showPicsCheckBox.setChecked(showDlListPics);
		fakeCheckBox.setChecked(fake);
	}
	
	/**
	 * Attaches a resource-backed adapter to each spinner. The update frequency list uses
	 * update_freq_extended for demo_user; if lastUsername cannot be compared, the exception is
	 * logged and the standard list stays.
	 */
	private void setupSpinners() {

		ArrayAdapter<CharSequence> spinnerAdapter;
		int spinnerSource = R.array.update_freq_standard;
		
		try {
			if (LiveStockAccount.lastUsername.equals("demo_user")) spinnerSource = R.array.update_freq_extended;
		} catch (Exception e) {
			Log.e("demo_user check", e.toString());
		}

		spinnerAdapter = ArrayAdapter.createFromResource(this, spinnerSource, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		updateFreqSpinner.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.stats_font_size, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statsFontSpinner.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.dls_font_size, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dlsFontSpinner.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.dls_list_size, android.R.layout.simple_spinner_item);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dlsListSpinner.setAdapter(spinnerAdapter);
	}
	
}
