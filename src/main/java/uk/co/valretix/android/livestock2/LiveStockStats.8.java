/*
 * Builds the statistics screens of an activity by swapping freshly made views into two frame
 * areas, statsRoyaltyGraph above and statsDownloadGraph below. Each show method reads the
 * selection held in fields (selectedYear, month, day, filterMode, groupBy, categoryId) and queries
 * the LiveStockDatabase in db. It turns the returned rows into float arrays or inflated list rows,
 * replaces whatever both areas held, then sets the buttons and the title. Static tables of
 * category names feed name-to-index maps, built on first use, that bucket sales rows by size,
 * video format, style or complexity. db must be set before any show method runs, since each one
 * uses it without a null check.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class LiveStockStats extends ActionBarActivity implements
		AdapterView.OnItemSelectedListener 
{

	final public static int month_index_steps[] = { 0, 2, 3, 4, 1 };

	/**
	 * Rows of label and two text columns; only the label column is read in this file, where it
	 * becomes a key in sizeIndex mapping to its row position, so the order here fixes the bar
	 * order in showSizeGraph and the slot order in loadSizeByYearData.
	 */
	public static final String[][] imageSizes = {
			{"XSmall", "0", "0.0" }, {"Small",  "0", "0.0" }, 
			{"Medium", "0", "0.0" }, {"Large",  "0", "0.0" }, 
			{"XLarge", "0", "0.0" }, {"XXLarge","0", "0.0" }, 
			{"XXXLarge","0","0.0" } };
	
	/**
	 * Labels become keys in downloadsByYear, mapping each format name to its row position, which
	 * is the bar slot used when groupBy is 3.
	 */
	public static final String[][] videoFormats = {
		{"Small Web","0", "0.0" }, {"Big Web", "0", "0.0" }, 
		{"NTSC",     "0", "0.0" }, {"PAL",     "0", "0.0" }, 
		{"DV",       "0", "0.0" }, {"HD 720",  "0", "0.0" }, 
		{"HD 1080",  "0", "0.0" } };

	public static final String[] complexityCodes = {
		"Bas", "Det", "Com", "Elb", "NLWeb", 
		"LWeb", "NLAll", "LAll"
	};
	/**
	 * Labels become keys in complexityIndex; this table is chosen in showSizeGraph when groupBy is
	 * 2 or 6.
	 */
	public static final String[][] complexityLevels = {
			{"Basic", "0", "0.0" }, {"Moderate","0", "0.0" }, 
			{"Detailed","0", "0.0"}, {"Complex", "0", "0.0"},
			{"Elaborate", "0", "0.0"} 
	};

	/**
	 * The position in this array is the arrayIndex that showSizeGraph picks (0 sizes, 1 video
	 * formats, 2 styles, 3 complexity), and the chosen table's length sets how many bars are
	 * drawn.
	 */
	public static final String[][][] allTables = {
		imageSizes, 
		videoFormats,
		styleRows,
		complexityLevels,
	};
	
	/**
	 * Bar axis labels, picked with the same arrayIndex as allTables, so both arrays must keep the
	 * same order for labels to line up with their bars.
	 */
	public static final String[][] categoryCodes = {
		sizeLabels,
		mediaShortLabels,
		complexityCodes,
		detailShortLabels
	};

	private int selectedYear;
	/**
	 * One-based month: showBestSellers and the date filter treat 1 as January and step back to
	 * December of the previous year from it.
	 */
	private int month;
	private int day;
	/**
	 * Passed unchanged to getMonthlySalesByFilter in loadSizeByYearData.
	 */
	private String filter;
	private String[] monthNames;
	/**
	 * Null until showSizeGraph or loadSizeByYearData first runs; a null sizeIndex is the signal
	 * that all four maps still need building, so they are always built together.
	 */
	private HashMap sizeIndex;
	private HashMap downloadsByYear;
	private HashMap typeIndex;
	private HashMap complexityIndex;
	float[][] royaltySeries;
	float[][] downloadSeries;
	LiveStockDatabase db = null;
	int graphType = -1;
	/**
	 * Chooses the bucket table in showSizeGraph: 1 sizes, 3 video formats, 4 styles, 2 or 6
	 * complexity; any other value keeps the size defaults.
	 */
	int groupBy = 1;
	/**
	 * 0 applies no date limit in showSizeGraph, 1 keeps sales after the same day a year back, 2
	 * keeps sales after the same day a month back.
	 */
	int filterMode = 0;
	/**
	 * 0 means all sales; any other value restricts best sellers to that lightbox category and
	 * changes the buttons and title.
	 */
	int categoryId = 0;

	/**
	 * Fills both display areas with scrolling best-seller lists for the selected month, the upper
	 * one from query flag 0 (titled by dollars) and the lower one from flag 1 (titled by
	 * downloads), each built the same way.
	 */
	public void showBestSellers()
	{
		graphType = 17;

		int prevYear;
		int prevMonth = month - 1;
		if (prevMonth >= 1) { 
		   prevYear = selectedYear;
		}
		else {
			prevMonth = 12; // December.
			prevYear = selectedYear - 1;
		}

		int prev_prevMonth = month - 2;
		int prev_prevYear = selectedYear;
		if (prev_prevMonth < 1) {
			prev_prevMonth = 12 - (prev_prevMonth + 1);
			prev_prevYear = prev_prevYear - 1;
		}

		boolean useImages = 
				PreferenceManager.getDefaultSharedPreferences(this).
				getBoolean("prefs_dl_images", true);
		
		/* This is what we use to inflate each XML mockup 
		 * thumbnail 'layout' each time so that we can then fill in
		 * the data to be displayed
		 */
		LayoutInflater inflater = 
				(LayoutInflater) getSystemService( 
			     Context.LAYOUT_INFLATER_SERVICE);
		
		com.a.a.b.g loader = null;

		// The loader is only fetched and set up when prefs_dl_images is on (default true); when
		// off it stays null and every row skips its thumbnail.
		if (useImages) {
			loader = com.a.a.b.g.a();
		}
		if (useImages) {
			loader.a(ImageLoaderFactory.createImageLoader(this));
		}
		
		/* First, a view listing the best sellers by dollar sales.
		 */

		ArrayList srows;
		// Category 0 reads all sales; any other category goes through the lightbox query with the
		// same year, month and flag.
		if (categoryId == 0) {
			srows = db.getMonthlyBestSellers(selectedYear, month, 0);
		}
		else {
		  srows = db.getLightboxMonthlyBestSellers(selectedYear, month,
				0, categoryId);
		}
				
		ScrollView scrollView = 
				new ScrollView( this );
		LinearLayout rowList =
				new LinearLayout( this );
		rowList.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(
				"Bestsellers By $$$: "+monthNames[month]+" "+selectedYear);
		int textOffset = 0;
		title.setTextColor(Color.argb(200, 255,255,100));
		// The title takes position 0, so rows are inserted from position 1 onward in the order the
		// query returned them.
		rowList.addView(title, textOffset++);
		int rowIndex=1;
		Iterator i = srows.iterator();
		while (i.hasNext()) {
		  SalesRow row = (SalesRow)i.next();
		  View itemView = 
				inflater.inflate(R.layout.bestseller_listrow, null);
		  TextView text = (TextView)itemView.findViewById(
				 R.id.salesrow_title);
		  // Each row costs one title lookup, keyed by the image id turned into a string.
		  text.setText(db.queryTitle(""+row.imageid));
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_dls);
		  text.setText("DLs: "+row.downloads);
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_royalty);
		  text.setText(String.format("$%.2f", row.royalty));
		  if (loader != null) {
			  ImageView iv = (ImageView)itemView
				 .findViewById(R.id.salesrow_thumb);	
			  loader.a(ThumbnailUrls
			    .thumbnailUrlForId(row.imageid, "1"), iv);
		  }
		  /* And finally add it to the list */
		  rowList.addView(itemView, rowIndex++);
		}

		scrollView.addView(rowList);

		/* This is what we should display in the graph container */
		FrameLayout upperDisplayArea = 
			(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		// Clearing first means switching views never stacks one screen on another.
		upperDisplayArea.removeAllViews();
		upperDisplayArea.addView(scrollView);

		// Same query as above with flag 1, feeding the lower list.
		if (categoryId == 0) {
		  srows = db.getMonthlyBestSellers(selectedYear, month, 1);
		}
		else {
			srows = db.getLightboxMonthlyBestSellers(selectedYear, month, 1,
					categoryId);
		}
		
		scrollView = 
				new ScrollView( this );
		rowList =
				new LinearLayout( this );
		rowList.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(this);
		title.setText("Bestsellers By DLs: "+monthNames[month]+" "+selectedYear);
		textOffset = 0;
		title.setTextColor(Color.argb(200, 255,255,100));
		rowList.addView(title, textOffset++);
		rowIndex=1;
		i = srows.iterator();
		while (i.hasNext()) {
			SalesRow row = (SalesRow)i.next();
		  View itemView = 
				inflater.inflate(R.layout.bestseller_listrow, null);
		  TextView text = (TextView)itemView.findViewById(
				 R.id.salesrow_title);
		  text.setText(db.queryTitle(""+row.imageid));
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_dls);
		  text.setText("DLs: "+row.downloads);
		  text = (TextView)itemView.findViewById(
				 R.id.salesrow_royalty);
		  text.setText(String.format("$%.2f", row.royalty));
		  if (loader != null) {
			  ImageView iv = (ImageView)itemView
				 .findViewById(R.id.salesrow_thumb);	
			  loader.a(ThumbnailUrls
					    .thumbnailUrlForId(row.imageid, "1"), iv);
		  }
		  /* And finally add it to the list */
		  rowList.addView(itemView, rowIndex++);
		}

		scrollView.addView(rowList);
		
		/* Now add this to the lower part of the display */
		FrameLayout lowerDisplayArea = 
			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		lowerDisplayArea.removeAllViews();
		lowerDisplayArea.addView(scrollView);
		setButtonVisibility(categoryId==0 ? 0x0020 : 0x0010);

		if (categoryId == 0) {
		    setTitleRes(R.string.stats_menu_best_sellers_month);
		}
		else {
			// A category view shows the looked-up category name in quotes instead of the fixed
			// best-sellers title.
			String catName = this.lookupCategoryName();
			setTitle("Monthly Best for '"+catName+"'");
		}
	}


	/**
	 * Draws accepted and rejected upload counts per month of the selected year as two line graphs,
	 * each with two datasets and its own click listener.
	 */
	final void showUploadsGraph() {
		graphType = 12;
		String[] labels;
		labels = getResources().getStringArray(
				R.array.year_graph_labels);
		Log.d("uploads", "year "+selectedYear);
		  float accepted[] 
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		  int[][] fileCounts = db.getMonthlyStatsFromCsv(
				  selectedYear);
		  float deactivated[]
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		  float NRrejected[] 
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		  float deactRejected[] 
				  = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };

			// Row i holds month i, zero-based; a null row leaves that month at zero, and columns 0
			// to 2 are accepted, rejected-can-resubmit and rejected-no-resubmit counts.
			for (int i = 0; i < fileCounts.length; i++) {
				if (fileCounts[i] == null) continue;
					accepted[i] = fileCounts[i][0];
					NRrejected[i] = fileCounts[i][1];
					deactRejected[i] = fileCounts[i][2];
					/* The deactivated count may be missing from a row */
					try {
						deactivated[i] = fileCounts[i][3];
					}
					catch (ArrayIndexOutOfBoundsException e) {
					}
				}
			
			// The upper graph pairs accepted with deactivated files, the lower pairs the two
			// rejected counts, so each area compares two series.
			LineGraphView royaltyGraph = new LineGraphView(this, accepted, 
				   deactivated, null, getString(R.string.label_accepted_files)+
				   " "+selectedYear, labels, 1, 
				   "Deactiv.", "Accepted",
				   new AcceptedClickListener(this, this));

			LineGraphView downloadGraph = new LineGraphView(this, 
				NRrejected, deactRejected, null,
				getString(R.string.label_rejected_files)+
			    " "+selectedYear, labels, 1, 
				getString(R.string.label_can_resubmit), 
				getString(R.string.label_no_resubmit), 
				new RejectedClickListener(this, this));

			royaltyGraph.firstDatasetBackgroundColor = Color.argb(200, 0, 250, 0);
			royaltyGraph.firstDatasetLineColor = Color.rgb(180, 250,100);

			downloadGraph.firstDatasetBackgroundColor = Color.argb(200, 255, 70, 20);
			downloadGraph.firstDatasetLineColor = Color.rgb(230, 255, 60);
			downloadGraph.secondDatasetBackgroundColor = Color.rgb(255, 50, 0);
			downloadGraph.highlightRectX = -10;
			downloadGraph.highlightRectY = -10;
			FrameLayout upperDisplayArea = 
				(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
			upperDisplayArea.removeAllViews();
			upperDisplayArea.addView(royaltyGraph);
			FrameLayout lowerDisplayArea = 
				(FrameLayout)findViewById(R.id.statsDownloadGraph);
			lowerDisplayArea.removeAllViews();
			lowerDisplayArea.addView(downloadGraph);
			setButtonVisibility(0);
			setTitleRes(R.string.stats_menu_uploads);
	}
	
	/**
	 * Draws yearly totals from getCsvDailyCounts as two line graphs, royalties above and counts
	 * below, one point per month.
	 */
	final void showElsYearGraph() 
	{
		String[] labels;
		labels = getResources().getStringArray(
				R.array.year_graph_labels);
		Log.d("els", "year "+selectedYear);
	
		int monthData[][] = db.getCsvDailyCounts(selectedYear);
		float counts[] 
			 = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		float royalties[] 
		   = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		for (int i = 0; i < monthData.length; i++) {
			if (monthData[i] == null) continue;
			// Column 0 holds cents, so dividing by 100 gives dollars: 1234 becomes 12.34; the
			// float divisor keeps the fraction.
			royalties[i] = (float)(monthData[i][0] / 100f);
			counts[i] = monthData[i][1];
		}
	  
	 	LineGraphView royaltyGraph = new LineGraphView(this, 
	 			royalties, null, null, getString(R.string.label_el_royalty)+
	 			  " "+selectedYear, labels, 1, 
	 			  new ElsRoyaltyClickListener(this, this));

	 	LineGraphView downloadGraph = new LineGraphView(this, 
	 			counts, null, null, getString(R.string.label_el_count)+
	 			" "+selectedYear, labels, 1,
	 			new ElsCountClickListener(this, this));

		    FrameLayout upperDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		   	upperDisplayArea.removeAllViews();
		   	upperDisplayArea.addView(royaltyGraph);
		   	FrameLayout lowerDisplayArea = 
		   			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		   	lowerDisplayArea.removeAllViews();
		   	lowerDisplayArea.addView(downloadGraph);
		   	setButtonVisibility(0);
		   	setTitleRes(R.string.stats_menu_els);
	}

	/**
	 * Draws one point per day of the selected month for royalties and counts, using 31 slots so
	 * every month fits.
	 */
	final void showElsMonthGraph() {
		String[] labels;
		labels = getResources().getStringArray(
				  R.array.month_graph_labels);
		
		int monthData[][] = db.getCsvDailyStatsMonth(selectedYear, month);
	
	    float royalties[] = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
		                      0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
		                      0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f };
	    float counts[] = { 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
	                       0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
	                       0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f }; 
		
		// Day 1 lands in slot 0; days missing from a short month stay at zero, as do null rows.
		for (int i = 0; i < monthData.length; i++) {
			if (monthData[i] == null) continue;
			/* NB: monthData uses a 0-based day index */
			royalties[i] 	= (float)(monthData[i][0]/100f);
			counts[i]    	= (float)(monthData[i][1]);		
		}
		
		LineGraphView royaltyGraph = new LineGraphView(this, royalties, 
				null, null, getString(R.string.label_el_royalty)+
			    " "+monthNames[month]+" "+selectedYear, labels, 
			    0,
			    "", "", new DailyRoyaltyClickListener(this, this));
	
		LineGraphView downloadGraph = new LineGraphView(this, counts, 
				null, null, getString(R.string.label_el_count)+
				" "+monthNames[month]+" "+selectedYear, labels, 
				0,
			    "", "", new DailyCountClickListener(this, this));

		    FrameLayout upperDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		    upperDisplayArea.removeAllViews();
		    upperDisplayArea.addView(royaltyGraph);
		    FrameLayout lowerDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsDownloadGraph);
		    lowerDisplayArea.removeAllViews();
		    lowerDisplayArea.addView(downloadGraph);
		    setButtonVisibility(0);
		    setTitleRes(R.string.stats_menu_daily_els);
	}

	/**
	 * Draws royalty and download totals as bar graphs grouped by the table groupBy selects,
	 * limited by the date filter that filterMode selects.
	 */
	public void showSizeGraph()
	{
		graphType = 6;

		// Every map sends a table label to its row position, the slot that label's totals go into.
		if (sizeIndex == null) {
			sizeIndex = new HashMap();
			for (int i = 0; i < imageSizes.length; i++) {
				sizeIndex.put( imageSizes[i][0], i );
			}
			downloadsByYear = new HashMap();
			for (int i = 0; i < videoFormats.length; i++) {
				downloadsByYear.put( videoFormats[i][0], i );
			}
			typeIndex = new HashMap();
			for (int i=0; i < styleRows.length; i++) {
				typeIndex.put( styleRows[i][0], i);
			}
			complexityIndex = new HashMap();
			for (int i=0; i < complexityLevels.length; i++) {
				complexityIndex.put( complexityLevels[i][0], i);
			}
		}
		updateMediaButton();
		updatePeriodButton();
		HashMap index = sizeIndex;
		int arrayIndex = 0;
		switch (groupBy) {
			case 1:
				/* Sizes*/
				index = sizeIndex;
				arrayIndex = 0;
				break;
			case 3:
				/* Videos */
				index = downloadsByYear;
				arrayIndex = 1;
				break;
			case 4:
				/* Styles */
				index = typeIndex;
				arrayIndex = 2;
				break;
			case 6:
			case 2:
				/* Complexity */
				index = complexityIndex;
				arrayIndex = 3;
				break;
		}
			
		/* Filter by sale date, written as YYYY-MM-DD:
		 * mode 1 covers the last year, mode 2 the last month. */
		String filter_clause = "";
		// With year Y, month 3 and day 5, mode 1 gives saledate > 'Y-1-03-05' and mode 2 gives
		// saledate > 'Y-02-05'; in mode 2 with month 1 the bound becomes December of Y-1.
		if (filterMode == 1)
		{
			filter_clause = String.format(
				  " WHERE saledate > '%4d-%02d-%02d' ",
				  selectedYear - 1, month, day);
		}
		else if (filterMode == 2) {
		    filter_clause = String.format(
					 " WHERE saledate > '%4d-%02d-%02d' ",
					 (month == 1) ? selectedYear-1 
			           : selectedYear, (month == 1) ? 12 :
			        	month - 1, day);
		}

		// Each returned row is read as label, download count and royalty, all as text.
		String rows[][] = db.getSalesSizeCountsFor(filter_clause);

		float counts[] = new float[allTables[arrayIndex].length];
		float royalties[] = new float[allTables[arrayIndex].length];
		for (int i = 0; i < allTables[arrayIndex].length; i++) {
			counts[i]    = 0f;
			royalties[i] = 0f; 
		}
		for (int j = 0; j < rows.length; j++) {
			// For "Small (x)" the paren sits at 6 and substring(0, 5) yields "Small", dropping the
			// space before it; a label starting with '(' gives a negative end, throws, is logged
			// and the row is skipped.
			int parenPos = rows[j][0].indexOf('(');
			String sizeKey;
			try {
				/* Keep only the label before the parenthesised part
				 * and the character just ahead of it.
				 */
				if (parenPos < 0) 	{
					sizeKey = rows[j][0];
				}
				else {
					sizeKey = rows[j][0].substring(0, parenPos-1);
				}
			}
			catch (Exception e) {
				Log.e("sizeGraph builder", e.toString());
				continue;
			}
			// Labels not in the chosen map are ignored; rows sharing a label add up into one slot,
			// and a value that fails to parse adds nothing while the other column still counts.
			Object sizeIndex_obj = index.get(sizeKey);
			if (sizeIndex_obj != null) {
				int iSize = (Integer)sizeIndex_obj;
				try {
				    counts[iSize] += Float.parseFloat(rows[j][1]);
				}
				catch (NumberFormatException e) { 
				}
				try {
					royalties[iSize] 
					    += Float.parseFloat(rows[j][2]);
				}
				catch (NumberFormatException e) {
				}
			}
		}
		// The same code list labels both graphs, so bars in the two areas line up by category.
		BarGraphView royaltyGraph = new BarGraphView(this, royalties,
			null, null, getString(R.string.label_royalty_by_image_size), 
			categoryCodes[arrayIndex], 2 );
	
		BarGraphView downloadGraph = new BarGraphView(this, counts, 
		    null, null, getString(R.string.label_downloads_by_image_size), 
		    categoryCodes[arrayIndex], 2 );

		FrameLayout upperDisplayArea = 
		    		(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		 upperDisplayArea.removeAllViews();
		 upperDisplayArea.addView(royaltyGraph);
		 
		 FrameLayout lowerDisplayArea = 
			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		 lowerDisplayArea.removeAllViews();
		 lowerDisplayArea.addView(downloadGraph);
		 
		 setButtonVisibility(0x000A);
		 setTitleRes(R.string.stats_menu_by_size_graph);
	
	}

	/**
	 * Draws royalties and downloads per month of the selected year as line graphs with one dataset
	 * per image size.
	 */
	public void showSizeByYearGraph() 
	{
		String[] labels;
		labels = getResources().getStringArray(
				R.array.year_graph_labels);

		// datasets[0] holds royalties and datasets[1] downloads, each shaped 12 months by 7 sizes,
		// as loadSizeByYearData builds them.
		float datasets[][][] = loadSizeByYearData();
		graphType = 9;
	  
		LineGraphView royaltyGraph = new LineGraphView(this,
			new SizeRoyaltyClickListener(this, this));
		
		royaltyGraph.setDatasets(datasets[0])
			   .setGraphTitle(getString(R.string.label_royalty_by_image_size)
			    +": "+selectedYear)
			   .setXLabels(labels)
			   .setYScaleMode(3);
	
		LineGraphView downloadGraph = new LineGraphView(this, 
			new SizeDownloadClickListener(this, this));

		downloadGraph.setDatasets(datasets[1])
			.setGraphTitle(getString(R.string.label_downloads_by_image_size)
					+": "+selectedYear)
			.setXLabels(labels)
			.setYScaleMode(3);
	
		setButtonVisibility(0x0001);
		setTitleRes(R.string.stats_menu_size_by_year_graph);
		FrameLayout upperDisplayArea = 
			(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		 upperDisplayArea.removeAllViews();
		 upperDisplayArea.addView(royaltyGraph);
		 
		 FrameLayout lowerDisplayArea = 
			(FrameLayout)findViewById(R.id.statsDownloadGraph);
		 lowerDisplayArea.removeAllViews();
		 lowerDisplayArea.addView(downloadGraph);
	}

	/**
	 * Returns a float[2][12][7] of monthly royalties and downloads per image size for the selected
	 * year, read from a cursor and placed by month and size index.
	 */
	private float[][][] loadSizeByYearData() {

		int[] dimensions = { 2, 12, 7 };
		float[][][] result = (float[][][])
		  Array.newInstance(Float.TYPE, dimensions);

		for (int m = 0; m < 12; m++) {
			for (int i = 0; i < 7; i++) {
				result[0][m][i] = 0f;
				result[1][m][i] = 0f;
			}
		}

		// The maps are built here too, so this method works even if showSizeGraph has never run.
		if (sizeIndex == null) {
			sizeIndex = new HashMap();
			for (int i = 0; i < imageSizes.length; i++) {
				sizeIndex.put( imageSizes[i][0], i );
			}
			downloadsByYear = new HashMap();
			for (int i = 0; i < videoFormats.length; i++) {
				downloadsByYear.put( videoFormats[i][0], i );
			}
			typeIndex = new HashMap();
			for (int i=0; i < styleRows.length; i++) {
				typeIndex.put( styleRows[i][0], i);
			}
			complexityIndex = new HashMap();
			for (int i=0; i < complexityLevels.length; i++) {
				complexityIndex.put( complexityLevels[i][0], i);
			}
		}
		
		
		// Columns are read as downloads, royalty, month number as text ("1" to "12") and size
		// label.
		Cursor cur = db.getMonthlySalesByFilter(""+selectedYear, filter);
		if (cur.moveToFirst()) {
			do {
				try {
					int downloads = cur.getInt(0);
					float royalty = cur.getFloat(1);
					// Month "1" becomes slot 0; text that is not a number throws, and the catch
					// below skips that row.
					int month_index = Integer.parseInt( cur.getString(2) ) - 1;
					String sizeKey = cur.getString(3);
					Object sizeIndex_obj = sizeIndex.get(sizeKey);
					if (sizeIndex_obj != null ) {
						int size_index = (Integer)sizeIndex_obj;
						// Values are stored, not added, so a later row with the same month and
						// size replaces the earlier one; unknown sizes are skipped.
						result[0][month_index][size_index] = royalty;
						result[1][month_index][size_index] = downloads;
					}
				}
				catch (NumberFormatException e) {
				}
			} while (cur.moveToNext());
		}
		// Closed after the loop, including when moveToFirst finds no rows, in which case every
		// slot stays zero.
		cur.close();
		return result;

	}

}
