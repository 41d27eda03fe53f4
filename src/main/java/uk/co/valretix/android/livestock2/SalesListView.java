/*
 * Holder for one sales row that caches its child views by position and fills them from a
 * DownloadsCursor row. bind shows the title with a Vetta-based background, downloads, royalty, a
 * reformatted last-download date, an optional thumbnail and a file-type icon. It then fills up to
 * five detail lines from the repository's sales for that image on that date. A ListRowExpander is
 * attached to the thumbnail on every bind.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A SalesListView object stores references to the views of a sales list item's views.
 *
 * When used in SalesListAdapter's .getView method, it avoids the need to call findViewById()
 * on every getView() call.
 *
 */
class SalesListView {
    private View rootView = null;
    private TextView titleView = null;
    private TextView dlsLabelView = null;
    private TextView dlsView = null;
    private TextView earnedView = null;
    private TextView earnedLabelView = null;
    private TextView dateView = null;
    private ImageView thumbView = null;
    private ImageView typeIconView = null;

    /**
     * Relies on a fixed child order in the row layout: 0 thumbnail, 1 type icon, 2 title, 3
     * earnings label, 4 date, 5 downloads label, 6 downloads and 7 earnings; bind also expects
     * child 8 to be the details layout. Changing the layout order breaks these casts.
     */
    SalesListView(View view) {
        rootView = view;
        ViewGroup vgGroup = (ViewGroup) view;
        titleView = (TextView) vgGroup.getChildAt(2);
        dlsLabelView = (TextView) vgGroup.getChildAt(5);
        dlsView = (TextView) vgGroup.getChildAt(6);
        earnedView = (TextView) vgGroup.getChildAt(7);
        earnedLabelView = (TextView) vgGroup.getChildAt(3);
        dateView = (TextView) vgGroup.getChildAt(4);
        thumbView = (ImageView) vgGroup.getChildAt(0);
        typeIconView = (ImageView) vgGroup.getChildAt(1);
    }

    /**
     * findViewById also matches the root itself, so a root with that id counts as attached too.
     */
    boolean isAttachedToList() {
        // Returns true if the row contains a view with the saleslist id.
        return ( ((ViewGroup) rootView).findViewById(R.id.saleslist) != null );
    }

