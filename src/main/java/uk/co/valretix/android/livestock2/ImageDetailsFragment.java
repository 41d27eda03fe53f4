/*
 * Shows statistics for one image, read from LiveStockDatabase cursors. loadFromArguments picks a
 * portfolio row, a downloads-list row or an image id, and bindDetails fills the activity's views
 * with earnings, downloads, views, dates, description and per-month trend windows. The static
 * imageId and imageTitle hold the last bound image for openFullscreen and openList. onCreate reads
 * the date-format and thumbnail preferences, and onActivityCreated must set stockDatabase before
 * any load runs.
 */
package uk.co.valretix.android.livestock2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDetailsFragment extends Fragment {

	/**
	 * Parses the yyyy-MM-dd dates in summary values 2 and 6 before displayDateFormat reformats
	 * them.
	 */
	static private SimpleDateFormat isoDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	// Default value
	static private SimpleDateFormat defaultDateFormat = new SimpleDateFormat(
			"MM/dd/yy");

	/**
	 * Set in onCreate from the prefs_date_format preference; it is static, so the most recently
	 * created fragment's choice applies to all.
	 */
	static private SimpleDateFormat displayDateFormat;
	
	/**
	 * "2" when the large-thumbnail preference is on (its default), otherwise "1"; passed to
	 * ThumbnailUrls.buildThumbnailUrl.
	 */
	static private String thumbnailSize;

	private LiveStockDatabase stockDatabase;

	/**
	 * Static row indexes taken from the arguments bundle; onActivityCreated resets them to -1.
	 * imgDlRow is one-based, and 0 or less means no downloads-list row.
	 */
	private static int imgDlRow = -1;
	private static int imgElRow = -1;
	private static int imgSubRow = -1;

	/**
	 * Once loadFromArguments sets this to 0 or more, onResume shows this image by id instead of
	 * rereading the arguments.
	 */
	private int imgId = -1;
	
	/**
	 * Holds the unclamped row last passed to showListRow.
	 */
	private int currentPosition = -1;

	private int pageSize = 100;

	/**
	 * Id and plain-text title of the last bound image; they are static, so openFullscreen and
	 * openList read whatever bindDetails stored most recently.
	 */
	public static String imageId;

	public static String imageTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.image_detail_screen, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		displayDateFormat = new SimpleDateFormat(prefs.getString(
				"prefs_date_format",
				getResources().getString(R.string.date_format_default)));
		thumbnailSize = prefs.getBoolean("prefs_image_details_thumbnail_size_large", true) ? "2" : "1";
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imgId >= 0)
			showImageById(imgId);
		else
			loadFromArguments(this.getArguments());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imgDlRow = -1;
		imgElRow = -1;
		imgSubRow = -1;
		// stockDatabase is first set here, so no show method may run before the activity is
		// created.
		stockDatabase = LiveStockDatabase.getInstance(getActivity());
		pageSize = 100;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.image_details, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_list:
			this.openList();
			break;
		case R.id.menu_fullscreen:
			this.openFullscreen();
			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Picks what to show in priority order: portfolio row, then downloads-list row, then image id.
	 * Bundle.getInt returns 0 for a missing key, so a non-null bundle without portRow selects
	 * portfolio row 0. With a null bundle, the static rows and imgId keep their earlier values.
	 */
	public void loadFromArguments(Bundle args) {
		int imgPortRow = -1;
		if (!(args == null)) {
			ImageDetailsFragment.imgDlRow = args.getInt("imgDlRow");
			ImageDetailsFragment.imgElRow = args.getInt("imgElRow");
			ImageDetailsFragment.imgSubRow = args.getInt("imgSubRow");
			this.imgId = args.getInt("imgId");
			imgPortRow = args.getInt("portRow");
		}
		if (imgPortRow >= 0) {
			showPortfolioRow(imgPortRow);
		} else if (ImageDetailsFragment.imgDlRow > 0) {
			// imgDlRow is one-based, so 1 shows cursor position 0.
			showListRow(ImageDetailsFragment.imgDlRow - 1);
		} else if (imgId >= 0){
			showImageById(this.imgId);
		}
	}

	public void openFullscreen() {
		Intent intent = new Intent(this.getActivity(),
				LiveStockLargeThumb.class);
		intent.putExtra("imageId", imageId);
		intent.putExtra("imageTitle", imageTitle);
		this.startActivity(intent);
	}

	private void showListRow(int row) {
		// Reads at most pageSize recent downloads. A row past the end is clamped to the last one:
		// row 150 with 100 rows shows position 99, while currentPosition keeps 150. An empty
		// cursor leaves the views unchanged.
		DownloadsCursor downloads = stockDatabase.getRecentDownloadsFiltered(pageSize);
		if (downloads.getCount() > 0) {
			downloads.moveToPosition(Math.min(row, downloads.getCount() - 1));
			bindDetails(downloads.getSummaryValues());
			currentPosition = row;
		}
		downloads.close();
	}

	private void showPortfolioRow(int row) {
		// Maps a portfolio position to an image id, then fetches that image's download summary;
		// both cursors are closed whether or not a row was found.
		PortfolioCursor portfolio = stockDatabase.getPortfolioDownloads();
		if (portfolio.getCount() > 0) {
			portfolio.moveToPosition(Math.min(row, portfolio.getCount() - 1));
			int imgId = portfolio.getImageId();
			DownloadsCursor downloads = stockDatabase.getDownloadForImage(imgId);
			if (downloads.getCount() > 0) {
				downloads.moveToFirst();
				bindDetails(downloads.getSummaryValues());
			}
			downloads.close();
		}
		portfolio.close();
	}

	private void showImageById(int nImgID) {
		// The summary values are read before the cursor closes; an empty or null cursor leaves the
		// views as they were.
		DownloadsCursor dc = stockDatabase.getDownloadForImage(nImgID);
		if (dc != null) {
			if (dc.getCount() > 0) {
				dc.moveToFirst();
				String[] sV = dc.getSummaryValues();
				dc.close();
				bindDetails(sV);
			} else
				dc.close();
		}
	}

	/**
	 * Expects the summary array laid out as 0 earnings, 1 downloads, 2 last download date, 3 HTML
	 * title, 4 image id, 5 views, 6 upload date (yyyy-MM-dd), 7 HTML description, 8 max size, 9
	 * label code. Everything after the thumbnail request runs only when the R.id.imgImage view
	 * exists in the activity.
	 */
	private void bindDetails(String[] sv) {
		final ActionBarActivity activity = (ActionBarActivity) this.getActivity();
		imageTitle = Html.fromHtml(sv[3]).toString();
		imageId = sv[4];

		final ImageButton imgImage = (ImageButton) activity.findViewById(R.id.imgImage);
		if (imgImage != null) {
			imgImage.setOnClickListener(imageClickListener);

			String sUrl = ThumbnailUrls.buildThumbnailUrl(ImageDetailsFragment.imageId, thumbnailSize);

			final RelativeLayout rootLayout = (RelativeLayout) activity.findViewById(R.id.image_detail_screen);
			TextView textView2 = (TextView) activity.findViewById(R.id.imgDescription);

			// Configures the shared image loader with the app's settings, then loads the thumbnail
			// into the button; ImageColorListener receives the root layout and the description
			// view.
			ImageLoader loader = ImageLoader.getInstance();
			loader.init(ImageLoaderFactory.createImageLoader(activity));
			loader.displayImage(sUrl, imgImage, new ImageColorListener(this, rootLayout, textView2, activity));
		

		String cur_imgDownloads = sv[1];
		int cur_imgDownloads_t = 0;
		// A non-numeric count or amount becomes 0; zero downloads then makes the per-download
		// averages show placeholders.
		try {
			cur_imgDownloads_t = Integer.valueOf(cur_imgDownloads);
		} catch (NumberFormatException nfe) {
			cur_imgDownloads_t = 0;
		}

		String cur_imgViews = sv[5];
		int cur_imgViews_t = 0;
		try {
			cur_imgViews_t = Integer.valueOf(cur_imgViews);
		} catch (NumberFormatException nfe) {
			cur_imgViews_t = 0;
		}

		String cur_imgEarnings = sv[0];
		float cur_imgEarnings_t = 0;
		try {
			cur_imgEarnings_t = Float.valueOf(cur_imgEarnings);
		} catch (NumberFormatException nfe) {
			cur_imgEarnings_t = 0;
		}

		String labelText = "";
		// Prefixes the title with a bracketed label for codes y, d, + and A; any other code adds
		// nothing.
		if (sv[9].contentEquals("y"))
			labelText = "("
					+ activity.getString(R.string.label_vetta)
					+ ") ";
		else if (sv[9].contentEquals("d"))
			labelText = "("
					+ activity.getString(R.string.label_dollar_bin)
					+ ") ";
		else if (sv[9].contentEquals("+"))
			labelText = "("
					+ activity.getString(R.string.label_exclusive_plus)
					+ ") ";
		else if (sv[9].contentEquals("A"))
			labelText = "("
					+ activity.getString(R.string.label_agency)
					+ ") ";

		// The title goes through TextCallback, so the hosting activity decides where it appears;
		// ImageDetails uses it as the activity title.
		String title = labelText + imageTitle; 
		((TextCallback) this.getActivity()).showMessage(title);

		// Populate the fields:
		TextView textView = (TextView) activity.findViewById(R.id.imgDownloads);
		textView.setText(sv[1]);

		textView = (TextView) activity.findViewById(R.id.imgEarnings);
		textView.setText("$" + sv[0]);

		textView = (TextView) activity.findViewById(R.id.imgLastDL);
		String downloadDateFormatted = sv[2];
		Date downloadDate;
		try {
			// When a date does not parse, the raw string is shown and the error is logged.
			downloadDate = isoDateFormat.parse(sv[2]);
			downloadDateFormatted = displayDateFormat
					.format(downloadDate);
		} catch (ParseException e) {
			Log.e("ImageDetailsFragment", e.toString());
		}
		textView.setText(downloadDateFormatted);

		textView = (TextView) activity.findViewById(R.id.imgDescription);
		String imgDescr = Html.fromHtml(sv[7]).toString();
		SpannableString sp = new SpannableString(imgDescr);

		// Html.fromHtml runs first, so the tags are searched in plain text. The patterns are
		// non-greedy, so each tag pair is replaced on its own, and because . does not match line
		// breaks, a tag split across lines stays as it is.
		if (hideLinksEnabled()) {
			// Replace "[img...[/img]" and "[url...[/url]" with
			// "{IMG}" and "{LINK}" respectively
			imgDescr = sp.toString().replaceAll("\\[img.*?\\[/img\\]",
					"{IMG}");
			imgDescr = imgDescr.replaceAll("\\[url.*?\\[/url\\]", "{LINK}");
			sp = new SpannableString(imgDescr);

			// And then create sp from the updated string,
			// Then sp.SetSpan for "{IMG}" and "{LINK}" strings
			sp = highlightSpans(sp, "{IMG}", Color.RED);
			sp = highlightSpans(sp, "{LINK}", Color.DKGRAY);

		}
		textView.setText(sp);

		textView = (TextView) activity.findViewById(R.id.imgViews);
		textView.setText(sv[5]);

		textView = (TextView) activity.findViewById(R.id.imgUploaded);
		String uploadDateFormatted = sv[6];
		Date uploadDate;
		try {
			uploadDate = isoDateFormat.parse(sv[6]);
			uploadDateFormatted = displayDateFormat.format(uploadDate);
		} catch (ParseException e) {
			Log.e("ImageDetailsFragment", e.toString());
		}
		textView.setText(uploadDateFormatted);

		textView = (TextView) activity.findViewById(R.id.imgMaxSize);
		textView.setText(sv[8]);

		String tempAvgText;
		// Views per download uses integer division, so 250 views over 3 downloads shows 83.
		// Earnings per download keeps two decimals, so 10.00 over 4 shows $2.50. Zero downloads
		// shows placeholders instead of dividing by zero.
		if (cur_imgDownloads_t > 0) {
			tempAvgText = String.format("%d", (cur_imgViews_t / cur_imgDownloads_t));
		} else {
			tempAvgText = "--";
		}
		textView = (TextView) activity.findViewById(R.id.imgViewsPerDL);
		textView.setText(tempAvgText);

		if (cur_imgDownloads_t > 0) {
			tempAvgText = String.format("$%1.2f", cur_imgEarnings_t
					/ cur_imgDownloads_t);
		} else {
			tempAvgText = "$--";
		}
		textView = (TextView) activity.findViewById(R.id.imgEarningsPerDL);
		textView.setText(tempAvgText);

		LiveStockApplication.getTimeZones();
		TimeZone edmontonZone = TimeZones.edmontonZone;
	    
	    
	    // Today is taken in TimeZones.edmontonZone, so month boundaries follow that zone and not
	    // the device's.
	    Calendar nowCal = new GregorianCalendar(edmontonZone);

	    int calYear = nowCal.get(Calendar.YEAR);
	    int calMonth = nowCal.get(Calendar.MONTH)+1;
	    int calDay = nowCal.get(Calendar.DAY_OF_MONTH);
	    
	    // The upload date is sliced by fixed positions, so sv[6] must be in yyyy-MM-dd form here;
	    // a shorter or non-numeric value throws.
	    int cYear = Integer.parseInt(sv[6].substring(0, 4));
	    int cMonth = Integer.parseInt(sv[6].substring(5, 7));
	    int cDay = Integer.parseInt(sv[6].substring(8, 10));
	        
	    // Counts the calendar months touched from upload to now, both ends included. Month 3 to
	    // month 5 of the same year gives 3; month 11 of the previous year to month 2 gives
	    // 2-11+1+12 = 4.
	    int numberOfMonths = (calMonth-cMonth + 1) + 12 * (calYear-cYear);
	    float actualNumberOfMonths = 0;
	    
	    // Builds a fractional age. The upload month counts its remaining days including the upload
	    // day, the current month counts the days elapsed, and each whole month between counts 1.
	    // Upload on day 21 of a 30-day month, seen on day 10 of a following 30-day month, gives
	    // 10/30 + 10/30, about 0.67. Within one month the age is (today+1-upload day) over that
	    // month's length.
	    if (numberOfMonths == 1) 
	        actualNumberOfMonths = (calDay+1-cDay)*1f/(1f*LiveStockStats.daysInMonth[cMonth]);
	    else
	        actualNumberOfMonths = (LiveStockStats.daysInMonth[cMonth]+1-cDay)*1f/(1f*LiveStockStats.daysInMonth[cMonth]);
	    if (numberOfMonths > 1)
	        actualNumberOfMonths += (calDay*1f/(1f*LiveStockStats.daysInMonth[calMonth]));
	    if (numberOfMonths > 2) 
	        actualNumberOfMonths += (numberOfMonths-2);
		// A floor of one thirtieth of a month keeps the per-month rates finite when the age comes
		// out zero or negative.
		if (actualNumberOfMonths < 1f / 30f) // the minimum for
												// actualNumberOfMonths
			actualNumberOfMonths = 1f / 30f;

		TextView ct_stats_tv_fileNumber = (TextView) activity.findViewById(R.id.fileNumber);
		TextView ct_stats_tv_imgEarningsThisMon = (TextView) activity.findViewById(R.id.imgEarningsThisMon);
		TextView ct_stats_tv_imgDLThisMon = (TextView) activity.findViewById(R.id.imgDLThisMon);
		TextView ct_stats_tv_imgEarnings3Mon = (TextView) activity.findViewById(R.id.imgEarnings3Mon);
		TextView ct_stats_tv_imgDL3Mon = (TextView) activity.findViewById(R.id.imgDL3Mon);
		TextView ct_stats_tv_imgEarnings12Mon = (TextView) activity.findViewById(R.id.imgEarnings12Mon);
		TextView ct_stats_tv_imgDL12Mon = (TextView) activity.findViewById(R.id.imgDL12Mon);

		ct_stats_tv_fileNumber.setText("#" + ImageDetailsFragment.imageId);

		if (showTrendsEnabled()) {
	    activity.findViewById(R.id.rowThisMon).setVisibility(View.VISIBLE);
	    activity.findViewById(R.id.row3Mon).setVisibility(View.VISIBLE);
	    activity.findViewById(R.id.row12Mon).setVisibility(View.VISIBLE);
		
	    // The this-month window starts on today's day number one month back, wrapping month 1 to
	    // month 12 of the previous year.
	    int tMonth = calMonth-1;
	    int tYear = calYear;
	    if (tMonth<1) {
	        tMonth = 12;
	        tYear -= 1;
	    }
	        
	    String StringDate = String.format("%4d-%02d-%02d",tYear, tMonth, calDay);
	    
	    // Lifetime averages per month, the baseline that all three windows are compared against.
	    float imgDLPerMon_t = cur_imgDownloads_t/actualNumberOfMonths;
	    float imgEarningsPerMon_t = cur_imgEarnings_t/actualNumberOfMonths;
	    
		textView2 = (TextView) activity.findViewById(R.id.imgDLPerMon);
		textView2.setText(String.format("%1.1f", imgDLPerMon_t));

		textView2 = (TextView) activity.findViewById(R.id.imgEarningsPerMon);
		textView2.setText(String.format("$%1.2f", imgEarningsPerMon_t));

		String[] downloadsValues = stockDatabase.getDownloadsAndRoyaltySince(ImageDetailsFragment.imageId, StringDate);
	    float temp_imgDL_t, temp_imgEarnings_t;
	    // This-month downloads are shown as returned, and earnings with $ and two decimals; a
	    // non-numeric value shows ?? instead.
	    try {
	        temp_imgDL_t = Float.parseFloat(downloadsValues[0]);
	        // A value above 1.2 times the lifetime rate gets the alert colour, and one below the
	        // rate divided by 1.2 gets the alert text colour; anything between leaves the colour
	        // untouched. With a rate of 10, a value over 12 or under about 8.33 is coloured.
	        if (colourTrendsEnabled()) {
	            if (temp_imgDL_t>1.2f*imgDLPerMon_t)
	            	ct_stats_tv_imgDLThisMon.setTextColor(ThemePalette.getAlertColor());
	            else if (temp_imgDL_t<imgDLPerMon_t/1.2f)
	            	ct_stats_tv_imgDLThisMon.setTextColor(ThemePalette.getAlertTextColor());
	        }
	    } catch (NumberFormatException nfe) {temp_imgDL_t = 0;downloadsValues[0] = "??";}
	    try {
	        temp_imgEarnings_t = Float.parseFloat(downloadsValues[1]);
	        downloadsValues[1] = String.format("$%1.2f",temp_imgEarnings_t);
	        if (colourTrendsEnabled()) {
	            if (temp_imgEarnings_t>1.2f*imgEarningsPerMon_t)
	            	ct_stats_tv_imgEarningsThisMon.setTextColor(ThemePalette.getAlertColor());
	            else if (temp_imgEarnings_t<imgEarningsPerMon_t/1.2f) 
	            	ct_stats_tv_imgEarningsThisMon.setTextColor(ThemePalette.getAlertTextColor());
	        }
	    } catch (NumberFormatException nfe) {temp_imgEarnings_t = 0;downloadsValues[1] = "??";}
	        
	    ct_stats_tv_imgDLThisMon.setText(downloadsValues[0]);
	    ct_stats_tv_imgEarningsThisMon.setText(downloadsValues[1]);
	        
	    // Three-month window: month 2 gives 2-3 = -1, which wraps to 12-1 = 11 of the previous
	    // year.
	    tMonth = calMonth-3;
	    tYear = calYear;
	    if (tMonth<1) {
	        tMonth = 12+tMonth;
	        tYear -= 1;
	    }
	    StringDate = String.format("%4d-%02d-%02d",tYear, tMonth, calDay);
	        
	    
		downloadsValues = stockDatabase.getDownloadsAndRoyaltySince(ImageDetailsFragment.imageId, StringDate);
	    // Images younger than three months show placeholders; otherwise the three-month totals are
	    // divided by 3 so they compare as monthly averages.
	    if (actualNumberOfMonths<3) {
	    	downloadsValues[0] = "--";
	    	downloadsValues[1] = "--";
	    }
	    else {
	        try {
	            temp_imgDL_t = Float.parseFloat(downloadsValues[0])/3;
	            downloadsValues[0] = String.format("%1.2f",temp_imgDL_t);
	            if (colourTrendsEnabled()) {
	                if (temp_imgDL_t>1.2f*imgDLPerMon_t) 
	                	ct_stats_tv_imgDL3Mon.setTextColor(ThemePalette.getAlertColor());
	                else if (temp_imgDL_t<imgDLPerMon_t/1.2f)
	                	ct_stats_tv_imgDL3Mon.setTextColor(ThemePalette.getAlertTextColor());
	            }
	                
	        } catch (NumberFormatException nfe) {temp_imgDL_t = 0;downloadsValues[0] = "??";}
	        try {
	            temp_imgEarnings_t = Float.parseFloat(downloadsValues[1])/3;
	            downloadsValues[1] = String.format("$%1.2f",temp_imgEarnings_t);
	            if (colourTrendsEnabled()) {
	                if (temp_imgEarnings_t>1.2f*imgEarningsPerMon_t) 
	                	ct_stats_tv_imgEarnings3Mon.setTextColor(ThemePalette.getAlertColor());
	                else if (temp_imgEarnings_t<imgEarningsPerMon_t/1.2f) 
	                	ct_stats_tv_imgEarnings3Mon.setTextColor(ThemePalette.getAlertTextColor());
	            }
	        } catch (NumberFormatException nfe) {temp_imgEarnings_t = 0;downloadsValues[1] = "??";}
	    }
	    ct_stats_tv_imgDL3Mon.setText(downloadsValues[0]);
	    ct_stats_tv_imgEarnings3Mon.setText(downloadsValues[1]);
	    
	    // The twelve-month window starts on the same month and day of the previous year. It is
	    // filled only once the image is at least 12 months old, and its totals are divided by 12.
	    StringDate = String.format("%4d-%02d-%02d",calYear-1, calMonth, calDay);
		downloadsValues = stockDatabase.getDownloadsAndRoyaltySince(ImageDetailsFragment.imageId, StringDate);
		if (actualNumberOfMonths < 12) {
			downloadsValues[0] = "--";
			downloadsValues[1] = "--";
		} else {
			try {
				temp_imgDL_t = Float
						.parseFloat(downloadsValues[0]) / 12;
				downloadsValues[0] = String.format("%1.2f",
						temp_imgDL_t);
				if (colourTrendsEnabled()) {
					if (temp_imgDL_t > 1.2f * imgDLPerMon_t)
						ct_stats_tv_imgDL12Mon
								.setTextColor(ThemePalette.getAlertColor());
					else if (temp_imgDL_t < imgDLPerMon_t / 1.2f)
						ct_stats_tv_imgDL12Mon
								.setTextColor(ThemePalette.getAlertTextColor());
				}
				
			} catch (NumberFormatException nfe) {
				temp_imgDL_t = 0;
				downloadsValues[0] = "??";
			}
			try {
				temp_imgEarnings_t = Float
						.parseFloat(downloadsValues[1]) / 12;
				downloadsValues[1] = String.format("$%1.2f",
						temp_imgEarnings_t);
				if (colourTrendsEnabled()) {
					if (temp_imgEarnings_t > 1.2f * imgEarningsPerMon_t)
						ct_stats_tv_imgEarnings12Mon
								.setTextColor(ThemePalette.getAlertColor());
					else if (temp_imgEarnings_t < imgEarningsPerMon_t / 1.2f)
						ct_stats_tv_imgEarnings12Mon
								.setTextColor(ThemePalette.getAlertTextColor());
				}
			} catch (NumberFormatException nfe) {
				temp_imgEarnings_t = 0;
				downloadsValues[1] = "??";
			}
		}
		ct_stats_tv_imgDL12Mon.setText(downloadsValues[0]);
		ct_stats_tv_imgEarnings12Mon.setText(downloadsValues[1]);
		} else {
			// With trends turned off, the three window rows become GONE and take no space.
			activity.findViewById(R.id.rowThisMon).setVisibility(View.GONE);
			activity.findViewById(R.id.row3Mon).setVisibility(View.GONE);
			activity.findViewById(R.id.row12Mon).setVisibility(View.GONE);
		}
		}
	}

	/**
	 * Created along with the fragment; bindDetails attaches it to the thumbnail button.
	 */
	private final View.OnClickListener imageClickListener = new DetailsClickListener(
			this);


	/**
	 * The three preference readers default to true. If reading fails, for example because
	 * getBoolean throws ClassCastException on a non-boolean stored under the key, they log it and
	 * still return true. Each call reads the preferences afresh, so a change takes effect at the
	 * next bind.
	 */
	public boolean hideLinksEnabled() {
		boolean bReturnValue = true;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		try {
			bReturnValue = prefs.getBoolean("prefs_hide_descr_links", true);
		} catch (Exception e) {
			Log.e("LiveStock", "getHideUbbLinks: " + e.toString());
		}
		return bReturnValue;
	}

	public boolean showTrendsEnabled() {
		boolean bReturnValue = true;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		try {
			bReturnValue = prefs.getBoolean(
					"showPerMonthTrends", true);
		} catch (Exception e) {
			Log.e("LiveStock", "getShowPerMonthTrends: " + e.toString());
		}
		return bReturnValue;

	}

	public boolean colourTrendsEnabled() {
		boolean bReturnValue = true;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this.getActivity());
		try {
			bReturnValue = prefs.getBoolean(
					"colourPerMonthTrends", true);
		} catch (Exception e) {
			Log.e("LiveStock", "getColourPerMonthTrends: " + e.toString());
		}
		return bReturnValue;

	}

	/**
	 * Marks every occurrence of toFind with the given colour and bold, changing the passed
	 * SpannableString in place and returning it. The search resumes one character after each match
	 * start and stops when indexOf returns -1.
	 */
	private SpannableString highlightSpans(SpannableString sp,
			String toFind, int color) {
		String str = sp.toString();
		int start = str.indexOf(toFind);

		while (start >= 0) {
			int spanStart = start;
			int spanEnd = start + toFind.length();

			// Set Span to show link in different color, bold

			sp.setSpan(new ForegroundColorSpan(color), spanStart,
					spanEnd, 0);
			sp.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, 0);

			start = str.indexOf(toFind, start + 1);
		}
		return sp;
	}

	/**
	 * The hosting activity must implement TextCallback, or the cast throws ClassCastException;
	 * ImageDetails answers by opening ImageSales with the current id and title.
	 */
	final void openList() {
		((TextCallback) this.getActivity()).showTitledMessage(imageId, imageTitle);
	}

}
