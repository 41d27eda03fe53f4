package uk.co.valretix.android.livestock2;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Lists portfolio statistics from the local database.
 */
public class LiveStockBrowseDB extends ListActivity {
    private PortfolioCursor portfolioCursor;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialise the database cursor
        LiveStockDatabase database = LiveStockDatabase.getInstance(this);
        // A cursor is opened here and again in loadPortfolio() on every resume, which first
        // releases the previous one; each is handed to startManagingCursor so the activity closes
        // it.
        portfolioCursor = database.getPortfolioDownloads();
        startManagingCursor(portfolioCursor);

        setContentView(R.layout.db_portfolio_browser);
    }

    /**
     * Reloads the portfolio list.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadPortfolio();
    }

    /**
     * Handle a user click on a portfolio row.
     * 
     * This starts the ImageDetails activity, passing it the
     * clicked portfolio row.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Display details for the clicked row
        Intent intent = new Intent(this, ImageDetails.class);
        Bundle extras = new Bundle();
        // -1 for imgRow, so ImageDetails uses the portfolio row given by portRow.
        extras.putInt("imgRow", -1);
        // The list position is passed, not the row id, so it matches the cursor order from
        // getPortfolioDownloads().
        extras.putInt("portRow", position);
        intent.putExtras(extras);
        startActivity(intent);
    }

    private void loadPortfolio() {
        // Column names map by index to the view ids below; both arrays must keep the same length
        // and order.
        String[] strings = {"title", "imageid", "totaldownloads", "totalroyalty", "views"};
        LiveStockDatabase database = LiveStockDatabase.getInstance(this);
        
        // Requeried on each resume so the list shows statistics written while the activity was in
        // the background.
        if (portfolioCursor != null) {
            stopManagingCursor(portfolioCursor);
            portfolioCursor.close();
        }
        portfolioCursor = database.getPortfolioDownloads();
        startManagingCursor(portfolioCursor);

        StatsCursorAdapter cursorAdaptor = new StatsCursorAdapter(this,
                R.layout.db_portfolio_listrow,
                portfolioCursor, 
                strings, 
                new int[] {R.id.dbpfrow_title, R.id.dbpfrow_id, R.id.dbpfrow_dls, R.id.dbpfrow_royalty, R.id.dbpfrow_views});
        this.setListAdapter(cursorAdaptor);
    }
}
