/*
 * Turns a cursor of sales rows into list rows for an ImageSalesFragment. newView inflates the row
 * layout and stores a SalesRowHolder as the view's tag, and bindView takes that holder back to
 * fill the row from the cursor's current position. The constructor reads the image-download and
 * font-size preferences, and starts the shared ImageLoader only when downloads are enabled.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.nostra13.universalimageloader.core.ImageLoader;

class ImageSalesAdapter extends CursorAdapter {
	final ImageSalesFragment fragment;
	boolean downloadImages= false;
	int fontSize = 0;
	ImageLoader imageLoader= null;

	ImageSalesAdapter(ImageSalesFragment fragment, Cursor c) {
		// The third argument turns on auto-requery, so the adapter reloads when the cursor's data
		// changes.
		super(fragment.getActivity(), c, true);
		this.fragment= fragment;
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
		downloadImages= prefs.getBoolean("prefs_dl_images", true);
		imageLoader= downloadImages? ImageLoader.getInstance() : null;
		if (downloadImages) {
			imageLoader.init(ImageLoaderFactory.createImageLoader(fragment.getActivity()));
		}
		// The font size is stored as a string preference; any value above 9 is reset to 0, so "12"
		// becomes 0.
		fontSize = Integer.parseInt(prefs.getString("prefs_dls_font_size", "2"));
		if (fontSize > 9)
			fontSize= 0;
	}


	@Override
	public void bindView(View row, Context ctxt, Cursor c) {
		// This relies on newView having set the tag; every row this adapter creates carries a
		// holder.
		SalesRowHolder holder= (SalesRowHolder)row.getTag();
		holder.bindSale(c, fragment.salesRepository);
	}

	
	@Override
	public View newView(Context ctxt, Cursor c, ViewGroup parent) {
		LayoutInflater inflater= (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View row= inflater.inflate(R.layout.db_filesales_listrow, parent, false);

		SalesRowHolder holder= new SalesRowHolder(row);
		row.setTag(holder);
		
		return(row);
	}
}
