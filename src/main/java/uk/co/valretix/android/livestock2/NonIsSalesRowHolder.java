/*
 * Holds a sales row's five child views, found by child position rather than by id. It fills them
 * from one cursor row: title, royalty, formatted date, selling site name and, when an image loader
 * is given, a thumbnail.
 */
package uk.co.valretix.android.livestock2;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.Date;

class NonIsSalesRowHolder {
	
	void bind(Cursor overlay, LiveStockDatabase db, ImageLoader imageLoader) {
		// Cursor column positions for this query; column 0 is never read here.
		final int ndx_image_id = 1;
		final int ndx_title = 2;
		final int ndx_date = 3;
		final int ndx_revenue = 4;
		final int ndx_provider = 5;
		String fileNum = String.valueOf(overlay.getInt(ndx_image_id));
		String title = overlay.getString(ndx_title);
		String date = overlay.getString(ndx_date);
		int revenue = overlay.getInt(ndx_revenue);
		int siteId = overlay.getInt(ndx_provider);
		this.title.setText(title);
		// Revenue is divided by 100 for display, e.g. 1234 shows as "$12.34".
		royalty.setText(String.format("$%.2f", ((double) revenue) / 100.00));
		try {
			// If the stored date doesn't parse, the raw string is shown as is.
			Date dateParsed = LiveStockNonIS.isoDateFormat.parse(date);
			date = LiveStockNonIS.dateTimeFormat.format(dateParsed);
		} catch (ParseException e) {
			Log.e("ImageDetailsFragment", e.toString());
		}
		this.date.setText(date);
		String svcName = db.getSiteName(siteId);
		site.setText("Sold via " + svcName + "  ");
		if (imageLoader != null)
			imageLoader.displayImage(ThumbnailUrls.thumbnailUrlForId(Integer.valueOf(fileNum), "1"), thumb);
	}
	
	NonIsSalesRowHolder(View base){
		ViewGroup row = (ViewGroup) base;
		// The child order in the row layout must match the ndx_ constants, or these casts fail or
		// pick the wrong view.
		thumb = (ImageView) row.getChildAt(ndx_thumb);
		title = (TextView) row.getChildAt(ndx_title);
		site = (TextView) row.getChildAt(ndx_site);
		royalty =(TextView) row.getChildAt(ndx_royalty);
		date = (TextView) row.getChildAt(ndx_date);
	}
	
	
	private TextView title = null;
	private TextView date = null;
	private TextView site = null;
	private TextView royalty = null;
	private ImageView thumb = null;
	
	final static int ndx_thumb = 0;
	final static int ndx_title = 1;
	final static int ndx_site = 2;
	final static int ndx_royalty = 3;
	final static int ndx_date = 4;
}
