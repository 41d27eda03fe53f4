/*
 * Turns a load result message into the inspections screen's accept and reject tables, working
 * directly on the owning LiveStockInspections object's fields. An ERROR message shows an alert and
 * an error row and clears the loading flag. SUCCESS or DONE rebuilds both tables from the
 * database's ten most recent accepted and rejected images. Any other code is ignored. The shared
 * loading flag ends false after SUCCESS and true after DONE.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

class InspectionsHandler extends Handler {
	@Override
	public void handleMessage(Message inMsg) {
		// Every message, even one with an unknown code, dismisses a showing progress dialog first;
		// the reference is then nulled so later messages skip it.
		if (inspections.progressDialog != null && inspections.progressDialog.isShowing()) {
			inspections.progressDialog.dismiss();
			inspections.progressDialog = null;
		}
		boolean done;
		switch (inMsg.what) {
		case InspectionsLoadThread.SUCCESS:
			done = false;
			break;
		case InspectionsLoadThread.DONE:
			done = true;
			break;
		case InspectionsLoadThread.ERROR:
			// Show an error message. 
			Crouton.makeText((Activity) inspections.context,
										inspections.context.getString(R.string.error_talking_to_istock),
										Style.ALERT).show();
			inspections.loading = false;
			// The error row is appended without clearing the table, so rows from an earlier load
			// stay above it.
			LinearLayout tableError = (LinearLayout) inspections.findViewById(R.id.insAcceptTable);
			tableError.setGravity(Gravity.CENTER);
			tableError.setBackgroundColor(0xff888833);
			TextView error = new TextView(inspections.context);
			error.setText(inspections.context.getString(R.string.error_talking_to_istock));
			tableError.addView(error);
			return;
		default:
			return;
		}
		LinearLayout acceptTable = (LinearLayout) inspections.findViewById(R.id.insAcceptTable);
		LinearLayout rejectTable = (LinearLayout) inspections.findViewById(R.id.insRejectTable);
		// Populate the table with the 10 most recent acceptances & rejections from the database.
		acceptTable.removeAllViews();
		rejectTable.removeAllViews();
		// The loop reads the current row before moving, so the cursor must start on its first row.
		// It runs at most getCount times and stops early when moveToNext fails.
		ImageIdCursor acceptances = inspections.database.getRecentlyAccepted(10);
		int accepts = acceptances.getCount();
		if (accepts > 0) {
			for (int i = 0; i < accepts; i ++) {
				View acceptance = inspections.inflater.inflate(R.layout.acceptance_row, acceptTable, false);
				final String fileNum = acceptances.getImageId();
				ImageView thumb = (ImageView) acceptance.findViewById(R.id.inspectionThumb);
				String thumbUrl = ThumbnailUrls.buildThumbnailUrl(fileNum, "1");
				inspections.imageLoader.displayImage(thumbUrl, thumb);
				TextView number = (TextView) acceptance.findViewById(R.id.inspectionFileNum);
				// '#' is a char, but adding it to a String gives a String, e.g. '#' + "123" gives
				// "#123".
				number.setText('#' + fileNum);
				String title = inspections.database.queryTitle(fileNum);
				String category = inspections.database.queryCollection(fileNum);
				category = inspections.typeLabel(category);
				TextView titleView = (TextView) acceptance.findViewById(R.id.inspectionTitle);
				// An empty title hides the title view and marks the file with setNewFilePending. A
				// non-empty one is shown, in the shared typeface when one is set.
				if (title.length() > 0) {
					if (inspections.typeface != null) {
						titleView.setTypeface(inspections.typeface);
					}
					titleView.setVisibility(View.VISIBLE);
					titleView.setText(title);
				}
				else {
					titleView.setVisibility(View.GONE);
					inspections.database.setNewFilePending(fileNum);
				}
				TextView collection = (TextView) acceptance.findViewById(R.id.inspectionCollection);
				collection.setText(category);
				TextView reason = (TextView) acceptance.findViewById(R.id.inspectionReason);
				reason.setVisibility(View.GONE);
				acceptTable.addView(acceptance);
				if (! acceptances.moveToNext())
					break;
			}
		}
		acceptances.close();
		RejectedImageCursor rejections = inspections.database.getRecentlyRejected(10);
		if (rejections.getCount() > 0) {
			for (int i = 0; i < rejections.getCount(); i ++) {
				try {
					View rejection = inspections.inflater.inflate(R.layout.rejection_row, rejectTable, false);
					final String fileNum = rejections.getImageId();
					String reason = rejections.getReason();
					// Reasons over 162 characters are cut to 160 plus "...". A 200-character
					// reason shows as 163 characters, while one of 161 or 162 shows whole.
					final String reasonDisplay = reason.length() > 162 ? reason.substring(0, 160) + "..." : reason;
					ImageView thumb = (ImageView) rejection.findViewById(R.id.inspectionThumb);
					String thumbUrl = ThumbnailUrls.buildThumbnailUrl(fileNum, "1");
					inspections.imageLoader.displayImage(thumbUrl, thumb);
					TextView number = (TextView) rejection.findViewById(R.id.inspectionFileNum);
					number.setText('#' + fileNum);
					TextView titleView = (TextView) rejection.findViewById(R.id.inspectionTitle);
					String title = inspections.database.queryTitle(fileNum);
					if (title.length() > 0) {
						if (inspections.typeface != null) {
							titleView.setTypeface(inspections.typeface);
						}
						titleView.setVisibility(View.VISIBLE);
						titleView.setText(title);
					}
					else {
						titleView.setVisibility(View.GONE);
						inspections.database.setNewFilePending(fileNum);
					}			
					TextView reasonView = (TextView) rejection.findViewById(R.id.inspectionReason);
					reasonView.setText(reasonDisplay);
					rejectTable.addView(rejection);
				} catch (Exception e) {
					Log.e("Inspections", e.toString());
				}
				if (! rejections.moveToNext())
					break;
			}
		}
		rejections.close();
		inspections.loading = done;
	}

	InspectionsHandler(LiveStockInspections inspections) {
		super();
		this.inspections = inspections;
	}

	final LiveStockInspections inspections;
}
