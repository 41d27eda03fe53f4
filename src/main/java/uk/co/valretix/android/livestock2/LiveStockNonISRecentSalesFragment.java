/*
 * Lists recent non-iStock sales through a LoaderManager loader with a fixed id. Each new loader is
 * a NonIsRecentSalesLoader that receives this fragment. The loaded Object is cast to a Cursor and
 * wrapped in a fresh NonIsSalesAdapter. The sales type is static, so every instance shares it and
 * the last value set survives recreation. reloadSales restarts the loader so that a type change
 * takes effect.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/* Fragment that lists the recent non-iStock sales. */
public class LiveStockNonISRecentSalesFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Object> {

	private AdapterView.OnItemClickListener itemClickListener = new NonIsRecentSalesItemClickListener(this);

	LiveStockDatabase database;
	// Index of the sales type shown; 2 is subscription sales.
	static int salesType = 2; 
	
	private static int loaderId = 0;
	CursorAdapter adapter;

		@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initLoader reconnects to a loader with this id if one exists; otherwise it calls
		// onCreateLoader.
		database = LiveStockDatabase.getInstance(getActivity());
		getListView().setOnItemClickListener(itemClickListener);

		// Prepare the loader. Either re-connect with an existing one, or start the new one.
		getLoaderManager().initLoader(loaderId, null, this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recent_sales_fragment, container, false);
	}

	public void setSalesType(int type) {
		salesType = type;
	}
	
	public int getSalesType() {
		return salesType;
	}
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		return new NonIsRecentSalesLoader(this, getActivity());
	}

	public void bindCursor(Loader<Object> loader, Cursor cur) {
		// Every load result gets a new adapter that replaces the old one on the list.
		adapter = new NonIsSalesAdapter(this, cur);
		setListAdapter(adapter);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object cursor) {
		bindCursor(loader, (Cursor)cursor);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	public void reloadSales() {
		// restartLoader drops the current loader and builds a new one through onCreateLoader, so
		// it picks up the current salesType.
		getLoaderManager().restartLoader(loaderId, null, this);
	}

}
