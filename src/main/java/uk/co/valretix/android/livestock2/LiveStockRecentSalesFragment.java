/*
 * List fragment that shows recent sales through a Loader. onActivityCreated fetches the database
 * and starts loader 0, and the LoaderManager calls onCreateLoader to get a RecentSalesLoader. When
 * the loader delivers a Cursor, onLoadFinished passes it to showCursor, which wraps it in a new
 * RecentSalesAdapter and sets it as the list adapter. Each delivered result replaces the previous
 * adapter.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment showing list of recent sales
 */
public class LiveStockRecentSalesFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks {

	LiveStockDatabase database;
	
	private static int counter = 0;
	  CursorAdapter adapter;

	/**
	 * Called by Loader: data is loaded, go build the adapter
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showCursor(loader, (Cursor) data);
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	/**
	 * Get the database and initialise the Loader
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("LiveStockRecentSalesFragment", "onActivityCreated");
		database = LiveStockDatabase.getInstance(getActivity());
		// initLoader reuses an existing loader with id 0, so a recreated fragment reconnects to it
		// instead of starting a fresh load.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("LiveStockRecentSalesFragment", "onDestroy");
	}
	
	/**
	 * Create the view for this fragment
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.recent_sales_fragment, container,
				false);
	}

	/**
	 * Called by LoaderManager: sets up data loading
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new RecentSalesLoader(this, getActivity());
	}

	/**
	 * Builds and shows an adapter for the data
	 * 
	 * @param loader
	 *            The Loader that is making the request
	 * @param cursor
	 *            The cursor with the requested data
	 */
	public void showCursor(Loader loader, Cursor cursor) {

		adapter = new RecentSalesAdapter(this,cursor);

		setListAdapter(adapter);

	}

}