    /**
     *
     * @param cursor
     * @param dataStore Database layer.
     * @param imageLoader Image loader, or null to skip thumbnails.
     * @param showEarnings True to show earnings in salesList rows, false otherwise.
     */
    void bind(DownloadsCursor cursor,
            LiveStockDatabase dataStore,
            ImageLoader imageLoader,
            boolean showEarnings) {

        String imageId = cursor.getImageId();
        String lastDownloadDate = cursor.getLastDownloadDate();
        String s = cursor.getTotalDownloads();
        // The total must be numeric text, or parseInt throws NumberFormatException before any view
        // is set.
        int number = Integer.parseInt(s);

        // The tag and listener are set even for rows with no downloads, so the thumbnail always
        // knows its image id.
        thumbView.setTag(imageId);
        thumbView.setOnClickListener(
                new ListRowExpander(this, dataStore));

        // Zero or negative totals show placeholders in four fields; the labels, icon, background
        // and details keep whatever a recycled row held.
        if (number <= 0) {
            titleView.setText("---");
            dlsView.setText("---");
            earnedView.setText("---");
            dateView.setText("---");
        }
        else {
            // Set title and Vetta reaction:
            titleView.setText(cursor.getTitle());
            String vetta = cursor.getVetta();
            // Exact matches only; any other value, including an empty one, gives a transparent
            // background.
            if (vetta.contentEquals("y")) {
                titleView.setBackgroundColor(ThemePalette.getTextColor());
            } else if (vetta.contentEquals("d")) {
                titleView.setBackgroundColor(ThemePalette.getHighlightColor());
            } else if (vetta.contentEquals("+")) {
                titleView.setBackgroundColor(ThemePalette.getLinkColor());
            } else if (vetta.contentEquals("A")) {
                titleView.setBackgroundColor(ThemePalette.getBorderColor());
            } else {
                titleView.setBackgroundColor(Color.TRANSPARENT);
            }

            // Set dls field:
            dlsLabelView.setText("DLs: ");
            dlsView.setText(cursor.getTotalDownloads());
            dlsView.setTextColor(ThemePalette.getAccentColor());

            // Set earnings field:
            earnedView.setText("$" + cursor.getTotalRoyalty());
            earnedView.setTextColor(ThemePalette.getMutedColor());

            // Set last downloaded date:
            String textDate;
            try {
                Date lastDate =
                        LiveStock.isoDateFormat.parse(lastDownloadDate);
                textDate = LiveStock.dateFormat.format(lastDate);
            } catch (ParseException e) {
                textDate = lastDownloadDate;
                Log.e("LiveStock", e.toString());
            }
            dateView.setText(textDate);

            // Get thumbnail
            if (imageLoader != null) {
                // Called only when image downloads are on, with the thumbnail URL built from the
                // image id and "1".
                imageLoader.displayImage(
                        ThumbnailUrls.buildThumbnailUrl(imageId, "1"),
                        thumbView);
            }

            // Stays 0 if either parse fails, and 0 matches no case, so no icon is set.
            int fileType = 0;
            try {
                fileType = Integer.parseInt(cursor.getFileType());
                // A file type of 1 with license type 2 is remapped to 10001 so that it gets the
                // editorial photo icon.
                if (fileType == 1  &&  Integer.parseInt(cursor.getLicenseType()) == 2) {
                    fileType = 10001;
                }
            } catch (Exception nfe) { /* ignore */ }

            int icon = -1;
            switch (fileType) {
                case 1:
                    icon = R.drawable.photo_icon_notification;
                    break;
                case 2:
                    icon = R.drawable.vector_icon_notification;
                    break;
                case 3:
                    icon = R.drawable.video_icon_notification;
                    break;
                case 4:
                    icon = R.drawable.audio_icon_notification;
                    break;
                case 5:
                    icon = R.drawable.logo_icon_notification;
                    break;
                case 6:
                    icon = R.drawable.flash_icon_notification;
                    break;
                case 10001:
                    icon = R.drawable.editorial_photo_icon_notification;
                    break;
            }
            // Unmatched types clear the icon left by the row's previous item.
            if (icon != -1) {
                typeIconView.setImageResource(icon);
            } else {
                typeIconView.setImageDrawable(null);
            }

            // Get download details from database:
            String[][] details =
                    dataStore.getSalesForImageOnDate(
                            imageId, lastDownloadDate);
            // With null details, the detail lines keep their previous contents and visibility.
            if (details != null) {
                int r;
                String rcText;
                LinearLayout vgDetails =
                        (LinearLayout) ((ViewGroup) rootView).getChildAt(8);

                // Exactly five lines are handled, so the details layout must have at least five
                // children; sales past the fifth are not shown, and unused lines are hidden.
                for (r = 0;  r < 5;  r++) {
                    LinearLayout ll =
                            (LinearLayout) vgDetails.getChildAt(r);
                    if (r >= details.length) {
                        ll.setVisibility(View.GONE);
                    }
                    else {
                        TextView tv = (TextView) ll.getChildAt(0);
                        // Drops the first 11 characters of column 3; a value shorter than that
                        // throws StringIndexOutOfBoundsException.
                        tv.setText(details[r][3].substring(11));

                        TextView tvEarned = (TextView) ll.getChildAt(3);
                        tvEarned.setText("$" + details[r][1]);

                        ll.setBackgroundColor(Color.TRANSPARENT);

                        tv = (TextView) ll.getChildAt(1);
                        tv.setText(details[r][0]);

                        if (showEarnings) {
                            try {
                                double earned = Double.parseDouble(details[r][1]);
                                int rcCount = Integer.parseInt(details[r][2]);
                                // Per-RC value from columns 1 and 2, e.g. earned 3.00 over 4 gives
                                // "@0.75"; parse errors show "@??".
                                rcText = String.format("@%.2f", earned / rcCount);
                            } catch (Exception e) {
                                Log.e("showPerRc", e.toString());
                                rcText = "@??";
                            }
                        }
                        else {
                            rcText = "";
                        }
                        TextView tvCount = (TextView) ll.getChildAt(2);
                        // The count, the localized label and the optional per-RC text are
                        // concatenated with no added spaces.
                        tvCount.setText(details[r][2] +
                                LiveStock.resources.getString(R.string.label_rcs) +
                                rcText);
                        ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
