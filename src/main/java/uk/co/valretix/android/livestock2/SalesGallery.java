/*
 * Activity that pages through the 100 most recent downloads in a ViewPager. onCreate sets up the
 * up button, builds the display date format from preferences, records that the help has been seen,
 * starts the shared ImageLoader, and hands a downloads cursor to SalesGalleryAdapter. A page
 * listener updates the action bar as pages change. onDestroy closes the cursor through the
 * adapter, and the up button returns to LiveStock.
 */
package uk.co.valretix.android.livestock2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import java.text.SimpleDateFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SalesGallery extends ActionBarActivity {
	ImageLoader imageLoader;
	LiveStockDatabase salesDb;
	protected SimpleDateFormat dateFormat;
	/**
	 * A fixed year-month-day pattern for the dates stored in the database; dateFormat holds the
	 * user's chosen display pattern.
	 */
	final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	boolean helpSeen = false;
	boolean helpEnabled = true;
	private String pendingTitle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("Sales Gallery");

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final Resources resources = getResources();
		dateFormat = new SimpleDateFormat(prefs.getString("prefs_date_format", resources.getString(R.string.date_format_default)));
		// see if any help has been done yet
		helpSeen = prefs.getBoolean("prefs_salesgallery_seen_help1", false);
		// helpSeen keeps the value read before this write, so the first launch still sees false
		// while later launches read true.
		if (!helpSeen) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("prefs_salesgallery_seen_help1", true); 
			// commit writes synchronously, so the flag is saved before the layout is built.
			editor.commit();
		}
		
		setContentView(R.layout.sales_gallery);

		imageLoader = ImageLoader.getInstance();
		// The ImageLoader is started before the adapter is created so pages can load images as
		// soon as they are bound.
		imageLoader.init(ImageLoaderFactory.createImageLoader(this));
		
		final ViewPager mViewPager = (ViewPager) findViewById(R.id.gallery_view_pager);
		salesDb = LiveStockDatabase.getInstance(this);
		
		// Only the 100 most recent downloads are shown; the cursor is handed to the adapter and is
		// closed in onDestroy.
		final DownloadsCursor cursor = salesDb.getRecentDownloads(100);
		final SalesGalleryAdapter salesGalleryAdapter = 
			new SalesGalleryAdapter(this, this, cursor);
		
        mViewPager.setAdapter(salesGalleryAdapter);
        // Up to six pages on each side of the current page stay alive, so swiping back and forth
        // does not rebuild cards.
        mViewPager.setOffscreenPageLimit(6);
        
        mViewPager.setOnPageChangeListener(new GalleryPageListener(this, mViewPager, actionBar));
	}


	@Override 
	protected void onDestroy() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.gallery_view_pager);
		SalesGalleryAdapter salesGalleryAdapter = (SalesGalleryAdapter) viewPager.getAdapter();
		// The adapter owns the cursor once it is handed over; it is closed only if the adapter
		// reports that it holds one.
		if (salesGalleryAdapter.hasCursor) salesGalleryAdapter.cursor.close();
		super.onDestroy();
	}

	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, LiveStock.class);
				// CLEAR_TOP finishes any activities above an existing LiveStock instance instead
				// of stacking a new one on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	

	/**
	 * Flipping the card view returns it to its other face.
	 */
	public void resetCard(CardRelativeLayout cardView) {
		cardView.flip();
	}
	
}
