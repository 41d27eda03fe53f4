/*
 * Loads royalty and download figures from LiveStockDatabase into float arrays and shows them as a pair
 * of charts, or a table plus a chart, in the statsRoyaltyGraph and statsDownloadGraph frames. Each
 * show method records a graphType code, reads data for the selectedYear, month and categoryId
 * fields, builds the views, sets the toolbar buttons and title, then clears both frames and adds
 * the new views. The loaders return two-row arrays with royalties in row 0 and downloads in row 1,
 * indexed by day or month minus one, so periods with no row stay zero. The methods read mStockDB,
 * year, selectedYear, month, filter and the name arrays as already set, and they keep their
 * results in the shared array fields.
 */
package uk.co.valretix.android.livestock2;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

// Stats screen: builds the chart and table views and loads the data they show.
public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {
    public static final int [] MONTH_INDEX_STEPS = { 0, 2, 3, 4, 1 };
	public static final String [] sizeLabels = {"     XS","     S"," M","L","XL   ","XXL      ","XXXL"};
	
    /**
     * Treated as the current year: it is the upper bound for the all-years range and decides
     * whether the age table stops at mTodayMonth.
     */
    private int year;
    /**
     * Last month listed in the age table when the selected year is the current one.
     */
    private int mTodayMonth;
    private int selectedYear;
    /**
     * One-based month (1 to 12); the code tests month != 1 and steps to month-1, and indexes
     * monthNames by it directly, so that array needs an entry at index 12.
     */
    private int month;
    /**
     * Date string compared lexically against "yyyy-00-" and used as the earliest start for the
     * download-age query.
     */
    private String filter;
    
    private String [] monthNames;
    /**
     * Also indexed by one-based month, including the previous-month index (month+10)%12+1.
     */
    String [] monthNames2;
    
    /**
     * Selected month's daily data.
     */
    float [][] monthData;
    /**
     * Despite the name, holds both rows for the same month a year earlier.
     */
    float [][] cachedRoyalties;
    /**
     * Selected year's monthly data; dataThree holds the year before and cachedDownloads the year
     * two back, both rows each.
     */
    float [][] averageData;
    float [][] dataThree;
    float [][] cachedDownloads;
    /**
     * Previous month's daily data, wrapping to December of the prior year.
     */
    float [][] cachedMonthData;
    
    LiveStockDatabase mStockDB = null;
    /**
     * Code of the view on screen: 0 month, 1 year, 10 month period, 11 year period, 14 download
     * age, 20 all years, 21 to 23 cash and unique-sales views; -1 until a view is shown.
     */
    int graphType = -1;
    /**
     * Zero means all files; any other value sends the category queries instead of the plain ones.
     */
    int categoryId = 0;
	
	/**
	 * Fills up to 31 day slots, so day 1 lands at index 0 and day 31 at index 30; cents become
	 * currency units, e.g. 1234 becomes 12.34.
	 */
	private float [][] loadPeriodData ( int dataYear, int dataMonth ) {
		float [][] periodData = new float [2][31];
		PeriodCursor dayCursor = mStockDB.getDailyPeriodCursor( dataYear, dataMonth );
		// Reads the current row, then advances; the count bounds the loop and a failed move ends
		// it early, so a cursor with no rows leaves all zeros.
		for ( int i = 0; i < dayCursor.getCount(); i++ ) {
			int day = dayCursor.getDay() - 1;
			float downloads = dayCursor.getDownloads();
			float royalties = dayCursor.getRoyaltyCents() / 100.0f;
			periodData[0][day] = royalties;
			periodData[1][day] = downloads;
			if ( !dayCursor.moveToNext() ) {
				break;
			}
		}
		// Closed here because the cursor never leaves this method.
		dayCursor.close();
		return periodData;
	}
	
	/**
	 * Same pattern as loadPeriodData but per month, giving 12 slots indexed by month minus one.
	 */
	private float [][] loadYearData ( int dataYear ) {
		float [][] yearData = new float [2][12];
		PeriodCursor monthCursor = mStockDB.getMonthlyPeriodCursor( dataYear );
		for ( int i = 0; i < monthCursor.getCount(); i++ ) {
			int monthIndex = monthCursor.getMonth() - 1;
			float downloads = monthCursor.getDownloads();
			float royalties = monthCursor.getRoyaltyCents() / 100.0f;
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	private float [][] loadAltYearData ( int dataYear ) {
		float [][] yearData = new float [2][12];
		PeriodCursor monthCursor = mStockDB.getMonthlyAltPeriodCursor( dataYear );
		for ( int i = 0; i < monthCursor.getCount(); i++ ) {
			int monthIndex = monthCursor.getMonth() - 1;
			float downloads = monthCursor.getAltDownloads();
			float royalties = monthCursor.getAltRoyaltyCents() / 100.0f;
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	/**
	 * Sizes the result from year and firstYear, e.g. firstYear 2010 and year 2014 give 5 slots,
	 * and a 2012 row goes to index 2.
	 */
	private float [][] readAllYearsData ( int firstYear ) {
		float [][] yearData = new float [2][year - firstYear + 1];
		Cursor cursor = mStockDB.getYearlyTotalsCursor();
		for ( int i = 0; i < cursor.getCount(); i++ ) {
			// The yearly totals come back as strings in column order year, downloads, royalties;
			// royalties are not divided by 100 here.
			int dataYear = Integer.parseInt( cursor.getString(0) );
			float downloads = Float.parseFloat( cursor.getString(1) );
			float royalties = Float.parseFloat( cursor.getString(2) );
			yearData[0][dataYear - firstYear] = royalties;
			yearData[1][dataYear - firstYear] = downloads;
			if ( !cursor.moveToNext() ) {
				break;
			}
		}
		cursor.close();
		return yearData;
	}
	
	/**
	 * Totals cursor values are strings, so each is parsed; a non-numeric value would throw
	 * NumberFormatException.
	 */
	private float [][] readYearlyData ( int dataYear ) {
		float [][] yearData = new float [2][12];
		TotalsCursor monthCursor = mStockDB.getMonthlyTotalsCursor( dataYear );
		for ( int i = 0; i < monthCursor.getCount(); i++ ) {
			int monthIndex = Integer.parseInt( monthCursor.getMonth() ) - 1;
			float downloads = Float.parseFloat( monthCursor.getDownloads() );
			float royalties = Float.parseFloat( monthCursor.getRoyalties() );
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	private float [][] readCategoryYearlyData ( int dataYear, int category ) {
		float [][] yearData = new float [2][12];
		TotalsCursor monthCursor = mStockDB.getCategoryMonthlyTotalsCursor( dataYear, category );
		// Also stops at the first row whose month is null, so a totals row with no month is never
		// parsed.
		for ( int i = 0; i < monthCursor.getCount() && monthCursor.getMonth() != null; i++ ) {
			int monthIndex = Integer.parseInt( monthCursor.getMonth() ) - 1;
			float downloads = Float.parseFloat( monthCursor.getDownloads() );
			float royalties = Float.parseFloat( monthCursor.getRoyalties() );
			yearData[0][monthIndex] = royalties;
			yearData[1][monthIndex] = downloads;
			if ( !monthCursor.moveToNext() ) {
				break;
			}
		}
		monthCursor.close();
		return yearData;
	}
	
	// Bit flags: 1 colour, 2 media, 4 collection, 8 period, 16 lightbox active, 32 lightbox inactive
	private final void setButtonVisibility( int flags ) {
		// Each mask is nonzero only when its bit is set; e.g. 32 shows only the inactive lightbox
		// button, 16 only the active one, and 0 hides all six.
		setImageButtonVisibility( R.id.statsColourButton, flags & 1 );
		setImageButtonVisibility( R.id.statsMediaButton, flags & 2 );
		setImageButtonVisibility( R.id.statsCollectionButton, flags & 4 );
		setImageButtonVisibility( R.id.statsPeriodButton, flags & 8 );
		setImageButtonVisibility( R.id.statsLightboxActiveButton, flags & 0x10 );
		setImageButtonVisibility( R.id.statsLightboxInactiveButton, flags & 0x20 );
	}
	
	/**
	 * Any nonzero value shows the button; zero uses GONE, so the hidden button takes no layout
	 * space.
	 */
	private final void setImageButtonVisibility( int buttonId, int shown ) {
		((ImageButton) findViewById( buttonId )).setVisibility( shown == 0 ? View.GONE : View.VISIBLE );
	}
	
	private final void setTitleRes( int titleId ) {
		setTitle( titleId );
	}
	
	// Replaces any existing " - suffix" part of the title
	private final void appendTitleSuffix( String suffix ) {
		String title = getTitle().toString();
		setTitle( ( title.indexOf(" - ") > -1 ? title.substring( 0, title.indexOf(" - ") ) : title ) + " - " + suffix );
	}
	
	/**
	 * Row 1 of the cash data feeds the first chart; the second chart shows row 1 as a share of
	 * rows 0 and 1 combined for each of 31 days.
	 */
	public void showCashMonthGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.month_graph_labels);
		
		graphType = 21;

		float [][] cashData;
		if ( categoryId == 0 ) {
			cashData = mStockDB.getDailyCashData( selectedYear, month );
		} else {
			cashData = mStockDB.getCategoryDailyCashData( selectedYear, month, categoryId );
		}
		float [] revenueData = new float [31];
	       
		// E.g. row 0 at 3.0 and row 1 at 1.0 give 100 * 1 / 4 = 25 percent; values under 0.001
		// give 0, which also keeps a day where both are zero from dividing by zero.
		for ( int i = 0; i < 31; i++ ) {
			// If it's essentially zero, return zero
			revenueData[i] = (float) ( ( cashData[1][i] < 0.001 ) ? 0.0 
					// If not, return the percent
						: 100.0 * cashData[1][i] / ( cashData[0][i] + cashData[1][i] ) );
		}
		
		String cashRoyaltiesTitle = getString(R.string.label_cashroyalties) + ": "+monthNames[month]+" "+selectedYear;
		LivestockChartView mLiveChart1;
		mLiveChart1 = new LivestockChartView( this );
		mLiveChart1.setPrimaryValues( cashData[1] ).setTitle( cashRoyaltiesTitle )
			.setGroupLabels( labelTitles ).setChartType( 0 );	
		
		LivestockChartView mLiveChart2;
		// Built in one call with null second and third series; chart type 0 goes with the month
		// labels, 1 with the year labels.
		mLiveChart2 = new LivestockChartView( this, revenueData, null, null, getString(R.string.label_cashpercent) + ": " + monthNames[month] + " " + selectedYear, labelTitles, 0 );
		
		// All-files views show the inactive lightbox button, category views the active one.
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		
		setTitleRes( R.string.stats_menu_cashmonth );
		
		// Each frame is emptied before adding so the new chart replaces, not stacks on, the
		// previous view.
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart1 );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart2 );
	}
	
	/**
	 * Same percentage scheme as showCashMonthGraph over 12 months, e.g. 2.0 of 8.0 total gives 25
	 * percent.
	 */
	public void showCashYearGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 22;
		
		float [][] yearData;
		
		int i;
		/* If the category id is 0 (no category) revert to the original summed method */
		if ( categoryId == 0 ) {
			yearData = mStockDB.getMonthlyCashData( selectedYear );
		} else {
			yearData = mStockDB.getCategoryMonthlyCashData( selectedYear, categoryId );
		}
		
		float [] revenueData = new float[12];
		
		for ( i = 0; i < 12; i++ ) {
			// If it's essentially zero, return zero
			revenueData[i] = (float) ( ( yearData[1][i] < 0.001 ) ? 0.0 
					// If not, return the percent
						: 100.0 * yearData[1][i] / ( yearData[0][i] + yearData[1][i] ) );
		}
		
		LivestockChartView mLiveChart1;
		mLiveChart1 = new LivestockChartView( this );
		mLiveChart1.setPrimaryValues( yearData[1] ).setTitle( getString(R.string.label_cashroyalties) + ": "+selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 1 );
		
		LivestockChartView mLiveChart2;
		mLiveChart2 = new LivestockChartView( this, revenueData, null, null, getString(R.string.label_cashpercent) + ": " + selectedYear, labelTitles, 1 );
		
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		
		setTitleRes( R.string.stats_menu_cashyear );
		
		FrameLayout mFrame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart1 );
		mFrame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart2 );
	}
	
	/**
	 * Row 0 of the unique-sales data goes to the first chart and row 1 to the second, both against
	 * month labels.
	 */
	public void showUniqueSalesYearGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 23;
		
		float [][] yearData;
		
		/* If the category id is 0 (no category) revert to the original summed method */
		if ( categoryId == 0 ) {
			yearData = mStockDB.getMonthlyUniqueSales( selectedYear );
		} else {
			yearData = mStockDB.getCategoryMonthlyUniqueSales( selectedYear, categoryId );
		}
		
		LivestockChartView mLiveChart1;
		mLiveChart1 = new LivestockChartView( this );
		mLiveChart1.setPrimaryValues( yearData[0] ).setTitle( getString(R.string.label_uniquefilesales) + ": " + selectedYear )
				.setGroupLabels( labelTitles ).setChartType( 1 );
		
		LivestockChartView mLiveChart2;
		mLiveChart2 = new LivestockChartView( this );
		mLiveChart2.setPrimaryValues( yearData[1] ).setTitle( getString(R.string.label_peruniquefilesales)+ ": " + selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 1 );
		
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		
		setTitleRes( R.string.stats_menu_uniquefilesalesyear );
		
		FrameLayout mFrame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart1 );
		mFrame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart2 );
	}
	
	/**
	 * Compares the selected month with the same month last year and the month before, drawing both
	 * extras as added series over the primary values.
	 */
	public void showMonthGraph2() {
		String [] labelTitles = getResources().getStringArray(R.array.month_graph_labels);
		
		graphType = 0;
		
		/* If we're looking at a particular category filter the data too */
		if ( categoryId == 0 ) {
			monthData = readMonthlyData ( selectedYear, month );
			cachedRoyalties = readMonthlyData ( selectedYear-1, month );
			// January has no month 0, so the previous month becomes December of the prior year.
			cachedMonthData = ( month != 1 ) ? 
					readMonthlyData ( selectedYear, month-1 ) 
					: readMonthlyData ( selectedYear-1, 12 );
		} else {
			monthData = readRangeData ( selectedYear, month, categoryId );
			cachedRoyalties = readRangeData ( selectedYear-1, month, categoryId );
			cachedMonthData = ( month != 1 ) ? 
					readRangeData ( selectedYear, month-1, categoryId ) 
					: readRangeData ( selectedYear-1, 12, categoryId );
		}
		
		// Year shown beside the previous-month label, e.g. month 1 of 2014 gives 2013.
		int monthYear = ( ( month != 1 ) ? selectedYear 
				: selectedYear-1 );
		
		GestureChartView mLiveChartOne;
		mLiveChartOne = new GestureChartView( this, new MonthRoyaltyChartListener( this, this ) );
		mLiveChartOne.setPrimaryValues( monthData[0] ).setTitle( getString(R.string.label_royalties) + ": " + monthNames[month] + " " + selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 0 );
		mLiveChartOne.addSeries( cachedRoyalties[0], 1, monthNames2[month] + " " + (selectedYear-1), Color.argb( 180, 80, 220, 80 ) );
		// (month+10)%12+1 maps 1 to 12 and e.g. 5 to 4, naming the previous month with
		// wrap-around.
		mLiveChartOne.addSeries( cachedMonthData[0], 1, monthNames2[ (month+10)%12+1 ] + " " + monthYear, Color.argb( 180, 80, 130, 200 ) );
		
		GestureChartView mLiveChart2;
		mLiveChart2 = new GestureChartView( this, new MonthDownloadChartListener( this, this ) );
		mLiveChart2.setPrimaryValues( monthData[1] ).setTitle( getString(R.string.label_downloads) + ": " + monthNames[month] + " " + selectedYear )
			.setGroupLabels( labelTitles ).setChartType( 0 );
		mLiveChart2.addSeries( cachedRoyalties[1], 1, monthNames2[month] + " " + (selectedYear-1), Color.argb( 180, 80, 220, 80 ) );
		mLiveChart2.addSeries( cachedMonthData[1], 1, monthNames2[ (month+10)%12+1 ] + " " + monthYear, Color.argb( 180, 80, 130, 200 ) );

		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		if ( categoryId == 0 ) {
			setTitleRes( R.string.stats_menu_month );
		} else {
			// Category views build their title from the category name instead of the string
			// resource.
			setTitle("Month Graph for '" + lookupCategoryName() + "'");
		}
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		
		mFrame.removeAllViews();
		 
		mFrame.addView( mLiveChartOne );
		
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		
		mFrame.removeAllViews();
		
		mFrame.addView( mLiveChart2 );
	}
	
	/**
	 * Loads the selected year and the two before it; the constructor takes the current year, then
	 * two years back, then one year back, matching the order of the two labels.
	 */
	public void showYearGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);

		graphType = 1;
		
		/* If the category id is 0 (no category) revert to the original summed method */
		if ( categoryId == 0 ) {
			averageData = readYearlyData ( selectedYear );
			dataThree = readYearlyData ( selectedYear-1 );
			cachedDownloads = readYearlyData ( selectedYear-2 );
		} else {
			averageData = readCategoryYearlyData ( selectedYear, categoryId );
			dataThree = readCategoryYearlyData ( selectedYear-1, categoryId );
			cachedDownloads = readCategoryYearlyData ( selectedYear-2, categoryId );
		}
		
		String cachedThreeLabel = "" + (selectedYear-2);
		String cachedTwoLabel = "" + (selectedYear-1);

		GestureChartView mLiveChartOne;
		mLiveChartOne = new GestureChartView( this, averageData[0], cachedDownloads[0], dataThree[0], getString(R.string.label_royalties) + ": " + selectedYear, labelTitles, 1, cachedThreeLabel, cachedTwoLabel, new YearRoyaltyChartListener( this, this ) );
		
		GestureChartView mLiveChart2;
		mLiveChart2 = new GestureChartView( this, averageData[1], cachedDownloads[1], dataThree[1], getString(R.string.label_downloads) + ": " + selectedYear, labelTitles, 1, cachedThreeLabel, cachedTwoLabel, new YearDownloadChartListener( this, this ) );
		
		setButtonVisibility( ( categoryId == 0 ) ? 32 : 16 );
		if ( categoryId == 0 ) {
			setTitleRes( R.string.stats_menu_year );
		} else {
			setTitle("Year Graph for '" + lookupCategoryName() + "'");
		}
		
		FrameLayout mFrame = (FrameLayout) this.findViewById(R.id.statsRoyaltyGraph);
		
		mFrame.removeAllViews();
		 
		mFrame.addView( mLiveChartOne );
		
		mFrame = (FrameLayout) this.findViewById(R.id.statsDownloadGraph);
		
		mFrame.removeAllViews();
		
		mFrame.addView( mLiveChart2 );
	}
	
	public void showAllYearsGraph() {
		int i;
		// The first stored year anchors the label range and the array index in readAllYearsData.
		int firstYear = mStockDB.getFirstYear();
		// Fall back to a single year when the count is out of range.
		int yearCount = year - firstYear + 1;
		if ( yearCount < 1 ) { yearCount = 1; }
		// More than 30 years also falls back to one label, e.g. firstYear 1980 and year 2014 give
		// 35, so 1.
		if ( yearCount > 30 ) { yearCount = 1; }
		
		String [] labelTitles = new String [ yearCount ];
		
		for ( i = 0; i < yearCount; i++ ) {
			// E.g. 2013 becomes "'13".
			String work = "" + (firstYear+i);
			// Two-digit year label with a leading apostrophe.
			labelTitles[i] = "'"+work.substring( work.length() - 2 );
		}
		
		graphType = 20;
		
		// readAllYearsData sizes its arrays from year and firstYear itself, not from the clamped
		// yearCount.
		float [][] revenueData = readAllYearsData( firstYear );
		String cashRoyaltiesTitle = getString(R.string.label_royalties) + ": All Years";
		String cashPercentagesTitle = getString(R.string.label_downloads) + ": All Years";
		
		GestureChartView mLiveChart1;
		mLiveChart1 = new GestureChartView( this,  
				revenueData[0], null, null, cashRoyaltiesTitle, labelTitles, 5, new AllYearsRoyaltyChartListener( this, this ) );
		GestureChartView mLiveChart2;
		mLiveChart2 = new GestureChartView( this, 
				revenueData[1], null, null,  cashPercentagesTitle, labelTitles, 5, new AllYearsDownloadChartListener( this, this ) );

		// No filter buttons apply to a span across years, so all are hidden.
		setButtonVisibility( 0 );
		setTitleRes( R.string.stats_menu_allyears );
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart1 );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChart2 );
	}
	
	/**
	 * Splits the selected year's monthly downloads into three file-age bands set in preferences,
	 * shows them as a scrolling table in the first frame and as a three-series chart in the
	 * second.
	 */
	public void showDownloadAgeGraph() {
		int i;
		
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 14;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Preferences hold months as strings, defaulting to 6 and 18; a non-numeric value makes
		// parseInt throw.
		String valueNew = prefs.getString("prefs_stats_young_files", "6");
		String valueOld = prefs.getString("prefs_stats_old_files", "18");
		
		int iNew = Integer.parseInt(valueNew);
		int iOld = Integer.parseInt(valueOld);
		int iOid = 30000; // No file will ever reach this age.
		
		// Ages are passed in days at 30 per month, e.g. the defaults give bands 0 to 180, 180 to
		// 540, and 540 upward.
		float [] dlOfNewFiles = loadMonthlyDLStatsByAge( 0, iNew*30, selectedYear );
		float [] dlOfOldFiles = loadMonthlyDLStatsByAge( iNew*30, iOld*30, selectedYear );
		// iOid*10 gives 300000 days as an upper bound no file age reaches, so the last band is
		// open-ended.
		float [] dlOfOidFiles = loadMonthlyDLStatsByAge( iOld*30, iOid*10, selectedYear );
		
		ScrollView mScroll = new ScrollView ( this );
		
		TableLayout graphLegend = new TableLayout ( this );
		TableLayout.LayoutParams params = new TableLayout.LayoutParams ( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT );
		graphLegend.setLayoutParams ( params );

		// Header row: the year, then one column label per age band.
		TableRow curRow = new TableRow ( this );
		TableRow.LayoutParams rparams = new TableRow.LayoutParams ( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT );
		curRow.setLayoutParams ( rparams );
		curRow.setBackgroundColor ( Color.LTGRAY );
		
		TextView rowText;
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 0, 0 );
		rowText.setText ( String.format("%d", selectedYear) );
		curRow.addView ( rowText );
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 6, 0 );
		rowText.setText ( "0-" + iNew + " mo" );
		rowText.setGravity( Gravity.RIGHT );
		curRow.addView ( rowText );
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 6, 0 );
		rowText.setText ( iNew + "-" + iOld + " mo" );
		rowText.setGravity( Gravity.RIGHT );
		curRow.addView ( rowText );
		
		rowText = new TextView ( this );
		rowText.setTextColor ( Color.BLACK );
		rowText.setPadding ( 6, 0, 6, 0 );
		rowText.setText ( iOld + "+ mo" );
		rowText.setGravity( Gravity.RIGHT );
		curRow.addView ( rowText );
		
		graphLegend.addView ( curRow );

		// Rows run newest month first, and for the current year stop at mTodayMonth so future
		// months are not listed.
		int monthEndOfYear = year != selectedYear ? 12 : mTodayMonth;
		for ( i = monthEndOfYear; i > 0; i-- ) {
			
			curRow = new TableRow ( this );
			curRow.setBackgroundColor ( 0x10101010 );
			
			rowText = new TextView ( this );
			rowText.setTextSize ( TypedValue.COMPLEX_UNIT_DIP, 12 );
			rowText.setTextColor ( 0xffffffbb );
			rowText.setPadding ( 6, 0, 0, 0 );
			rowText.setText( shortMonthName(i) );
			curRow.addView ( rowText );
			
			rowText = new TextView ( this );
			rowText.setTextColor ( 0xffffcc88 );
			rowText.setPadding ( 6, 0, 6, 0 );
			// Arrays are indexed by month minus one, so row i reads slot i-1.
			rowText.setText( "" + (int) dlOfNewFiles[i-1] );
			rowText.setGravity( Gravity.RIGHT );
			curRow.addView ( rowText );
			
			rowText = new TextView ( this );
			rowText.setTextColor ( 0xffffcc88 );
			rowText.setPadding ( 6, 0, 6, 0 );
			rowText.setText( "" + (int) dlOfOldFiles[i-1] );
			rowText.setGravity( Gravity.RIGHT );
			curRow.addView ( rowText );

			rowText = new TextView ( this );
			rowText.setTextColor ( 0xffffcc88 );
			rowText.setPadding ( 6, 0, 6, 0 );
			rowText.setText( "" + (int) dlOfOidFiles[i-1] );
			rowText.setGravity( Gravity.RIGHT );
			curRow.addView ( rowText );
			
			graphLegend.addView ( curRow );

		}
		
		mScroll.addView ( graphLegend );
		
		GestureChartView mLiveChartTwo;
		// The chart is built with the application context rather than this activity.
		mLiveChartTwo = new GestureChartView( getApplicationContext(), dlOfNewFiles, dlOfOldFiles, dlOfOidFiles, getString(R.string.label_downloads) + ": " + selectedYear, labelTitles, 4, new AgeDownloadChartListener( this, this ) );
		
		setButtonVisibility( 0 );
		
		setTitleRes( R.string.stats_menu_year );
		
		FrameLayout mFrame = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mScroll );
		mFrame = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChartTwo );
	}
	
	/**
	 * Returns 12 monthly download counts for files aged from iAgeMin to iAgeMax days, using the
	 * database's map keyed by "yyyy-MM".
	 */
	private float []loadMonthlyDLStatsByAge ( int iAgeMin, int iAgeMax, int year ) {
		float [] dlStatsYear = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
		
		// "yyyy-00-" and "yyyy-13-" sort before and after every date string of that year, e.g.
		// "2014-00-" < "2014-01-05" < "2014-13-", so the pair bounds the whole year.
		String start = String.format( "%4d-00-", year );

		Log.d("Stats loadMonthlyDLStatsByAge", "installDate:" + filter + ", start:" + start );

		// Start no earlier than the install date.
		if ( filter.compareTo(start) > 0 ) {
			start = filter;
		}
		
		// The database call yields a raw map, hence the unchecked suppression.
		@SuppressWarnings("unchecked")
		HashMap<String, Integer> tmp = mStockDB.getDownloadsByAge( iAgeMin, iAgeMax, start, String.format( "%4d-13-", year ) );
		
		int i;
		
		for ( i = 0; i < 12; i++ ) {
			try {
				// A month absent from the map gives null, and unboxing it into the float array
				// throws NullPointerException, which the catch turns into 0.
				dlStatsYear[i] = tmp.get( String.format( "%04d-%02d", year, i+1 ) );
			} catch ( java.lang.NullPointerException e ) {
				dlStatsYear[i] = 0;
			}
		}
		
		return dlStatsYear;
	}
	
	/**
	 * Period version of the month view: same three months as showMonthGraph2 but from the daily
	 * period cursor, with no category filter, so all buttons are hidden.
	 */
	public void showMonthPeriodGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.month_graph_labels);
		
		graphType = 10;
		
		/*
		 * Load this month, the same month last year and the previous month
		 */
		monthData = loadPeriodData ( selectedYear, month );
		cachedRoyalties = loadPeriodData ( selectedYear-1, month );
		// January again wraps to December of the previous year.
		cachedMonthData = ( month != 1 ) ? 
				loadPeriodData ( selectedYear, month-1 ) 
				: loadPeriodData ( selectedYear-1, 12 );

		GestureChartView mLiveChartOne;
		mLiveChartOne = new GestureChartView( this, new MonthPeriodRoyaltyChartListener( this, this ) );
		// setValues takes the current, last-year and previous-month series in that order.
		mLiveChartOne.setValues( monthData[0], cachedRoyalties[0], cachedMonthData[0] )
				.setTitle( getString(R.string.label_pp_royalties) + ": " + monthNames[month] + " " + selectedYear )
				.setGroupLabels( labelTitles ).setChartType( 0 );

		GestureChartView mLiveChartTwo;
		mLiveChartTwo = new GestureChartView( this, monthData[1], cachedRoyalties[1], cachedMonthData[1], getString(R.string.label_pp_downloads) + ": " + monthNames[month] + " " + selectedYear, labelTitles, 0, new MonthPeriodDownloadChartListener( this, this ) );
		
		setButtonVisibility( 0 );
		
		setTitleRes( R.string.stats_menu_month_pp );
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChartOne );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChartTwo );
	}
	
	/**
	 * Period version of the year view: loads the selected year and the two before it, passed
	 * current, two back, one back, with all filter buttons hidden.
	 */
	public void showYearPeriodGraph() {
		String [] labelTitles = getResources().getStringArray(R.array.year_graph_labels);
		
		graphType = 11;
		
		averageData = loadYearData ( selectedYear );
		dataThree = loadYearData ( selectedYear-1 );
		cachedDownloads = loadYearData ( selectedYear-2 );
		
		GestureChartView mLiveChartOne;
		mLiveChartOne = new GestureChartView( this, averageData[0], cachedDownloads[0], dataThree[0], getString(R.string.label_pp_royalties) + ": " + selectedYear, labelTitles, 1, new YearPeriodRoyaltyChartListener( this, this ) );
		
		GestureChartView mLiveChartTwo;
		mLiveChartTwo = new GestureChartView( this, averageData[1], cachedDownloads[1], dataThree[1], getString(R.string.label_pp_downloads) + ": " + selectedYear, labelTitles, 1, new YearPeriodDownloadChartListener( this, this ) );
		
		setButtonVisibility( 0 );
		
		setTitleRes( R.string.stats_menu_year_pp );
		
		FrameLayout mFrame =(FrameLayout)findViewById(R.id.statsRoyaltyGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChartOne );
		mFrame =(FrameLayout)findViewById(R.id.statsDownloadGraph);
		mFrame.removeAllViews();
		mFrame.addView( mLiveChartTwo );
	}
}
