/*
 * Reads display preferences once in the constructor, and newView applies them to every row it
 * inflates. newView also attaches a fresh NonIsSalesRowHolder as the row's tag, grows four text
 * sizes and sets the thumbnail scale type. bindView casts that tag back, so every bound row must
 * come from newView. The image loader stays null when image downloads are off, and the holder
 * checks for that before loading thumbnails.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * List adapter for non-iStock sales, with rows bound through NonIsSalesRowHolder.
 */
class NonIsSalesAdapter extends CursorAdapter {

	@Override
	public void bindView(View row, Context context, Cursor overlay) {
		NonIsSalesRowHolder holder = (NonIsSalesRowHolder) row.getTag();
		holder.bind(overlay, fragment.database, imageLoader);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup list) {
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listRow = inflater.inflate(R.layout.non_is_sales_listrow, list, false);
		NonIsSalesRowHolder holder = new NonIsSalesRowHolder(listRow);
		listRow.setTag(holder);
		// A font size of 0 keeps the layout sizes.
		if (fontSize > 0) {
			TextView title = (TextView) listRow.findViewById(R.id.salesrow_title);
			float textSize = title.getTextSize();
			// fontSize is added in pixels to the inflated size, so 30px text with fontSize 2
			// becomes 32px.
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			TextView date = (TextView) listRow.findViewById(R.id.salesrow_date);
			textSize = date.getTextSize();
			date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			TextView royalty = (TextView) listRow.findViewById(R.id.salesrow_royalty);
			textSize = royalty.getTextSize();
			royalty.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
			TextView site = (TextView) listRow.findViewById(R.id.salesrow_site);
			textSize = site.getTextSize();
			site.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + fontSize);
		}
		ImageView thumb = (ImageView) listRow.findViewById(R.id.salesrow_thumb);
		// Square thumbnails are cropped to fill the view; otherwise the whole image is fitted
		// inside it.
		if (squareThumbnails)
			thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		else 
			thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return listRow;
	}
	
	NonIsSalesAdapter(LiveStockNonISRecentSalesFragment fragment, Cursor overlays) {
		super(fragment.getActivity(), overlays, true);
		this.fragment = fragment;
		SharedPreferences prefsManager = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		downloadImages = prefsManager.getBoolean("prefs_dl_images", true);
		squareThumbnails = prefsManager.getBoolean("prefs_square_thumbnail", true);
		imageLoader = downloadImages ? ImageLoader.getInstance() : null;
		if (downloadImages) {
			imageLoader.init(ImageLoaderFactory.createImageLoader(fragment.getActivity()));
		}
		String sizeString = prefsManager.getString("prefs_dls_font_size", "2");
		// parseInt throws NumberFormatException on a non-numeric stored value. Values above 9 fall
		// back to 0, meaning no growth. Negative values are kept but also skip the growth step in
		// newView, since it needs fontSize > 0.
		fontSize = Integer.parseInt(sizeString);
		if (fontSize > 9)
			fontSize = 0;
	}
	
	boolean downloadImages = false;
	boolean squareThumbnails = true;
	ImageLoader imageLoader = null;
	int fontSize = 0;
	final LiveStockNonISRecentSalesFragment fragment;
}
