/*
 * Builds two text-only statistics screens for this activity: a "best" list and a table of
 * averages, each split into a royalty panel and a download panel. showBestList reads four lists of
 * "date:value" strings from the db field, and showAverages reads ten strings from
 * LiveStockDatabase.getInstance. Each method wraps a TableLayout in a ScrollView and swaps it into
 * the statsRoyaltyGraph and statsDownloadGraph frames, replacing whatever they held. Both then set
 * graphType to 4 and call setButtonVisibility(0) and setTitleRes. The selectedYear, month and day
 * fields must be set before either method runs, because they form the query.
 */
package uk.co.valretix.android.livestock2;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Holds the current query selection and display mode that the panel builders share. Each builder
 * rebuilds its views from scratch on every call.
 */
public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {

	// axis labels for the image sizes
	public static final String[] sizeLabels = { "     XS", "     S", " M",
			"L", "XL   ", "XXL      ", "XXXL" };

	// image sizes with their initial download count and royalty
	public static final String[][] imageSizes = {
			new String[] { "XSmall", "0", "0.0" },
			new String[] { "Small", "0", "0.0" },
			new String[] { "Medium", "0", "0.0" },
			new String[] { "Large", "0", "0.0" },
			new String[] { "XLarge", "0", "0.0" },
			new String[] { "XXLarge", "0", "0.0" },
			new String[] { "XXXLarge", "0", "0.0" } };

	/**
	 * Year passed to both repository queries. showBestList uses it with month only, while
	 * showAverages also passes day.
	 */
	private int selectedYear;
	private int month;
	private int day;
	/**
	 * Must be non-null before showBestList runs, because that method calls it directly.
	 * showAverages gets its repository through LiveStockDatabase.getInstance(this) and never reads
	 * this field.
	 */
	LiveStockDatabase db = null;
	/**
	 * Starts at -1. Both text panels set it to 4, so any code that checks it cannot tell the
	 * best-list view from the averages view.
	 */
	int graphType = -1;

	// text lists of best months and days, for both royalties and downloads
	public void showBestList() {
		graphType = 4;
		// The result is indexed 0 to 3: royalty best months, royalty best days, download best
		// months and download best days. Each slot is checked for null, and its first entry for
		// null or empty, before use.
		String[][] best_app_lists = db
				.getTopStatsLists(selectedYear, month, 10);

		// The ScrollView lets a table longer than the frame scroll. The table itself asks for full
		// width and height.
		ScrollView royaltyScroller = new ScrollView(this);
		TableLayout tblLayoutRoyalty = new TableLayout(this);
		LayoutParams lp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tblLayoutRoyalty.setLayoutParams(lp);

		// royalties header
		TableRow royaltyMonthRow = new TableRow(this);
		LayoutParams tr_lp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		royaltyMonthRow.setLayoutParams(tr_lp);
		// The panel title row has a grey background with black text. Section headers below it use
		// light-grey text on the default background, which marks the two levels apart.
		royaltyMonthRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthMonths = new TextView(this);
		dayMonthMonths.setText(getString(R.string.label_royalties));
		dayMonthMonths.setTextColor(Color.BLACK);
		dayMonthMonths.setPadding(8, 0, 0, 0);
		royaltyMonthRow.addView(dayMonthMonths);
		tblLayoutRoyalty.addView(royaltyMonthRow);

		// best months header
		TableRow royaltyMonthRow2 = new TableRow(this);
		royaltyMonthRow2.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView dayMonthMonths2 = new TextView(this);
		dayMonthMonths2.setText(getString(R.string.label_best_months));
		dayMonthMonths2.setTextColor(Color.LTGRAY);
		dayMonthMonths2.setPadding(8, 0, 0, 0);
		royaltyMonthRow2.addView(dayMonthMonths2);
		tblLayoutRoyalty.addView(royaltyMonthRow2);

		// entries are "date:value"
		if (best_app_lists[0] != null && best_app_lists[0][0] != null
				&& best_app_lists[0][0].length() > 0) {

			// Runs exactly ten times once the first entry is non-empty, so a non-empty list must
			// hold at least ten non-null entries.
			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				// The first colon splits the entry. For example, "abc:12.5" shows "$12.5" in the
				// value cell and formatDate("abc") in the date cell. Any later colons stay in the
				// value.
				int colonPos = best_app_lists[0][i].indexOf(':');

				// With no colon, both cells show "?". The row is still added, so the table always
				// has ten rows per non-empty list.
				if (colonPos < 0) {

					royaltyValue.setText("?");

				} else {

					royaltyValue.setText("$"
							+ best_app_lists[0][i].substring(colonPos + 1));

				}

				// The value cell is added before the date cell, so the amount sits in the left
				// column. Both cells are right-aligned.
				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (colonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[0][i]
							.substring(0, colonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutRoyalty.addView(royaltyRow);

			}

		}

		// The best-days header is added even when the best-months list was skipped, so both
		// section headers always appear.
		TableRow bestDaysHeaderRow = new TableRow(this);
		LayoutParams tr_lp2 = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bestDaysHeaderRow.setLayoutParams(tr_lp2);
		TextView bestDaysHeader = new TextView(this);
		bestDaysHeader.setText(getString(R.string.label_best_days));
		bestDaysHeader.setTextColor(Color.LTGRAY);
		bestDaysHeader.setPadding(8, 0, 0, 0);
		bestDaysHeaderRow.addView(bestDaysHeader);
		tblLayoutRoyalty.addView(bestDaysHeaderRow);

		if (best_app_lists[1] != null && best_app_lists[1][0] != null
				&& best_app_lists[1][0].length() > 0) {

			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				// Same parsing as the months loop, applied to slot 1, which lists the best royalty
				// days.
				int myColonPos = best_app_lists[1][i].indexOf(':');

				if (myColonPos < 0) {

					royaltyValue.setText("?");

				} else {

					royaltyValue.setText("$"
							+ best_app_lists[1][i].substring(myColonPos + 1));

				}

				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (myColonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[1][i]
							.substring(0, myColonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutRoyalty.addView(royaltyRow);

			}

		}

		// The scroller receives the table only after all rows are added. removeAllViews on the
		// frame keeps repeated calls from stacking old panels under the new one.
		royaltyScroller.addView(tblLayoutRoyalty);
		FrameLayout myOtherFrame = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
		myOtherFrame.removeAllViews();
		myOtherFrame.addView(royaltyScroller);

		// ...and now the download lists for best days and months

		ScrollView downloadScroller = new ScrollView(this);
		// The download panel repeats the royalty layout, using slots 2 and 3 of the same query
		// result.
		TableLayout tblLayoutDownload = new TableLayout(this);
		lp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tblLayoutDownload.setLayoutParams(lp);

		// downloads header
		TableRow downloadMonthRow = new TableRow(this);
		// The variable is reused but given a fresh LayoutParams object, so no two rows share one
		// params instance.
		tr_lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		downloadMonthRow.setLayoutParams(tr_lp);
		downloadMonthRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthMonthsDL = new TextView(this);
		dayMonthMonthsDL.setText(getString(R.string.label_downloads));
		dayMonthMonthsDL.setTextColor(Color.BLACK);
		dayMonthMonthsDL.setPadding(8, 0, 0, 0);
		downloadMonthRow.addView(dayMonthMonthsDL);
		tblLayoutDownload.addView(downloadMonthRow);

		// best months header
		TableRow downloadMonthRow2 = new TableRow(this);
		downloadMonthRow2.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		TextView dayMonthMonths2DL = new TextView(this);
		dayMonthMonths2DL.setText(getString(R.string.label_best_months));
		dayMonthMonths2DL.setTextColor(Color.LTGRAY);
		dayMonthMonths2DL.setPadding(8, 0, 0, 0);
		downloadMonthRow2.addView(dayMonthMonths2DL);
		tblLayoutDownload.addView(downloadMonthRow2);

		if (best_app_lists[2] != null && best_app_lists[2][0] != null
				&& best_app_lists[2][0].length() > 0) {

			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				int colonPos = best_app_lists[2][i].indexOf(':');

				if (colonPos < 0) {

					royaltyValue.setText("?");

				} else {

					// Download counts are shown as they are, with no "$" prefix, unlike the
					// royalty rows.
					royaltyValue.setText(best_app_lists[2][i]
							.substring(colonPos + 1));

				}

				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (colonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[2][i]
							.substring(0, colonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutDownload.addView(royaltyRow);

			}

		}

		TableRow bestDaysHeaderRowDL = new TableRow(this);
		tr_lp2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		bestDaysHeaderRowDL.setLayoutParams(tr_lp2);
		TextView bestDaysHeaderDL = new TextView(this);
		bestDaysHeaderDL.setText(getString(R.string.label_best_days));
		bestDaysHeaderDL.setTextColor(Color.LTGRAY);
		bestDaysHeaderDL.setPadding(8, 0, 0, 0);
		bestDaysHeaderRowDL.addView(bestDaysHeaderDL);
		tblLayoutDownload.addView(bestDaysHeaderRowDL);

		if (best_app_lists[3] != null && best_app_lists[3][0] != null
				&& best_app_lists[3][0].length() > 0) {

			for (int i = 0; i < 10; i++) {

				TableRow royaltyRow = new TableRow(this);
				royaltyRow.setBackgroundColor(0x10101010);

				TextView royaltyValue = new TextView(this);
				royaltyValue.setTextColor(0xFFFFCC88);
				royaltyValue.setPadding(8, 0, 8, 0);

				// Slot 3 holds the best download days and is parsed with the same "date:value"
				// rule.
				int myColonPos = best_app_lists[3][i].indexOf(':');

				if (myColonPos < 0) {

					royaltyValue.setText("?");

				} else {

					royaltyValue.setText(best_app_lists[3][i]
							.substring(myColonPos + 1));

				}

				royaltyValue.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyValue);

				TextView royaltyDate = new TextView(this);
				royaltyDate.setTextColor(0xFFFFFFBB);
				royaltyDate.setPadding(8, 0, 0, 0);

				if (myColonPos < 0) {

					royaltyDate.setText("?");

				} else {

					royaltyDate.setText(formatDate(best_app_lists[3][i]
							.substring(0, myColonPos)));

				}

				royaltyDate.setGravity(Gravity.RIGHT);
				royaltyRow.addView(royaltyDate);
				tblLayoutDownload.addView(royaltyRow);

			}

		}

		downloadScroller.addView(tblLayoutDownload);
		// Downloads go into the lower frame, while the royalty panel above went into
		// statsRoyaltyGraph. Both frames are therefore replaced before the buttons and title
		// change.
		FrameLayout myDownloadsFrame = (FrameLayout) findViewById(R.id.statsDownloadGraph);
		myDownloadsFrame.removeAllViews();
		myDownloadsFrame.addView(downloadScroller);
		// Runs only after both frames are rebuilt, so the button state and title match the panels
		// now on screen.
		setButtonVisibility(0);
		setTitleRes(R.string.stats_menu_best_list);

	}

	/**
	 * Cuts rather than rounds, measuring from the last '.' only. "12.3456" gives periodPos 2 and
	 * length 7, and 7 - 2 = 5 > 3, so the result is "12.34". "12.345" also becomes "12.34". Input
	 * with no period, such as "1234", is returned unchanged. A null input throws on lastIndexOf.
	 */
	public String truncateDecimals(String input) {
		// keeps at most two digits after the last decimal point
		int periodPos = input.lastIndexOf('.');

		// length minus periodPos counts the dot plus the digits after it, so a value above 3 means
		// more than two decimal places.
		if (periodPos >= 0 && (input.length() - periodPos) > 3) {

			return input.substring(0, periodPos + 3);

		} else {

			return input;

		}

	}

	/**
	 * Shows average royalties and downloads per day over five windows. Each window's row appears
	 * only if the repository returned a non-empty string for it.
	 */
	public void showAverages() {
		graphType = 4;
		// The result is read at indices 0 to 9, so it must have at least ten non-null entries.
		// Indices 0 to 4 are royalty averages and 5 to 9 are download averages, each in the order
		// all time, last 12 months, last 6, last 3 and last 30 days.
		String[] avgStats = LiveStockDatabase.getInstance(this)
				.getAverageStats(selectedYear, month, day);

		// royalty panel
		ScrollView royaltyScroller = new ScrollView(this);
		TableLayout tblLayoutRoyalty = new TableLayout(this);
		LayoutParams lp = new TableLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tblLayoutRoyalty.setLayoutParams(lp);

		TableRow royaltyMonthRow = new TableRow(this);
		LayoutParams tr_lp = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		royaltyMonthRow.setLayoutParams(tr_lp);
		royaltyMonthRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthMonths = new TextView(this);
		dayMonthMonths
				.setText(getString(R.string.label_average_royalties_per_day));
		dayMonthMonths.setTextColor(Color.BLACK);
		dayMonthMonths.setPadding(8, 0, 0, 0);
		royaltyMonthRow.addView(dayMonthMonths);
		tblLayoutRoyalty.addView(royaltyMonthRow);

		// An empty string hides the all-time royalty row, leaving only the header if every royalty
		// entry is empty.
		if (avgStats[0].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_all_time) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			// The "$" is prefixed after truncation. For example, "3.14159" is shown as "$3.14".
			royaltyValue.setText("$" + truncateDecimals(avgStats[0]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		// The 12-month royalty average comes from index 1. The later blocks follow the same
		// pattern through index 4.
		if (avgStats[1].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_12_months) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[1]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		if (avgStats[2].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_6_months) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[2]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		// Index 3 is the 3-month royalty window. Its label comes from label_last_3_months, with
		// ":" appended.
		if (avgStats[3].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_3_months) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[3]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		// Index 4, the 30-day window, is the last royalty row. After it, the royalty table is
		// placed in its frame.
		if (avgStats[4].length() > 0) {

			TableRow royaltyRow = new TableRow(this);
			royaltyRow.setBackgroundColor(0x10101010);

			TextView royaltyLabel = new TextView(this);
			royaltyLabel.setTextColor(0xFFFFCC88);
			royaltyLabel.setPadding(8, 0, 8, 0);
			royaltyLabel.setText(getString(R.string.label_last_30_days) + ":");
			royaltyLabel.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyLabel);

			TextView royaltyValue = new TextView(this);
			royaltyValue.setTextColor(0xFFFFFFBB);
			royaltyValue.setPadding(8, 0, 8, 0);
			royaltyValue.setText("$" + truncateDecimals(avgStats[4]));
			royaltyValue.setGravity(Gravity.RIGHT);
			royaltyRow.addView(royaltyValue);

			tblLayoutRoyalty.addView(royaltyRow);

		}

		royaltyScroller.addView(tblLayoutRoyalty);
		// Same frame replacement as in showBestList, so switching between the two text views
		// always leaves exactly one scroller in the frame.
		FrameLayout myOtherFrame = (FrameLayout) findViewById(R.id.statsRoyaltyGraph);
		myOtherFrame.removeAllViews();
		myOtherFrame.addView(royaltyScroller);

		// download panel
		ScrollView downloadScroller = new ScrollView(this);
		TableLayout tblLayoutDownload = new TableLayout(this);
		lp = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		tblLayoutDownload.setLayoutParams(lp);

		TableRow dayMonthDownloadRow = new TableRow(this);
		tr_lp = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dayMonthDownloadRow.setLayoutParams(tr_lp);
		dayMonthDownloadRow.setBackgroundColor(Color.LTGRAY);
		TextView dayMonthDownloads = new TextView(this);
		dayMonthDownloads
				.setText(getString(R.string.label_average_downloads_per_day));
		dayMonthDownloads.setTextColor(Color.BLACK);
		dayMonthDownloads.setPadding(8, 0, 0, 0);
		dayMonthDownloadRow.addView(dayMonthDownloads);
		tblLayoutDownload.addView(dayMonthDownloadRow);

		// Download averages start at index 5 and use the same window order and labels as the
		// royalty block.
		if (avgStats[5].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_all_time) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			// Download averages can be fractional, so they are truncated too, but shown without a
			// currency sign.
			myDownloadValue.setText(truncateDecimals(avgStats[5]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		if (avgStats[6].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_12_months) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[6]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		if (avgStats[7].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_6_months) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[7]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		// Index 8 is the 3-month download average. An empty value skips the row without affecting
		// the others.
		if (avgStats[8].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_3_months) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[8]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		// Index 9, the 30-day download average, is the last entry read from the result array.
		if (avgStats[9].length() > 0) {

			TableRow myDownloadRow = new TableRow(this);
			myDownloadRow.setBackgroundColor(0x10101010);

			TextView downloadLabel = new TextView(this);
			downloadLabel.setTextColor(0xFFFFCC88);
			downloadLabel.setPadding(8, 0, 8, 0);
			downloadLabel.setText(getString(R.string.label_last_30_days) + ":");
			downloadLabel.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(downloadLabel);

			TextView myDownloadValue = new TextView(this);
			myDownloadValue.setTextColor(0xFFFFFFBB);
			myDownloadValue.setPadding(8, 0, 8, 0);
			myDownloadValue.setText(truncateDecimals(avgStats[9]));
			myDownloadValue.setGravity(Gravity.RIGHT);
			myDownloadRow.addView(myDownloadValue);

			tblLayoutDownload.addView(myDownloadRow);

		}

		downloadScroller.addView(tblLayoutDownload);
		// The download frame is filled last. The button and title updates below therefore see both
		// panels already replaced.
		FrameLayout myFrame = (FrameLayout) findViewById(R.id.statsDownloadGraph);
		myFrame.removeAllViews();
		myFrame.addView(downloadScroller);
		setButtonVisibility(0);
		// The title comes from stats_menu_averages, which tells this view apart from the best
		// list, since both set the same graphType.
		setTitleRes(R.string.stats_menu_averages);

	}

}
