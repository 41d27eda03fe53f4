/*
 * Supplies rows for the search dialog's suggestion list. query takes the typed text from
 * selectionArgs[0] and fetches matches through LiveStockDatabase.searchPortfolioSuggestions. It
 * copies each row into an in-memory MatrixCursor under the SearchManager suggestion column names
 * and gives every row the same icon. The intent data value of a row becomes the data of the intent
 * sent when that suggestion is chosen. Insert, update and delete change nothing.
 */
package uk.co.valretix.android.livestock2;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Suggestions provider for the search dialog
 * 
 * 
 */

public class LiveStockSearchProvider extends ContentProvider 
{
	// Content URI of the search suggestions provider
	public static final Uri CONTENT_URI = Uri.parse("content://uk.co.valretix.android.livestockclassic.LiveStockSearchProvider");
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		// Implement this to handle requests to delete one or more rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) 
	{
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		// Implement this to handle requests to insert a new row.
		return null;
	}

	@Override
	public boolean onCreate() 
	{
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		// Only the first selection argument is used, so selectionArgs must hold at least one
		// element; projection, selection and sortOrder are ignored.
		PortfolioCursor data = LiveStockDatabase.getInstance(getContext()).searchPortfolioSuggestions(selectionArgs[0]);
		
		// The order here fixes the order of values in each addRow array below.
		String[] columns = new String[] {
                BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_TEXT_2,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                SearchManager.SUGGEST_COLUMN_ICON_1
        };

        MatrixCursor cursor = new MatrixCursor(columns);
        int id;
        String title;
        String details;
        String intentDataUri;
        Integer icon;
        
        for (int i = 0; i < data.getCount(); i++) 
        {
        	data.moveToPosition(i);
        	// Source columns are looked up by these literal names in the repository cursor;
        	// getColumnIndexOrThrow throws IllegalArgumentException if a name is missing.
        	id = data.getInt( data.getColumnIndexOrThrow("_ID") );
        	title = data.getString( data.getColumnIndexOrThrow("SUGGEST_COLUMN_TEXT_1") );
        	details = data.getString( data.getColumnIndexOrThrow("SUGGEST_COLUMN_TEXT_2") );
        	intentDataUri = data.getString( data.getColumnIndexOrThrow("SUGGEST_COLUMN_INTENT_DATA") );
        	// A drawable resource id, which the suggestion column accepts and resolves to the icon
        	// shown beside each row.
        	icon = R.drawable.sheephead48x48;
        	
        	cursor.addRow(new Object[]{ id, title, details, intentDataUri, icon });
        }
        
        // The source cursor is closed here; the copied MatrixCursor is what the caller receives
        // and owns.
        data.close();
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) 
	{
		// Implement this to handle requests to update one or more rows.
		return 0;
	}

}
