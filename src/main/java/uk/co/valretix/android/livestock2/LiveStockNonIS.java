/*
 * Hosts a recent-sales fragment that shows one of three non-iStock sales types, 0, 1 or 2, each
 * with a matching title in tabTitles. Menu items switch the shown type through showTab, or ask
 * LiveStockService to fetch one type now with forceRefresh. Broadcast receivers are registered in
 * onCreate and re-registered on every onResume. onPause unregisters them and nulls the fields, so
 * the null checks in onResume stay paired with it. The two static date formats are shared with any
 * code that reads them.
 */
package uk.co.valretix.android.livestock2;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.text.SimpleDateFormat;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Activity to display non-iStock sales. */
public class LiveStockNonIS extends ActionBarActivity {
	LiveStockNonISRecentSalesFragment recentSalesFragment;
	private SplitToolbar toolbar;
	/**
	 * Indexed by the sales type, so the order must match the numbers passed to showTab and stored
	 * by the fragment.
	 */
	private String[] tabTitles = {"Recent Getty Sales", "Recent P.P. Sales", "Recent Subs Sales"};
	
	
	
	static SimpleDateFormat isoDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm");  // Input date format. 
	static SimpleDateFormat dateTimeFormat;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.non_is_sales);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		// Built from the user's date-format preference plus " HH:mm". Because it is static, the
		// most recent onCreate decides the format every reader sees.
		dateTimeFormat = new SimpleDateFormat(sp.getString("prefs_date_format", 
				getResources().getString(R.string.date_format_default)) + " HH:mm");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The toolbar can be missing from the layout; the null checks here and in
		// onCreateOptionsMenu pick where the menu goes.
		toolbar = (SplitToolbar)findViewById(R.id.toolbar);
		recentSalesFragment = (LiveStockNonISRecentSalesFragment)getSupportFragmentManager().findFragmentById(R.id.recentsalesfragment);

		// Create and register a receiver to get a message from when the
		// download/scrape is done.
		IntentFilter filter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_NON_IS_DONE");
		// onResume unregisters this instance before it registers a new one in the same field.
		balanceDoneReceiver = new NonIsEmptyReceiver(this);
		registerReceiver(balanceDoneReceiver, filter);

		if (toolbar != null) {
			Menu menu = toolbar.getMenu();
			int PERMANENT = 1;
			MenuHelper.inflateMenu(getMenuInflater(), R.menu.gi_pp, menu, PERMANENT == 1);
			toolbar.setOnMenuItemClickListener(new NonIsMenuItemClickListener(this));
		}
	}

	@Override
	public void onResume() {
		IntentFilter filter = new IntentFilter("New_Istock_Balance_Observed");
		// Unregistering a receiver that is not registered throws; the error is logged and ignored
		// so resuming carries on.
		if (balanceObservedReceiver != null) try {
			unregisterReceiver(balanceObservedReceiver);
		} catch (Exception e) {
			Log.e("onResume", e.toString());
		}
		balanceObservedReceiver = new NonIsRefreshReceiver(this);
		registerReceiver(balanceObservedReceiver, filter);

		filter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_NON_IS_DONE");
		if (balanceDoneReceiver != null) try {
			unregisterReceiver(balanceDoneReceiver);
		} catch (Exception e) {
			Log.e("onResume", e.toString());
		}
		balanceDoneReceiver = new NonIsEmptyReceiver(this);
		registerReceiver(balanceDoneReceiver, filter);
		
		filter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_RECENT_SCRAPE_DONE");

		// The fragment keeps its sales type in a static field, so the title matches the type even
		// after the activity is recreated.
		setTitle(tabTitles[recentSalesFragment.getSalesType()]);
		
		super.onResume();
	}
	
	/** Unregister any receivers before we destroy. */
	@Override
	public void onPause() {
		// Both fields are nulled so the next onResume does not try to unregister them a second
		// time.
		unregisterReceiver(balanceObservedReceiver);
		balanceObservedReceiver = null;
		unregisterReceiver(balanceDoneReceiver);
		balanceDoneReceiver = null;

		super.onPause();
	}

	@Override
	public void onDestroy() {
		Crouton.cancelAllCroutons();
		super.onDestroy();
	};
	
	
	// Called when any option menu item is selected.
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
		case android.R.id.home:
			// CLEAR_TOP brings back an existing LiveStock activity and closes the activities above
			// it, instead of stacking a new copy.
			Intent intent = new Intent(this, LiveStock.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		// Tab indices follow tabTitles: subs is 2, Getty is 0, P.P. is 1.
		case R.id.menu_show_subs:
			showTab(2);
			break;
		case R.id.menu_show_gi:
			showTab(0);
			break;
		case R.id.menu_show_pp:
			showTab(1);
			break;
		case R.id.menu_refresh_subs:
			forceRefresh("force_sub");
			break;
		case R.id.menu_refresh_gi:
			forceRefresh("force_gi");
			break;
		case R.id.menu_refresh_pp:
			forceRefresh("force_pp");
			break;
		default:
			// Unhandled items go to the superclass, whose result is returned instead of true.
			return super.onOptionsItemSelected(item);
		}	
		return true;
	}

	// Create the fixed set of menu options. 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The menu is inflated here only when there is no toolbar; otherwise onCreate has already
		// placed it in the toolbar.
		if (toolbar == null) {
			int PERMANENT = (toolbar == null) ? MenuItem.SHOW_AS_ACTION_ALWAYS : 0;
			MenuHelper.inflateMenu(getMenuInflater(), R.menu.gi_pp, menu, PERMANENT == MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		
		return true;
	}
	
	/**
	 * mask is the name of a boolean extra, e.g. "force_gi", set to true next to "run_now" so the
	 * service knows which sales to fetch.
	 */
	private void forceRefresh(String mask) {
		Intent alarmIntent = new Intent(this, LiveStockService.class);
		alarmIntent.putExtra("run_now", true);
		alarmIntent.putExtra(mask, true);
		startService(alarmIntent); 
	}
	
	/** Receiver for non-IS sales when they are first downloaded. */
	private NonIsEmptyReceiver balanceDoneReceiver;

	/** Receiver for when a new iStock balance is observed. */
	private NonIsRefreshReceiver balanceObservedReceiver;
	
	/**
	 * Stores the type, restarts the fragment's loader so it reads the new type, and then sets the
	 * title to match.
	 */
	public void showTab(int currentTab) {
		recentSalesFragment.setSalesType(currentTab);
		recentSalesFragment.reloadSales();
		setTitle(tabTitles[currentTab]);
	}
}
