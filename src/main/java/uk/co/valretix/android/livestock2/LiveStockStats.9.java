/*
 * Shows a stock-sales statistics screen whose options menu chooses which report or graph fills the
 * layout. onCreateOptionsMenu registers items under numeric ids, and onOptionsItemSelected maps
 * each id to a view method. Those methods read the shared selection fields (selectedYear, month,
 * categoryId), load data into the float arrays and replace the contents of the layout's graph
 * frames. The static tables hold fixed labels and per-row text cells that the views can share.
 */
package uk.co.valretix.android.livestock2;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

public class LiveStockStats extends ActionBarActivity implements AdapterView.OnItemSelectedListener
{
	// indexed by month, 1-based
	public static final int[] DAYS_IN_MONTH = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	public static final int[] COLUMN_ORDER = {0, 2, 3, 4, 1};
	public static final int[] GROUP_INDEX = {0, 0, 1, 2, 3, 0, 4};
	public static final int[][] RATE_TABLE = {{25, 25, 30, 35, 40, 45}, {15, 16, 17, 18, 19, 20}, {22, 22, 24, 26, 28, 30}};
	/**
	 * Each row is a label followed by two text cells that start as zero. The array is final, but
	 * its rows and cells can still be changed, and every instance shares them.
	 */
	public static final String[][] SIZE_STATS = {{"XSmall", "0", "0.0"}, {"Small", "0", "0.0"}, {"Medium", "0", "0.0"},
			{"Large", "0", "0.0"}, {"XLarge", "0", "0.0"}, {"XXLarge", "0", "0.0"}, {"XXXLarge", "0", "0.0"}};
	public static final String[] SIZE_LABELS = {"     XS", "     S", " M", "L", "XL   ", "XXL      ", "XXXL"};
	public static final String[][] VIDEO_SIZE_STATS = {{"Small Web", "0", "0.0"}, {"Big Web", "0", "0.0"}, {"NTSC", "0", "0.0"},
			{"PAL", "0", "0.0"}, {"DV", "0", "0.0"}, {"HD 720", "0", "0.0"}, {"HD 1080", "0", "0.0"}};
	public static final String[] SHORT_LABELS = {"Bas", "Det", "Com", "Elb", "NLWeb", "LWeb", "NLAll", "LAll"};
	public static final String[][] COMPLEXITY_STATS = {{"Basic", "0", "0.0"}, {"Moderate", "0", "0.0"}, {"Detailed", "0", "0.0"},
			{"Complex", "0", "0.0"}, {"Elaborate", "0", "0.0"}};
	/**
	 * Holds references to the other tables rather than copies, so a change made through one name
	 * is seen through the other.
	 */
	public static final String[][][] STATS_TABLES = {LiveStockStats.SIZE_STATS, LiveStockStats.VIDEO_SIZE_STATS,
			LiveStockStats.EXTRA_SIZE_STATS, LiveStockStats.COMPLEXITY_STATS};

	/**
	 * Indexed by the 1-based month (see showMonthGraph), so index 0 is never used as a month name.
	 */
	private String[] monthNames;
	private int selectedYear;
	private int month;

	/**
	 * Row 0 holds royalties and row 1 holds downloads, matching the two graphs showMonthGraph
	 * builds.
	 */
	float[][] monthData;
	/**
	 * showMonthGraph fills this with the same month of the previous year, for both rows, not with
	 * royalties alone.
	 */
	float[][] cachedRoyalties;
	float[][] cachedDownloads;
	float[][] averageData;
	/**
	 * Filled with the calendar month before the selected one.
	 */
	float[][] cachedMonthData;
	
	LiveStockDatabase db = null;

	/**
	 * Stays -1 until a view sets it; showMonthGraph sets 0.
	 */
	int graphType = -1;
	int filterMode = 0;
	int collectionType = 0;
	int categoryId = 0;

