/*
 * Shows one lightbox's details: onStart takes the row id from the launching intent's extras, loads
 * that row from LiveStockDatabase into the fields, and then calls updateViews. updateViews draws
 * the bulb icon and title, shows the 30/7/1-day sales lines, and binds the lightbox's images to
 * the list. The options menu item and the refresh button both lead to refresh(), which starts a
 * LightboxScrapeTask. onRefreshDone closes progress dialog 0, which onCreateDialog builds, and
 * redraws everything from the database.
 */
package uk.co.valretix.android.livestock2;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class LiveStockLightboxDetails extends ListActivity {
	Context context;
	/**
	 * Stays -1 until onStart copies the database row; updateViews reads it to query images and
	 * stats.
	 */
	int lightboxId = -1;
	private boolean lightOn;
	private String title = "";
	private int imageCount = 0;
	private int lightboxSize = 0;
	private RawCursor cursor;

	final static int MENU_REFRESH = Menu.FIRST;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightbox_details);

		refreshButton = (Button) findViewById(R.id.lbd_refreshbutton);
		refreshButton.setOnClickListener(refreshListener);
	}

	@Override
	public void onStart() {
		super.onStart();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		long id = bundle.getLong("id");

		LiveStockDatabase db = LiveStockDatabase.getInstance(this);
		Object[] lightbox = db.getLightboxById(id);
		// The array positions are fixed: 0 id, 1 title, 2 light flag as text, 3 image count, 4
		// size. lightOn is true only when the flag text is exactly "true".
		lightboxId = (Integer)lightbox[0];
		title = (String)lightbox[1]; 
		lightOn = ((String)lightbox[2]).contentEquals("true");
		imageCount = (Integer)lightbox[3];
		lightboxSize = (Integer)lightbox[4];
		updateViews();
	}


	/*
	 * Utility function to add items to the Options Menu. Called only once, when
	 * the menu is first displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_REFRESH, 0, R.string.menu_lightboxContentsRefresh)
				.setIcon(R.drawable.ic_menu_refresh);
		return result;
	}

	
	/**
	 * Only id 0 yields a dialog: an indeterminate progress dialog that the user cannot cancel. Any
	 * other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    switch(id) {
	    case 0:
	        dialog = new ProgressDialog(this);
	    dialog.setTitle(R.string.dialog_talking_to_istock);
	    ((ProgressDialog)dialog).setMessage(getString(R.string.dialog_fetching_lightbox_contents));
        ((ProgressDialog)dialog).setIndeterminate(true);
        dialog.setCancelable(false);
        break;
	    default:
	    }
	    return dialog;
	}
	
	
	/* Menu handling; called when an option item is selected from the menu  */
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_REFRESH:
				refresh();
				break;
		}
		// Returns true for every item, so unknown ids are also reported as handled.
		return true;
	}

	
	
	/**
	 * Utility method to update the views from the current values.
	 */
	private void updateViews() {
		((ImageView)findViewById(R.id.lbd_icon)).setImageResource(lightOn ? R.drawable.bulb48green : R.drawable.bulb48);
		((TextView) findViewById(R.id.lbdhead_id)).setText(title);
		

		LiveStockDatabase db = LiveStockDatabase.getInstance(this); 
	    
		// Each call fetches a fresh image cursor from the database, so a redraw after refresh
		// shows the newly stored contents; the previous one is released first.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = db.getLightboxImages(lightboxId);

		// Display sales stats for just this lightbox.
		String[] lightboxStats = db.getLightboxSaleStats(lightboxId);

		String valueDisplay;
		// Only the 30-day value is reformatted, e.g. "12.5" becomes "12.50". Text that does not
		// parse is shown as it came. The 7-day and 1-day values are always shown raw.
		try {
			float value = Float.parseFloat(lightboxStats[0]);
			valueDisplay = String.format("%1.2f", value);
		} catch (NumberFormatException e) {
			valueDisplay = lightboxStats[0];
		}
		TextView tv_30 = ((TextView) findViewById(R.id.lbd_text30));
		tv_30.setText(context.getString(R.string.label_last_30_days) + ": $" + valueDisplay + ", "
				+ lightboxStats[1] + " DLs");


		TextView tv_7 = ((TextView) findViewById(R.id.lbd_text7));
		tv_7.setText(context.getString(R.string.label_last_7_days) + ": $"
				+ lightboxStats[2] + ", " + lightboxStats[3] + " DLs");

		TextView tv_1 = ((TextView) findViewById(R.id.lbd_text1));
		tv_1.setText(context.getString(R.string.label_last_1_days) + ": $" + lightboxStats[4]
				+ ", "
				+ lightboxStats[5] + " DLs");
		
		// Hands the new cursor to the activity so it is deactivated and requeried with the
		// activity's lifecycle.
		startManagingCursor(cursor);

		// Now create a cursor adapter and set it to display
		String[] from = new String[] { 
				"imageid", 
				"title" };
		// Matched by position: the "imageid" column feeds lbdrow_icon and "title" feeds
		// lbdrow_name.
		int[] to = new int[] { R.id.lbdrow_icon, R.id.lbdrow_name };

		LightboxCursorAdapter adapter =
		        new LightboxCursorAdapter(this, R.layout.lightbox_detail_listrow, cursor, from, to);
		setListAdapter(adapter);
	}
	
	final void refresh() {
		new LightboxScrapeTask(this, this).execute((Void) null);
	}
	
	final void onRefreshDone() {
		removeDialog(0);
		updateViews();
	}
	
	
	private Button refreshButton;

	/**
	 * Built with this activity at field initialisation; onCreate attaches it to the refresh
	 * button.
	 */
	private final View.OnClickListener refreshListener = new LightboxDetailsClickListener(this);
}
