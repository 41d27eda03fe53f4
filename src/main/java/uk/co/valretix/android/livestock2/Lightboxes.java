/*
 * Lists lightboxes with their stats, loaded in the background by a LightboxLoadTask. onResume
 * registers a receiver for the lightboxes update broadcast and starts a load, and onPause
 * unregisters it, so the receiver is only active while the activity is in front. A load hides the
 * header and list and shows the loading view. bindLightboxList reads the cursor field, which must
 * already be set when it is called; it maps cursor columns onto row views and undoes that swap of
 * visibility. The sort clause and the period are read from shared preferences when the activity is
 * created.
 */
package uk.co.valretix.android.livestock2;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Displays the lightbox statistics table.
 */
public class Lightboxes extends ListActivity {

	/**
	 * Not set anywhere in this class; it must hold the loaded rows before bindLightboxList runs.
	 */
	BasicCursor	cursor;

	/**
	 * The three arrays are parallel: one stored index picks a label, an ORDER BY clause and a day
	 * count together.
	 */
	final CharSequence	  sortLabels[]	= { "Name", "30 Days Royalty", "30 Days Downloads", "7 Days Royalty",
													"7 Days Downloads", "Files", "Views"};
	final String sortClauses[] = { "lbname ASC", "earned DESC", "dls DESC", 
										 "earned DESC", "dls DESC", "lbitemcount DESC", "lbviews DESC" };
	final int sortDays[] = {-1, 30, 30, 7, 7, -1, -1};
	
	String sortOrder;
	private BroadcastReceiver updateReceiver;
	
	// default to 30 days
	int period; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lightboxes);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Lightboxes.this);
		
		// The stored index is used without a bounds check, so a value above 6 throws; the default
		// of 0 gives "lbname ASC".
		sortOrder = sortClauses[pref.getInt("prefs_lb_sortorder_index", 0)];
		// With no stored value the period is 30, shown as "30 days".
		period = pref.getInt("prefs_lb_period", 30);
		
		updatePeriodLabel();
		// Created once here and registered again on every resume.
		updateReceiver = new LightboxUpdateReceiver(this);
	}

	private void updatePeriodLabel() {
		( (TextView) findViewById(R.id.periodlabel)).setText(""+period + " days");
		
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Must pair with the registerReceiver in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		registerReceiver(updateReceiver, new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_LIGHTBOXES_UPDATE"));

		try {
			// Exceptions are only logged, so a failed start leaves the loading view showing.
			loadStats();
		} catch (Exception ex) {
			Log.e("Lightboxes", "Error reading lightbox stats from the database: " + ex.toString());
		}
		
	    
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, LiveStockLightboxDetails.class);
		Bundle b = new Bundle();
		// The id is the row id that the list's adapter reports for the clicked position.
		b.putLong("id", id);
		i.putExtras(b);
		startActivity(i);
	
	}


	public void bindLightboxList()
	{
		// The activity then deactivates and requeries the cursor along with its own lifecycle.
		startManagingCursor(cursor);
				
		// from and to are parallel: earned and dls fill the 30-day royalty and download views.
		String[] from = new String[] { "lbname", "lbviews", 
			"lbitemcount", "earned", "dls"};
		int[] to = new int[] { R.id.dblbrow_name, R.id.dblbrow_views, R.id.dblbrow_files, R.id.dblbrow_royalty30, R.id.dblbrow_dls30 };

		SalesCursorAdapter adapter = new SalesCursorAdapter(this, R.layout.db_lightboxes_listrow,
		        cursor, from, to);
		        		
		// With an empty cursor no adapter is set, but the list is still made visible below.
		if (cursor.getCount() != 0) {
			setListAdapter(adapter);
		}
				
		findViewById(R.id.header).setVisibility(View.VISIBLE);
		findViewById(R.id.loading).setVisibility(View.GONE);
		this.getListView().setVisibility(View.VISIBLE);
		
	}

	/**
	 * Wraps loadStats so that callers get errors logged instead of thrown.
	 */
	protected void reloadStats() {
		try {
			loadStats();
		} catch (Exception ex) {
			Log.e("Lightboxes doLightboxesTableNoEx",
			        "Error reading lightbox stats from the database: "
			                + ex.toString());
		}
	}

	/** Show the lightbox stats table. */
	private void loadStats()
	{
		Log.d("Lightboxes", "doLightboxesTable");
		
		findViewById(R.id.header).setVisibility(View.GONE);
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		this.getListView().setVisibility(View.GONE);
		
		// A new task is needed for each load because an AsyncTask can be executed only once.
		LightboxLoadTask loadTask = new LightboxLoadTask(this);
		loadTask.execute((Void) null);
		
	}

}