	/**
	 * Each id given here is a key that onOptionsItemSelected switches on. All items share order 0,
	 * so they appear in the order they are added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The superclass is called first, and its result is what the method returns.
		boolean supRetVal = super.onCreateOptionsMenu(menu);
		menu.add(0, 12, 0, R.string.stats_menu_reload_all).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 4, 0, R.string.stats_menu_refresh).setIcon(android.R.drawable.ic_menu_rotate);
		menu.add(0, 16, 0, R.string.stats_menu_export).setIcon(android.R.drawable.ic_menu_share);
		menu.add(0, 1, 0, R.string.stats_menu_month).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 2, 0, R.string.stats_menu_year).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 29, 0, R.string.stats_menu_allyears).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 5, 0, R.string.stats_menu_normalised).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 3, 0, R.string.stats_menu_text).setIcon(android.R.drawable.ic_menu_month);
		menu.add(0, 6, 0, R.string.stats_menu_best).setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 9, 0, R.string.stats_menu_best_list);
		menu.add(0, 10, 0, R.string.stats_menu_averages);
		menu.add(0, 13, 0, R.string.stats_menu_uploads);
		menu.add(0, 14, 0, R.string.stats_menu_els);
		menu.add(0, 15, 0, R.string.stats_menu_daily_els);
		menu.add(0, 17, 0, R.string.stats_menu_daily_redeemed_credits);
		menu.add(0, 20, 0, R.string.stats_menu_monthly_redeemed_credits);
		menu.add(0, 18, 0, R.string.stats_menu_redeemed_credits_overview);
		menu.add(0, 7, 0, R.string.stats_menu_by_size);
		menu.add(0, 8, 0, R.string.stats_menu_by_size_graph);
		menu.add(0, 19, 0, R.string.stats_menu_size_by_year_graph);
		menu.add(0, 22, 0, R.string.stats_menu_year_pp).setIcon(android.R.drawable.ic_menu_gallery);
		menu.add(0, 23, 0, R.string.stats_menu_ref_admin);
		menu.add(0, 24, 0, R.string.stats_menu_year_by_age);
		menu.add(0, 25, 0, R.string.stats_menu_monthly_summary);
		menu.add(0, 26, 0, R.string.stats_menu_best_sellers_month);
		menu.add(0, 27, 0, R.string.stats_menu_ppgi);
		menu.add(0, 28, 0, R.string.stats_menu_ppgidaily);
		menu.add(0, 30, 0, R.string.stats_menu_cashmonth);
		menu.add(0, 31, 0, R.string.stats_menu_cashyear);
		menu.add(0, 32, 0, R.string.stats_menu_uniquefilesalesyear);

		return supRetVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every case returns true to mark the item as handled. The default does the same, so
		// unknown ids are never passed on to the superclass.
		switch (item.getItemId())
		{
			case 12:
				loadStats(true);
				return true;
	
			case 1:// month
				showMonthGraph2();
				return true;
			case 200:// month
				showMonthGraph();
				return true;
			case 2:// year
				showYearGraph();
				return true;
			case 29:// allyears
				showAllYearsGraph();
				return true;
			case 3:// text
				showTextStats();
				return true;
			// The date is reset to today before redrawing, so the current view is rebuilt for the
			// new period.
			case 4:
				setToday();
				showCurrentView();
				return true;
			case 5:// norm
				showNormalisedYearGraphs();
				return true;
			case 6:// royalty report
				showRoyaltiesReport();
				return true;
			case 7:// size
				showSizeStats();
				return true;
			case 8:// size graph
				showSizeGraph();
				return true;
			case 9:// best list
				showBestList();
				return true;
			case 10:// averages
				showAverages();
				return true;
			case 13:
				showUploadsGraph();
				return true;
			case 14:
				showElsYearGraph();
				return true;
			case 15:
				showElsMonthGraph();
				return true;
			case 16:
				openExportStats();
				return true;
			case 17:
				showStatsChart(0);
				return true;
			case 18:
				showSummaryTables();
				return true;
			case 19:
				showSizeByYearGraph();
				return true;
			case 20:
				showStatsChart(1);
				return true;
			case 22:
				showYearPeriodGraph();
				return true;
			case 23:
				showReferralsReport();
				return true;
			case 24:
				showDownloadAgeGraph();
				return true;
			case 25:
				showMonthlySummary();
				return true;
			case 26:
				showBestSellers();
				return true;
			case 27:
				showPpgiReport();
				return true;
			case 28:
				showPpgiDailyReport();
				return true;
			case 30:
				showCashMonthGraph();
				return true;
			case 31:
				showCashYearGraph();
				return true;
			case 32:
				showUniqueSalesYearGraph();
				return true;
			// CLEAR_TOP closes the activities above an existing LiveStock instance in the task
			// instead of stacking a new one.
			case android.R.id.home:
				Intent intent = new Intent(this, LiveStock.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				return true;
			default:
				return true;
		}
	}
		
	/**
	 * Draws the royalty and download graphs for the selected month, each with three series: the
	 * selected month, the same month a year earlier, and the month before.
	 */
	private void showMonthGraph()
	{
		int rightMonth = 12; // December, for the month before January

		String[] xl = getResources().getStringArray(R.array.month_graph_labels);
		LineGraphView lg1, lg2;
		graphType = 0;
    	// When categoryId is 0 the all-files data is used. Any other id loads the same three
    	// periods for that category.
    	if (categoryId == 0)
    	{
    		monthData = getMonthData(selectedYear, month);
    		cachedRoyalties = getMonthData(selectedYear-1, month);
			// January has no earlier month in its own year, so the previous year's December is
			// used. For example, month 1 of year Y loads (Y-1, 12), while month 5 loads (Y, 4).
			if (month == 1){
				cachedMonthData = getMonthData(selectedYear-1, 12);
			}
			else {
				cachedMonthData = getMonthData(selectedYear, month-1);
			}
    	}
    	else
    	{
    		monthData = getCategoryMonthData(selectedYear, month, categoryId);
    		cachedRoyalties = getCategoryMonthData(selectedYear-1, month, categoryId);
			if (month == 1)
			{
				cachedMonthData = getCategoryMonthData(selectedYear-1, rightMonth, categoryId);
			}
			else
			{
				cachedMonthData = getCategoryMonthData(selectedYear, month-1, categoryId);
			}
    	}
    	// The royalty graph is set up through chained setters, and the download graph through the
    	// constructor. Both receive their series in the order current, year before, previous
    	// month, and both use x-labels xl and label mode 0.
    	lg1 = new LineGraphView(this, new RoyaltyGraphCallback(this, this));
    	lg1.setSeries(monthData[0], cachedRoyalties[0], cachedMonthData[0])
    			.setGraphTitle(getString(R.string.label_royalties) + ": " + monthNames[month] + " " + selectedYear)
    			.setXLabels(xl).setLabelMode(0);
    	lg2 = new LineGraphView(this, monthData[1], cachedRoyalties[1], cachedMonthData[1], getString(R.string.label_downloads) + ": " + monthNames[month] + " " + selectedYear, xl, 0, new DownloadGraphCallback(this, this));
		// The button set depends on whether a category is selected.
		setButtonVisibility((this.categoryId == 0) ? 32 : 16);
		if (this.categoryId == 0){
			setTitleRes(R.string.stats_menu_month);
		}
		else{
			setTitle("Month Graph for '" + lookupCategoryName() + "'");
		}
    	// Each frame is emptied before adding, so choosing a view again replaces the old graph
    	// instead of stacking a second one.
    	FrameLayout l = (FrameLayout)findViewById(R.id.statsRoyaltyGraph);
    	l.removeAllViews();
		l.addView(lg1);

		FrameLayout m = (FrameLayout)findViewById(R.id.statsDownloadGraph);
		m.removeAllViews();
		m.addView(lg2);
	}

	private void openExportStats()
	{
		Intent intent = new Intent(this, LiveStockExportStats.class);
		startActivity(intent);
	}
		
	/**
	 * Reads the preference as a string and parses it, so a non-numeric stored value makes parseInt
	 * throw NumberFormatException. Every parsed value goes to the default branch, so the position
	 * does not change the call made.
	 */
	private void showToast(String msg, int length)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		switch (Integer.parseInt(prefs.getString("prefs_toast_position", "0"))){
			default:
				{
					a.a.a.a.a.d.a(this, msg, a.a.a.a.a.i.c);
				}
				break;
		}
	}
	
	/**
	 * Passes every message through showToast, so it goes through the same preference lookup.
	 */
	protected void showMessage(String msg)
	{
		showToast(msg, Toast.LENGTH_LONG);
	}
}
