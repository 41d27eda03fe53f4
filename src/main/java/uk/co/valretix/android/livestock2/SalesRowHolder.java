/*
 * Holds the four text views of one sales list row, looked up once when the holder is built.
 * bindSale fills them from the cursor's current row. Column 2 is an ISO date shown in the user's
 * format, column 6 is the royalty shown after "$", column 4 is the size, column 7 is the RC count,
 * and column 8 is a colour code used for the row background.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;

class SalesRowHolder {
	private View row= null;
	private TextView dateView= null, sizeView= null, rcsView= null;
	private TextView royaltyView = null;
	
	SalesRowHolder(View row) {
		this.row = row;
		dateView= (TextView)row.findViewById(R.id.dbfsrow_date);
		royaltyView = (TextView)row.findViewById(R.id.dbfsrow_royalty);
		sizeView= (TextView)row.findViewById(R.id.dbfsrow_size);
		rcsView= (TextView)row.findViewById(R.id.dbfsrow_rcs);
	}


	void bindSale(Cursor cursor, LiveStockDatabase db) {
		String isoDate= cursor.getString(2);
		String date = isoDate;
		// If the stored date fails to parse, the raw ISO string is shown and the error is logged.
		try {
			Date parsed = ImageSalesFragment.isoDateFormat.parse(isoDate);
			date = ImageSalesFragment.dateFormat.format(parsed);
		} catch (ParseException e) {
			Log.e("ImageDetailsFragment", e.toString());
		}
		final String royaltyFormatted = cursor.getString(6);
		final String size = cursor.getString(4);
		final int rcs = cursor.getInt(7);
		final String colour = cursor.getString(8);

		royaltyView.setText("$" + royaltyFormatted);
		dateView.setText(date);
		row.setBackgroundColor(ThemePalette.getColorForCode(colour));
		sizeView.setText(size);
		// ISO dates compare correctly as strings, so only sales after oldestDownloadDate show an RC
		// count.
		String rcString = (isoDate.compareTo(ImageSalesFragment.oldestDownloadDate) > 0) ? rcs + " RCs" : "--"; 
		rcsView.setText(rcString);
	}
}
