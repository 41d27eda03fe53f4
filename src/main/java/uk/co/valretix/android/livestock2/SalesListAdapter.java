/*
 * Cursor adapter for the recent-sales list. Its constructor reads two preferences (per-RC earnings
 * display and image downloads) and, when downloads are on, sets up the image loader. newView
 * inflates a row, attaches a SalesListView holder as its tag and enlarges fonts by
 * stock.dlsFontSize. bindView hands the row's DownloadsCursor to that holder. getView replaces the
 * default recycling so that rows containing the saleslist view are never reused.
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

class SalesListAdapter extends CursorAdapter {
    final LiveStock stock;
    boolean showEarnings = false;
    int layoutId = R.layout.sales_listrow2;
    /**
     * Stays null when image downloads are disabled; SalesListView.bind skips thumbnails for a null
     * loader.
     */
    ImageLoader imageLoader;

    SalesListAdapter(LiveStock stock, Cursor cursor) {
        super(stock, cursor);
        this.stock = stock;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(stock);
        showEarnings = prefs.getBoolean("prefs_show_rc_earnings", false);
        // Written into LiveStock as well, so the activity shares the same setting; it defaults to
        // true when unset.
        stock.downloadImages = prefs.getBoolean("prefs_dl_images", true);
        // The image loader is only used when image downloads are enabled.
        imageLoader = stock.downloadImages ? ImageLoader.getInstance() : null;
        if (stock.downloadImages) {
            imageLoader.init(ImageLoaderFactory.createImageLoader(stock));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((SalesListView) (view.getTag()))
                .bind((DownloadsCursor) cursor,
                        stock.dataStore,
                        imageLoader,
                        showEarnings);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = stock.getLayoutInflater();
        View row = inflater.inflate(layoutId, parent, false);
        SalesListView holder = new SalesListView(row);
        row.setTag(holder);
        // Set font sizes in view
        TextView tv;
        float textSize;
        // 0 or less leaves the layout's sizes untouched.
        if (stock.dlsFontSize > 0) {
            tv = (TextView) row.findViewById(R.id.salesrow_title);
            textSize = tv.getTextSize();
            // Sizes are in pixels and the offset is added, e.g. a 14px title with dlsFontSize 4
            // becomes 18px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (textSize + stock.dlsFontSize));
            tv = (TextView) row.findViewById(R.id.salesrow_dls);
            textSize = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (textSize + stock.dlsFontSize));
            tv = (TextView) row.findViewById(R.id.salesrow_dls_label);
            // Uses the size read from salesrow_dls, so the label ends up the same size as its
            // value.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (textSize + stock.dlsFontSize));
            // The royalty field is enlarged from its own current size.
            tv = (TextView) row.findViewById(R.id.salesrow_royalty);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (tv.getTextSize() + stock.dlsFontSize));
            tv = (TextView) row.findViewById(R.id.salesrow_last);
            textSize = tv.getTextSize();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (textSize + stock.dlsFontSize));
            tv = (TextView) row.findViewById(R.id.salesrow_last_label);
            // Again reuses salesrow_last's original size, so both fields match.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (textSize + stock.dlsFontSize));
        }
        return row;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param position    The position of the item within the adapter's data set of the item whose
     *                    view we want.
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // mDataValid and mCursor are CursorAdapter's own fields; these checks keep its contract of
        // failing loudly on an invalid cursor or bad position.
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Moving the cursor first matters because newView and bindView read whatever row it is on.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        View view;

        if (convertView == null) {
            view = newView(mContext, mCursor, parent);
        }
        else {
            // A recycled row that contains the sales list view is not reused.
            SalesListView vh = (SalesListView) convertView.getTag();
            // A recycled row whose tree contains the saleslist view gets a fresh view instead of
            // being rebound.
            if (vh.isAttachedToList()) {
                // Cannot reuse - make new view:
                view = newView(mContext, mCursor, parent);
            }
            else {
                view = convertView;
            }
        }

        // Every returned view, new or recycled, is bound to the current row.
        bindView(view, mContext, mCursor);

        return view;
    }
}
