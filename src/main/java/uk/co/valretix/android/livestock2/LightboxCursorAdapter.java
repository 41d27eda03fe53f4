/*
 * A SimpleCursorAdapter for the files of one lightbox. The "imageid" column is shown as the file's
 * thumbnail, loaded through the shared image loader, and the "title" column as decoded HTML; other
 * columns are left to the adapter's default binding.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LightboxCursorAdapter extends SimpleCursorAdapter implements SimpleCursorAdapter.ViewBinder {

	final ImageLoader imageLoader;

	public LightboxCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderFactory.createImageLoader(context));
		setViewBinder(this);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		if (columnIndex == cursor.getColumnIndex("imageid")) {
			imageLoader.displayImage(ThumbnailUrls.buildThumbnailUrl(cursor.getString(columnIndex), "1"), (ImageView) view);
			return true;
		}
		if (columnIndex == cursor.getColumnIndex("title")) {
			((TextView) view).setText(Html.fromHtml(cursor.getString(columnIndex)).toString());
			return true;
		}
		return false;
	}
}
