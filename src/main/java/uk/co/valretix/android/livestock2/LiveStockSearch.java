/*
 * Lists portfolio entries that match a search term, and sends picks from the suggestion list on to
 * ImageDetails. A search intent stores its text in query. loadResults runs from onStart and after
 * every new intent: it asks LiveStockDatabase.searchPortfolio for that text and binds the
 * PortfolioCursor it gets back to the list, replacing results each time. A view intent from a suggestion
 * instead passes its data string, the image id, as "imgId" to ImageDetails. Tapping a row reads
 * the image id from results at that position.
 */
package uk.co.valretix.android.livestock2;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Activity that displays a list of downloads matching a search term.
 * 
 */

public class LiveStockSearch extends ListActivity 
{
	/**
	 * Cursor behind the list; it is replaced on every search, and onListItemClick reads rows from
	 * it by list position.
	 */
	private PortfolioCursor results;
	/**
	 * Search text kept between starts; it stays null until a search intent arrives.
	 */
	private String query = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		
		// Calling equals on the constant means a null action skips this branch without throwing.
		if (Intent.ACTION_SEARCH.equals(action)) 
		{
			query = intent.getStringExtra(SearchManager.QUERY);
			LiveStockDatabase statsRepository = LiveStockDatabase.getInstance(this);
			// The cursor made here is replaced as soon as onStart calls loadResults with the same
			// query.
			results = statsRepository.searchPortfolio(query);
			startManagingCursor(results);
		}
		else if (action.equals(Intent.ACTION_VIEW) || action.equals("uk.co.valretix.livestockclassic.ACTION_LIVESTOCK_SEARCH_VIEW"))
		{
			// Called from a search suggestion, where the intent data identifies a specific image
			Intent detailIntent = new Intent(this, ImageDetails.class);
			detailIntent.setAction("uk.co.valretix.livestockclassic.ACTION_LIVESTOCK_SEARCH_VIEW");
			detailIntent.putExtra("portRow", -1);
			detailIntent.putExtra("imgId", Integer.parseInt(intent.getDataString()));
			startActivity(detailIntent);
			// The activity closes once the details screen is started, so a suggestion pick never
			// shows the result list.
			finish();
		}
		
		setContentView(R.layout.db_portfolio_browser);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so coming back to this screen queries the repository again with the
		// stored query.
		loadResults();
	}

	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
		{
			query = intent.getStringExtra(SearchManager.QUERY);
			LiveStockDatabase statsRepository = LiveStockDatabase.getInstance(this);
			results = statsRepository.searchPortfolio(query);
			startManagingCursor(results);
		}
		else if (intent.getAction().equals("uk.co.valretix.livestockclassic.ACTION_LIVESTOCK_SEARCH_VIEW"))
		{
			// Called from a search suggestion, where the intent data identifies a specific image
			Intent detailIntent = new Intent(this, ImageDetails.class);
			// Only the custom action is handed on here; ACTION_VIEW is not checked, and this
			// activity stays open.
			detailIntent.setAction("uk.co.valretix.livestockclassic.ACTION_LIVESTOCK_SEARCH_VIEW");
			detailIntent.putExtra("portRow", -1);
			detailIntent.putExtra("imgId", Integer.parseInt(intent.getDataString()));
			startActivity(detailIntent);
		}

		// Always runs the stored query again, so after a suggestion pick the earlier results stay
		// in the list.
		loadResults();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		
        // Get the cursor, prepare to call up the image detail screen
        results.moveToPosition(position);
        // Relies on results' rows lining up with list positions, which holds because loadResults builds
        // the adapter on this same cursor.
        int selectedId = results.getImageId();
        Intent i = new Intent(this, ImageDetails.class);
        Bundle b = new Bundle();
        // No row of a caller's cursor applies here, so -1 is passed for the row numbers.
        b.putInt("imgRow", -1);
        b.putInt("portRow", -1);
        b.putInt("imgId", selectedId);
        i.putExtras(b);
        startActivity(i);
	}
	
	/**
	 * Searches for downloads matching our query string, and shows the results in a list.
	 */
	private void loadResults()
	{
		LiveStockDatabase r = LiveStockDatabase.getInstance(this);
		results = r.searchPortfolio(query);
		startManagingCursor(results);
		
		// Column names and view ids pair by index, so "title" fills dbpfrow_title, "imageid" fills
		// dbpfrow_id, and so on; both arrays must keep the same length and order.
		String[] from = new String[]{"title", "imageid", "totaldownloads", "totalroyalty", "views"};
		int[] to = new int[]{R.id.dbpfrow_title, R.id.dbpfrow_id, R.id.dbpfrow_dls, R.id.dbpfrow_royalty, R.id.dbpfrow_views};
		StatsCursorAdapter adapter = new StatsCursorAdapter(this, R.layout.db_portfolio_listrow, results, from, to);
		setListAdapter(adapter);
	}
	
}
