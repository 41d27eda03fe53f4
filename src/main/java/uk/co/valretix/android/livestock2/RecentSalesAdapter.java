/*
 * Cursor adapter for recent downloads that reads display preferences once during construction. It
 * then inflates rows with the chosen layout and binds them through a SalesListView holder kept in
 * each row's tag. bindView casts the cursor to DownloadsCursor, so the adapter must be given
 * cursors of that type. The shared image loader is set up only when image downloads are on and is
 * otherwise null.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

class RecentSalesAdapter extends CursorAdapter {

	/**
	 * Runs from the constructor after fragment is set, because it reads preferences through the
	 * fragment's activity.
	 */
	private void init(Context context, Cursor data) {
		SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		squareThumbnail = prefsManager.getBoolean("prefs_square_thumbnail", true);
		// The field's initial sales_listrow value is always replaced here: sales_listrow2 for
		// square thumbnails, sales_listrow_not_square otherwise.
		layoutId = R.layout.sales_listrow2;
		if (! squareThumbnail) 
			layoutId = R.layout.sales_listrow_not_square;
		showEarnings = prefsManager.getBoolean("prefs_show_rc_earnings", false);
		downloadImages = prefsManager.getBoolean("prefs_dl_images", true);
		imageLoader = downloadImages ? ImageLoader.getInstance() : null;
		if (downloadImages) {
			imageLoader.init(ImageLoaderFactory.createImageLoader(fragment.getActivity()));
		}
		String sizeString = prefsManager.getString("prefs_dls_font_size", "2");
		// Values above 9 become 0, which turns off text growth in newView; a non-numeric value
		// makes parseInt throw.
		fontSize = Integer.parseInt(sizeString);
		if (fontSize > 9)
			fontSize = 0;
	}
	
	@Override
	public void bindView(View row, Context context, Cursor data) {
		SalesListView holder = (SalesListView) row.getTag();
		holder.bind((DownloadsCursor) data, fragment.database, imageLoader, showEarnings);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup list) {
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listRow = inflater.inflate(layoutId, list, false);
		SalesListView holder = new SalesListView(listRow);
		listRow.setTag(holder);
		if (fontSize > 0) {
			TextView title = (TextView) listRow.findViewById(R.id.salesrow_title);
			float textSize = title.getTextSize();
			// fontSize pixels are added to each inflated size, so 28px text becomes 30px with the
			// default of 2.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			TextView dls = (TextView) listRow.findViewById(R.id.salesrow_dls);
			textSize = dls.getTextSize();
			dls.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			// The label takes the size of its value.
			TextView label = (TextView) listRow.findViewById(R.id.salesrow_dls_label);
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			TextView royalty = (TextView) listRow.findViewById(R.id.salesrow_royalty);
			textSize = royalty.getTextSize();
			royalty.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			TextView last = (TextView) listRow.findViewById(R.id.salesrow_last);
			textSize = last.getTextSize();
			last.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			label = (TextView) listRow.findViewById(R.id.salesrow_last_label);
			// Like the downloads label, this label reuses its value's original size, so the label
			// and value end up the same size.
			label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
		 }
		return listRow;
	}
	

	RecentSalesAdapter(LiveStockRecentSalesFragment fragment, Cursor data) {
		super(fragment.getActivity(), data, true);
		this.fragment = fragment;
		init(fragment.getActivity(), data);
	}
	
	int layoutId = R.layout.sales_listrow;
	boolean showEarnings = false;
	boolean downloadImages = false;
	boolean squareThumbnail = true;
	ImageLoader imageLoader = null;
	int fontSize = 0;
	final LiveStockRecentSalesFragment fragment;
}
