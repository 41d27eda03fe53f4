/*
 * Shows one image's sales as a list, with the image's thumbnail above it, and offers refresh and
 * graph actions from the options menu. The host calls setImageDetails to choose the image. That
 * stores the id and title and restarts loader 0, whose SalesCursorLoader result arrives in
 * onLoadFinished and is wrapped in a fresh ImageSalesAdapter by bindCursor. onActivityCreated must
 * run before any load can succeed, because it fetches the LiveStockDatabase singleton and first
 * starts the loader. The refresh menu items run a SalesTask in the background, passing this
 * fragment as both of its first two arguments.
 */
package uk.co.valretix.android.livestock2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageSalesFragment extends ListFragment
		implements LoaderCallbacks
{
	int	            selectedPosition		= -1;

	/**
	 * Static, so every instance shares it; the pattern is year-month-day followed by a 24-hour
	 * hour and minute.
	 */
	static SimpleDateFormat	isoDateFormat	          = new SimpleDateFormat(
	                                                            "yyyy-MM-dd HH:mm");
	/**
	 * Static and rebuilt by every onCreate from the user's preference, so the most recently
	 * created fragment sets the format that all instances see.
	 */
	static SimpleDateFormat	dateFormat;

	ProgressDialog	progressDialog			= null;
	/**
	 * Id of the dialog on show, -1 while none is; SalesTask shows page progress only in one.
	 */
	int	            currentDialog			= -1;

	/**
	 * Null until setImageDetails runs; onResume builds the thumbnail URL from it.
	 */
	String imageId;
	String imageTitle;
	
	CursorAdapter adapter;

	private SalesTask	refreshTask;
    static String oldestDownloadDate;
   
	LiveStockDatabase salesRepository;
	
    @Override
	public void onLoadFinished(Loader loader, Object data) {
    	bindCursor(loader, (Cursor) data);
	}
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		salesRepository = LiveStockDatabase.getInstance(getActivity());
		oldestDownloadDate = salesRepository.getOldestDownloadDate();
		// initLoader reuses loader 0 if it already exists, so a load started earlier by
		// setImageDetails is not repeated.
		getLoaderManager().initLoader(0, null, this);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences pref = PreferenceManager
		        .getDefaultSharedPreferences(getActivity());
		String dateFormatString = pref.getString(
		        "prefs_date_format", getResources().getString(R.string.date_format_default));
		// The time part is always appended to the preferred date pattern.
		dateFormat = new SimpleDateFormat(dateFormatString + " HH:mm");
		
		// Without this flag onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment machinery adds the view itself; as a
		// ListFragment layout it must contain a ListView with the id android.R.id.list.
		View v = inflater.inflate(R.layout.sale_details, container, false);
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		FragmentActivity a = getActivity();
		// The view is looked up through the activity, so R.id.salesImage must be in the activity's
		// view hierarchy, which by onResume includes this fragment's view.
		ImageView iv = (ImageView) a.findViewById(R.id.salesImage);
		String imageUrl = ThumbnailUrls.buildThumbnailUrl(imageId, "1");
		ImageLoader mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(ImageLoaderFactory.createImageLoader(a));
		mImageLoader.displayImage(imageUrl, iv);

	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args)
	{
		// The id and arguments are ignored; every restart builds the same kind of loader.
		return new SalesCursorLoader(this, getActivity());
	}
	
	public void bindCursor(Loader loader, Cursor cursor) {
		// A new adapter is built for every delivered cursor instead of swapping the cursor into
		// the existing one.
		adapter = new ImageSalesAdapter(this, cursor);
	    setListAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader loader)
	{
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		Log.d("ImageSalesFragment", "onCreateOptionsMenu");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.image_sales, menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			refresh();
			return true;

		case R.id.menu_graphs:
			showGraphs();
			return true;

		case R.id.menu_refreshall:
			refreshAll();
			return true;

		}
		// Returning false lets the activity or other fragments handle items this menu does not
		// know.
		return false;
	}

	private void refresh()
	{
		startRefresh();
	}

	private void refreshAll()
	{
		startRefreshAll();
	}

	public void showGraphs() {		
		Intent i = new Intent(getActivity(), LiveStockPerformance.class);
	    i.putExtra("imageId", imageId);
	    i.putExtra("imageTitle", imageTitle);
	    startActivity(i);
	}

	public void reloadLoader()
	{
		try {
			// restartLoader drops the previous loader's data and loads again for the current
			// imageId.
			getLoaderManager().restartLoader(0, null, ImageSalesFragment.this);
		} catch (IllegalStateException ex) {
			// Thrown when the fragment has no activity yet; the first load then comes from
			// initLoader in onActivityCreated.
			Log.e("ImageSalesFragment", "trying to restartLoader() when not attached to activity");
		}
	}

	public void setImageDetails(String imageId, String imageTitle)
	{
		this.imageId = imageId;
		this.imageTitle = imageTitle;
		reloadLoader();
	}

	private void startRefresh()
	{
		// Each call replaces refreshTask; an earlier task that is still running is not cancelled.
		refreshTask = new SalesTask(this, this, 0);
		refreshTask.execute((Void) null);
	}

	private void startRefreshAll()
	{
		// Same as startRefresh but with true as the fourth constructor argument.
		refreshTask = new SalesTask(this, this, 0, true);
		refreshTask.execute((Void) null);
	}

}
