/*
 * Builds the app's statistics screens as tables of views created in code. showSizeStats fetches
 * per-name sale counts and royalty sums from the database and merges them into a fixed list of
 * known names, so names with no sales still appear. It then fills two frames, one with royalties
 * and one with counts. showMonthlySummary reads per-month totals for two years and compares the
 * month before `month` with the month before that and with the same month a year earlier. It also
 * asks the database how that month ranks. Both methods need db, selectedYear, month and day set
 * first, and both replace whatever the statsRoyaltyGraph and statsDownloadGraph frames held.
 */
package uk.co.valretix.android.livestock2;

import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.HashMap;

public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener {
	/**
	 * Starts as null and both show methods call it without a check, so it must be assigned before
	 * either runs.
	 */
	LiveStockDatabase db = null;
	/**
	 * Together with month (1 to 12, as the wrap logic below assumes) and day, this is the
	 * reference date for the saledate filter and for the monthly summary.
	 */
	private int selectedYear;
	private int month;
	private int day;
	float[][] cachedRoyalties;
	float[][] cachedMonthData;
	
	/**
	 * Each show method stores its own value here (5 or 15); it holds -1 until one of them runs.
	 */
	int graphType = -1;
	/**
	 * Chooses the saledate cutoff in showSizeStats: 0 adds no WHERE clause, 1 keeps sales after
	 * the same day a year back, 2 keeps sales after the same day a month back; any other value
	 * behaves like 0.
	 */
	int filterMode = 0;

    /**
     * Each row is {name, count, royalty} as strings, starting at "0" and "0.0" so a name with no
     * sales can still be listed with zero values.
     */
    public static final String[][] imageSizes = {
		{"XSmall",	"0",	"0.0"},
		{"Small",	"0",	"0.0"},
		{"Medium",	"0",	"0.0"},
		{"Large",	"0",	"0.0"},
		{"XLarge",	"0",	"0.0"},
		{"XXLarge",	"0",	"0.0"},
		{"XXXLarge","0",	"0.0"},
    };
    public static final String[][] videoFormats = {
    	{"Small Web",	"0",	"0.0"},
    	{"Big Web",		"0",	"0.0"},
        {"NTSC",		"0",	"0.0"},
        {"PAL",			"0",	"0.0"},
        {"DV",			"0",	"0.0"},
        {"HD 720",		"0",	"0.0"},
        {"HD 1080",		"0",	"0.0"}
    };

    public static final String[][] complexityLevels = {
		{"Basic",		"0",	"0.0"},
		{"Moderate",	"0",	"0.0"},
		{"Detailed",	"0",	"0.0"},
		{"Complex",		"0",	"0.0"},
		{"Elaborate",	"0",	"0.0"}
    };
    
    /**
     * Groups the static tables by position; showSizeStats copies index 1 and takes the outer
     * length as the first free slot for unmatched names.
     */
    public static final String[][][] allTables = {
    	LiveStockStats.imageSizes,
    	LiveStockStats.videoFormats,
        LiveStockStats.styleRows,
        LiveStockStats.complexityLevels
	};


    /**
     * These map a row name to its Integer position in a static table; they are built on the first
     * showSizeStats call and kept afterwards.
     */
    private HashMap sizeIndex;
    private HashMap downloadsByYear;
    private HashMap typeIndex;
	private HashMap complexityIndex;
	

	
	public void showSizeStats() {
		graphType = 5;

		// Building the maps once is enough because the static tables are final and their row order
		// never changes.
		if( sizeIndex == null ) {
			sizeIndex = new HashMap();
			for( int i=0; i<imageSizes.length; i++ ) {
				sizeIndex.put( imageSizes[i][0], i );
			}
			downloadsByYear = new HashMap();
			for( int i=0; i<videoFormats.length; i++ ) {
				downloadsByYear.put( videoFormats[i][0], i );
			}
			typeIndex = new HashMap();
			for( int i=0; i<styleRows.length; i++ ) {
				typeIndex.put( styleRows[i][0], i );
			}
			complexityIndex = new HashMap();
			for( int i=0; i<complexityLevels.length; i++ ) {
				complexityIndex.put( complexityLevels[i][0], i );
			}
		}

		// An empty string leaves the query unfiltered, which is filterMode 0.
		String filterString = "";
		if( filterMode == 1 ) {
			// For selectedYear Y, month 3, day 5 this yields " WHERE saledate > 'Y-1-03-05' "; the
			// strict > excludes sales on that day itself.
			filterString = String.format( " WHERE saledate > '%4d-%02d-%02d' ", selectedYear-1, month, day );
		
		} else if( filterMode == 2 ) {
			// The month steps back with a year wrap: month 1 gives m = 12 and y = selectedYear-1;
			// month 7 gives m = 6 in the same year.
			int m = 1 == month ? 12 : month-1;
			int y = 1 == month ? selectedYear-1 : selectedYear;
		
			filterString = String.format( " WHERE saledate > '%4d-%02d-%02d' ", y, m, day );
		}

		// combine the data from the database with the pre-defined table rows
		// so that all possible data types are represented in the data that's
		// shown in the UI
		
		String[][] bySize = db.getSalesSizeCountsFor( filterString );
		// Sized for every static row plus every database row, so even if no database name matches,
		// each can be appended after the static rows without running past the end.
		String[][] sizeTable = new String[bySize.length+allTables[1].length][3];
		
		// start with the records from the pre-defined table
		int ptr = allTables.length; 
		// The row arrays themselves are placed in the first slots; the remaining slots are fresh
		// three-element arrays whose entries are all null.
		for( int i=0; i<allTables[1].length; i++ ) {
			sizeTable[i] = allTables[1][i]; 
		}
		
		// now, for each record actually in the database, find the index in the table that it should go into
		for( int i=0; i<bySize.length; i++ ) {
			// A known name overwrites the static row at its mapped position; an unknown name goes
			// to the next free slot at ptr, which then advances by one.
			Object o = sizeIndex.get( bySize[i][0] );
			if( o != null ) {
				sizeTable[ ((Integer) o).intValue() ][0] = bySize[i][0];
				sizeTable[ ((Integer) o).intValue() ][1] = bySize[i][1];
				sizeTable[ ((Integer) o).intValue() ][2] = bySize[i][2];
			} else {		// if the record isn't found in the index, add it at ptr
				Log.d( "bySize","using ptr" );
				sizeTable[ ptr ][0] = bySize[i][0];
				sizeTable[ ptr ][1] = bySize[i][1];
				sizeTable[ ptr ][2] = bySize[i][2];
				ptr++;
			}
		}
		
		// The first table holds names with their royalties and goes into the statsRoyaltyGraph
		// frame.
		ScrollView scroller = new ScrollView( this );
        TableLayout statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
		TableRow row = new TableRow( this );

		row.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT ) );
		// Opaque light grey header row; the data rows below use a mostly transparent ARGB colour
		// so the background shows through.
		row.setBackgroundColor(0xffcccccc);
		
		TextView header = new TextView( this );
		header.setText(getString(R.string.label_royalties));
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );
		
        statsTable.addView( row );

		if( sizeTable.length > 0 ) {
			for( int i=0; i<sizeTable.length; i++ ) {
				// Unused slots have null names, so the first such row ends the listing and the
				// table shows only filled rows up to that point.
				if( sizeTable[i][0] == null || sizeTable[i][0].length()<1)	// never put in an empty row
					break;

				row = new TableRow( this );
				row.setBackgroundColor( 0x10101010 );

				TextView label = new TextView( this );
				label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
				label.setTextColor( 0xffffffbb);
				label.setPadding( 8, 0, 0, 0 );
				label.setText( sizeTable[i][0] );
				row.addView( label );

				TextView royalties = new TextView( this );
				royalties.setTextColor( 0xffffcc88 );
				royalties.setPadding( 8, 0, 8, 0 );
				// A null royalty becomes "0.0" before parsing; a non-numeric string would still
				// make Float.parseFloat throw NumberFormatException.
				if( null == sizeTable[i][2] )		// don't let any values in the royalties column be empty
					sizeTable[i][2] = "0.0";
				
				// Formats to two decimals with a dollar sign, so "12.5" becomes "$12.50".
				String output = "$"+String.format( "%1.2f", Float.parseFloat(sizeTable[i][2]) );
				
				TextView gravity_right = new TextView( this );
				gravity_right.setTextColor( 0xffffffbb);
				gravity_right.setPadding( 8, 0, 0, 0 );
				gravity_right.setText(output);
				gravity_right.setGravity( Gravity.RIGHT );
				row.addView( gravity_right );
				
				statsTable.addView( row );
				
			}
		}

		scroller.addView( statsTable );
		// Clearing the frame first keeps repeated calls from stacking a new table on top of an old
		// one.
		FrameLayout holderFrame = (FrameLayout) findViewById( R.id.statsRoyaltyGraph );
        holderFrame.removeAllViews();
        holderFrame.addView( scroller );
		
        // The second table walks the same merged rows but shows the count column, and goes into
        // the statsDownloadGraph frame.
        scroller = new ScrollView( this );
        statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
		row = new TableRow( this );

		row.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT ) );
		row.setBackgroundColor(0xffcccccc);
		
		header = new TextView( this );
		header.setText( getString(R.string.label_downloads) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );

		statsTable.addView( row );

		if( sizeTable.length > 0 ) {
			for( int i=0; i<sizeTable.length; i++ ) {
				if( sizeTable[i][0] == null || sizeTable[i][0].length()<1)	// never put in an empty row
					break;

				row = new TableRow( this );
				row.setBackgroundColor( 0x10101010 );

				TextView label = new TextView( this );
				label.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 12 );
				label.setTextColor( 0xffffffbb);
				label.setPadding( 8, 0, 0, 0 );
				label.setText( sizeTable[i][0] );
				row.addView( label );

				TextView royalties = new TextView( this );
				royalties.setTextColor( 0xffffcc88 );
				royalties.setPadding( 8, 0, 8, 0 );
				// The count is shown as the string it arrived as, with no parsing or formatting.
				String this_result = sizeTable[i][1];
				
				TextView gravity_right = new TextView( this );
				gravity_right.setTextColor( 0xffffffbb);
				gravity_right.setPadding( 8, 0, 0, 0 );
				gravity_right.setText( this_result );
				gravity_right.setGravity( Gravity.RIGHT );
				row.addView( gravity_right );
				
				statsTable.addView( row );
			}
		}

		scroller.addView( statsTable );
		holderFrame = (FrameLayout) findViewById( R.id.statsDownloadGraph );
		holderFrame.removeAllViews();
		holderFrame.addView( scroller );
		
		// The size view hides the buttons that the monthly summary shows and sets its own title.
		setButtonVisibility( View.GONE );
		setTitleRes( R.string.stats_menu_by_size );
	}
	
	/**
	 * Lays out a four-column comparison table in the royalty frame and a list of ranks in the
	 * download frame.
	 */
	public void showMonthlySummary() {
		graphType = 15;
		// The month before `month`, wrapping to 12 of the previous year when month is 1.
		int lastMonth = month-1;
		int lastMonthYear = selectedYear;
		if( lastMonth < 1 ) {
			lastMonthYear--;
			lastMonth = 12;
		}
		// Two months back, wrapping by adding 12: month 2 gives 12 of the previous year, month 1
		// gives 11 of the previous year.
		int twoMonthsAgo = month-2;
		int twoMonthsAgoYear = selectedYear;
		if( twoMonthsAgo < 1 ) {
			twoMonthsAgo += 12;
			twoMonthsAgoYear--;
		}
		// Only two years are loaded; the earlier year serves both the same-month-last-year column
		// and a two-months-back month that falls before January.
		float[][] currYearRecord = loadYearRecords( lastMonthYear );
		float[][] priorYearRecord = loadYearRecords( lastMonthYear-1 );
		// As read here, row 0 holds royalties and row 1 downloads, each indexed by month-1.
		float thisMonthDLs = currYearRecord[1][lastMonth-1];
		float thisMonthRoyalty = currYearRecord[0][lastMonth-1];
		// With month 2, lastMonth is January of Y and twoMonthsAgo is December of Y-1, so the
		// prior year's data is used; with month 1 both months fall in Y-1 and the current-year
		// record covers both.
		float lastMonthDLs = twoMonthsAgoYear==lastMonthYear ? currYearRecord[1][twoMonthsAgo-1] : priorYearRecord[1][twoMonthsAgo-1];		// see if two months ago is in current year or last year
		float lastMonthRoyalty = twoMonthsAgoYear==lastMonthYear ? currYearRecord[0][twoMonthsAgo-1] : priorYearRecord[0][twoMonthsAgo-1];
		// These two values come from the same month one year earlier, not from two months back,
		// and fill the fourth column.
		float twoMonthsAgoDLs = priorYearRecord[1][lastMonth-1];
		float twoMonthsAgoRoyalty = priorYearRecord[0][lastMonth-1];

		ScrollView scroller = new ScrollView( this );
        TableLayout statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
		TableRow row = new TableRow( this );
		row.setLayoutParams( new TableRow.LayoutParams( TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT ) );
		row.setBackgroundColor(0xffcccccc);
		// An empty header sits above the row-label column so the three month headers line up with
		// their values.
		TextView header = new TextView( this );
		header.setText( "");
		row.addView( header );
		
		header = new TextView( this );
		// Column order is the reported month, the month before it, then the same month a year
		// earlier, matching the value cells below.
		header.setText( String.format( "%s %4d", shortMonthName(lastMonth), lastMonthYear ) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );

		header = new TextView( this );
		header.setText( String.format( "%s %4d", shortMonthName(twoMonthsAgo), twoMonthsAgoYear ) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );
		
		header = new TextView( this );
		header.setText( String.format( "%s %4d", shortMonthName(lastMonth), lastMonthYear-1 ) );
		header.setTextColor( 0xff000000 );
		header.setPadding( 8, 0, 0, 0 );
		row.addView( header );

		statsTable.addView( row );
		

		// Downloads row: label, then the three download totals in header order.
		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		TextView rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "DLs:" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// The cast truncates the float total toward zero before display.
		rowLabel.setText( ""+((int) thisMonthDLs) );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( ""+((int) lastMonthDLs) );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( ""+((int) twoMonthsAgoDLs) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
		
		// Absolute-change row; its two blank leading cells put the differences under the two
		// comparison columns.
		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		String percentage = "--";
		// A difference is shown only when the base is positive, otherwise "--"; 120 downloads
		// against 100 shows "+20".
		if( lastMonthDLs > 0 )
			percentage = String.format( "%+d", (int) (thisMonthDLs-lastMonthDLs) );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoDLs > 0 )
			percentage = String.format( "%+d", (int) (thisMonthDLs-twoMonthsAgoDLs) );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		// Percentage change against each base: 100 * (120 - 100) / 100 shows "+20.00%", and the >
		// 0 guard prevents division by zero.
		if( lastMonthDLs > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthDLs-lastMonthDLs)/lastMonthDLs );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoDLs > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthDLs-twoMonthsAgoDLs)/twoMonthsAgoDLs );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		// The royalty rows repeat the download pattern in a different text colour.
		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "$$$:" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// Two-decimal currency, so 7.5 becomes "$7.50".
		rowLabel.setText( String.format( "$%1.2f", thisMonthRoyalty ) );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( String.format( "$%1.2f", lastMonthRoyalty ) );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( String.format( "$%1.2f", twoMonthsAgoRoyalty ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( lastMonthRoyalty > 0 )
			percentage = String.format( "$%+1.2f", thisMonthRoyalty-lastMonthRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoRoyalty > 0 )
			percentage = String.format( "$%+1.2f", thisMonthRoyalty-twoMonthsAgoRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		

		row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( "" );
		row.addView( rowLabel );

		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( lastMonthRoyalty > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthRoyalty-lastMonthRoyalty)/lastMonthRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		percentage = "--";
		if( twoMonthsAgoRoyalty > 0 )
			percentage = String.format( "%+1.2f%%", 100.0 * (thisMonthRoyalty-twoMonthsAgoRoyalty)/twoMonthsAgoRoyalty );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( percentage );
		row.addView( rowLabel );
		statsTable.addView( row );
		
		
		scroller.addView( statsTable );
		// The comparison table replaces whatever the royalty frame held.
		FrameLayout holderFrame = (FrameLayout) findViewById( R.id.statsRoyaltyGraph );
        holderFrame.removeAllViews();
        holderFrame.addView( scroller );
		
        
        // The second table lists the reported month's rank among all months and within its own
        // year.
        statsTable = new TableLayout( this );
        statsTable.setLayoutParams( new TableLayout.LayoutParams( TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT ) );
        
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		TextView bigLabel = new TextView( this );
		bigLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		bigLabel.setTextColor( 0xffffffbb );
		bigLabel.setPadding( 8, 0, 0, 0 );
		bigLabel.setGravity( Gravity.LEFT );
		bigLabel.setText( String.format( "%s %d was:", shortMonthName(lastMonth), selectedYear ) );
		row.addView( bigLabel );
		statsTable.addView( row );
        
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// The rank is one more than the number of months the database counts above this total, so
		// three higher months show "#4".
		rowLabel.setText( String.format( "  #%d best month ever for downloads", db.countMonthsAboveDownloads( thisMonthDLs )+1 ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffffbb);
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// Same ranking limited to months of lastMonthYear, which is also the year printed in the
		// text.
		rowLabel.setText( String.format( "  #%d best month of %d for downloads", db.countMonthsAboveDownloadsInYear( thisMonthDLs, lastMonthYear )+1, lastMonthYear ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		// Royalty ranks work the same way as the download ranks, using the month's royalty total.
		rowLabel.setText( String.format( "  #%d best month ever for royalties", db.countMonthsAboveRoyalty( thisMonthRoyalty )+1 ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
        row = new TableRow( this );
		row.setBackgroundColor( 0x10101010 );
		rowLabel = new TextView( this );
		rowLabel.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 14 );
		rowLabel.setTextColor( 0xffffcc88 );
		rowLabel.setPadding( 8, 0, 0, 0 );
		rowLabel.setGravity( Gravity.RIGHT );
		rowLabel.setText( String.format( "  #%d best month of %d for royalties", db.countMonthsAboveRoyaltyInYear( thisMonthRoyalty, lastMonthYear )+1, lastMonthYear ) );
		row.addView( rowLabel );
		statsTable.addView( row );
		
		// A new ScrollView is needed because the earlier one already has a child and a parent;
		// reusing it would make addView throw.
		scroller = new ScrollView( this );
		scroller.addView( statsTable );
		holderFrame = (FrameLayout) findViewById( R.id.statsDownloadGraph );
        holderFrame.removeAllViews();
        holderFrame.addView( scroller );
		
 		// The summary makes the buttons visible that the size view hides, then sets its own title.
 		setButtonVisibility( View.VISIBLE );
		setTitleRes( R.string.stats_menu_monthly_summary );
	}
	

}
