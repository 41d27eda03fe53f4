/*
 * Activity that charts one file's sales performance in two stacked panels: monthly royalties and
 * sales, hourly totals, totals by size or style, or monthly view rates. onStart reads the file's
 * id and title from the launching Intent and draws the date graph. The options menu then calls one
 * of the four show methods. Each show method loads a PerformanceRow through its matching load
 * method, wraps its two value series in LivestockChartView instances and swaps them into the
 * perfRoyaltyGraph and perfDownloadGraph frames. Every show method reparses imageId, so onStart
 * must have run first, and each one replaces the shared row field.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class LiveStockPerformance extends ActionBarActivity {
	private Context context;

	/**
	 * Shared database instance fetched in onCreate; every load method queries it, so it must be
	 * set before any graph is drawn.
	 */
	LiveStockDatabase database;
	private String imageId;
	/**
	 * Result of the most recent load, overwritten by whichever show method ran last.
	 */
	PerformanceRow row;

	/**
	 * Maps a category name (the first column of a LiveStockStats table) to its row position. All
	 * four maps are built together on the first showSizeGraph call and kept for the life of the
	 * activity; imageSizeIndex being non-null marks that all of them exist.
	 */
	private HashMap imageSizeIndex;
	private HashMap videoFormatIndex;
	private HashMap styleRowIndex;
	private HashMap complexityIndex;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the chart views and string lookups inside the show methods can use the activity
		// as their Context.
		context = this;
		setContentView(R.layout.file_performance_screen);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
		database = LiveStockDatabase.getInstance(context);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * On start, get the title and id, then show the date graph
	 */
	public void onStart() {
		// Runs on every start, not only on creation, so returning to the activity rereads the
		// extras and resets both panels to the date graph whatever was shown before.
		super.onStart();
		Intent i = getIntent();

		String title = i.getStringExtra("imageTitle");
		setTitle(title);
		
		imageId = i.getStringExtra("imageId");
		
		showDateGraph();

	}

	/**
	 * Draws royalties per month in the upper panel and the number of sales per month in the lower
	 * one, from loadMonthlyRoyaltyStats. The titles use the first sale's date up to its first
	 * space, plus the sale count. With no sales the label stays null, and with no space the
	 * substring fails; either way the exception is only logged and both frames keep their previous
	 * views.
	 */
	public void showDateGraph () {
		String[] xlabels = getResources().getStringArray(
				R.array.performance_graph_labels);
		try {

			// A non-numeric imageId throws NumberFormatException here, which the catch below logs.
			row = loadMonthlyRoyaltyStats(Integer.parseInt(imageId));

			LivestockChartView royaltyGraph = new LivestockChartView(
					context,
					row.values[0], 
					null,
					null,
					"    " + context.getString(R.string.label_monthly_royalty_performance) + " "
					+ row.label.substring(0, row.label.indexOf(' ')) + " (" + row.count + 
						" " + context.getString(R.string.label_items) + ")",
					xlabels, 1);

			LivestockChartView downloadGraph = new LivestockChartView(
					context,
					row.values[1], null,
					null,
					"    " + context.getString(R.string.label_monthly_dl_performance) + " "
							+ row.label.substring(0, row.label.indexOf(' ')) + " ("
									+ row.count + " " + context.getString(R.string.label_items) + ")",
							xlabels, 1);

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.perfRoyaltyGraph);
			// Clearing the frame before adding means each switch replaces the previous chart
			// instead of stacking on top of it.
			frameLayout.removeAllViews();
			frameLayout.addView(royaltyGraph);
			frameLayout = (FrameLayout) findViewById(R.id.perfDownloadGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(downloadGraph);
		} catch (Exception e) {
			Log.e("dateGraph", e.toString());
		}

	}

	/**
	 * Show a graph of hourly download and royalty stats
	 */
	public void showTimeGraph () {
		String[] hourLabels = getResources().getStringArray(
				R.array.hour_graph_labels);

		try {
			// Series 0 is drawn as royalties and series 1 as downloads, one value for each hour
			// slot.
			row = loadHourlyStats(Integer.parseInt(imageId));

			LivestockChartView royaltyGraph = new LivestockChartView(
					context,
					row.values[0], 
					null,
					null,
					"    " + context.getString(R.string.label_royalty_by_time_performance),
					hourLabels, 1);

			LivestockChartView downloadGraph = new LivestockChartView(
					context,
					row.values[1], null,
					null, 
					"    " + context.getString(R.string.label_dl_by_time_performance),
					hourLabels, 1);

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.perfRoyaltyGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(royaltyGraph);
			frameLayout = (FrameLayout) findViewById(R.id.perfDownloadGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(downloadGraph);
		} catch (Exception e) {
			Log.e("timeGraph", e.toString());
		}

	}

	/**
	 * Show a graph of downloads and royalties by style or size
	 */
	public void showSizeGraph() {
		try {
			int id = Integer.parseInt(imageId);

			// The file type code picks which LiveStockStats table the sales are grouped by.
			int fileType = database.getFileTypeModifier(imageId);
			int statsTableIndex = 0;

			HashMap dataIndex;

			/*
			 * Build lookup maps from the first column of each stats table
			 */
			if (imageSizeIndex == null) {
				imageSizeIndex = new HashMap();
				for (int i = 0; i < LiveStockStats.imageSizes.length; i++) {
					imageSizeIndex.put(LiveStockStats.imageSizes[i][0], i);
				}
				videoFormatIndex = new HashMap();
				for (int i = 0; i < LiveStockStats.videoFormats.length; i++) {
					videoFormatIndex.put(LiveStockStats.videoFormats[i][0], i);
				}
				styleRowIndex = new HashMap();
				for (int i = 0; i < LiveStockStats.styleRows.length; i++) {
					styleRowIndex.put(LiveStockStats.styleRows[i][0], i);
				}
				complexityIndex = new HashMap();
				for (int i = 0; i < LiveStockStats.complexityLevels.length; i++) {
					complexityIndex.put(LiveStockStats.complexityLevels[i][0],
							i);
				}
			}

			// Default for any type code the switch does not list: group by image size using table
			// 0.
			dataIndex = imageSizeIndex;

			// Pick the lookup map and stats table for the file type
			switch (fileType) {
			case 1:
				dataIndex = imageSizeIndex;
				statsTableIndex = 0;
				break;
			// Types 2 and 6 share the complexity map and table 3.
			case 2:
			case 6:
				dataIndex = complexityIndex;
				statsTableIndex = 3;
				break;

			case 3:
				dataIndex = videoFormatIndex;
				statsTableIndex = 1;
				break;

			case 4:
				dataIndex = styleRowIndex;
				statsTableIndex = 2;
				break;
			}

			// statsTableIndex also indexes LiveStockStats.allTables and categoryCodes, so the map,
			// the table and the axis labels must stay in step.
			row = loadSizeStats(id, statsTableIndex, dataIndex);

			// The series order is the reverse of the other graphs: loadSizeStats puts downloads in
			// values[0] and royalties in values[1].
			LivestockChartView royaltyGraph = new LivestockChartView(
					context,
					row.values[1], 
					null,
					null,
					"    " + context.getString(R.string.label_royalty_by_size_performance) + id,
					LiveStockStats.categoryCodes[statsTableIndex],
					2);

			LivestockChartView downloadGraph = new LivestockChartView(
					context,
					row.values[0], 
					null,
					null,
					"    " + context.getString(R.string.label_dl_by_size_performance) + id,
					LiveStockStats.categoryCodes[statsTableIndex],
					2);

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.perfRoyaltyGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(royaltyGraph);
			frameLayout = (FrameLayout) findViewById(R.id.perfDownloadGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(downloadGraph);
		} catch (NumberFormatException e) {
			Log.e("sizeGraph", e.toString());
		}

	}

	/**
	 * Show a graph of views over the past year
	 */
	public void showViewsGraph() {
		String[] xlabels = getResources().getStringArray(
				R.array.performance_graph_labels);
		try {

			row = loadViewStats(Integer.parseInt(imageId));

			// Passes no main series. The per-day minimum (values[1]) and then the maximum
			// (values[0]) go in as the two extra series, matched with the Min and Max labels.
			LivestockChartView viewsGraph = new LivestockChartView(context,
					null, 
					row.values[1], 
					row.values[0],
					"    " + context.getString(R.string.label_monthly_views_performance) + " "
						+ row.label + " (" + row.count + " " + context.getString(R.string.label_items)
						+ ")", xlabels, 1, "Min","Max");

			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.perfRoyaltyGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(viewsGraph);
			// The second panel shows a note instead of a graph
			TextView errorText = new TextView(context);
			errorText
					.setText("Files with few or irregular downloads will not show meaningful statistics.");
			errorText.setTextColor(Color.YELLOW);

			frameLayout = (FrameLayout) findViewById(R.id.perfDownloadGraph);
			frameLayout.removeAllViews();
			frameLayout.addView(errorText);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("viewsGraph", e.toString());
		}

	}
	
	  /**
	   * Sums royalties into values[0] and counts sales into values[1] over twelve monthly bins
	   * that cover the year up to today in TimeZones.edmontonZone. The cursor is read forward and
	   * the bin index only grows, so rows must arrive in ascending date order; a row older than
	   * the current bin still lands in it.
	   */
	  private PerformanceRow loadMonthlyRoyaltyStats (int fileId) {
		  int index = 0;
		  int yearPeriod = 0;
		  int monthPeriod = 0;
		  int dayPeriod = 0;
	
		  PerformanceRow dataRow = new PerformanceRow(this);
		  dataRow.values = new float[2][12];

		  // Initialise data
		  for (int i = 0; i < 12; i++) {
			  	dataRow.values[0][i] = 0;
			  	dataRow.values[1][i] = 0;
		  }

		  /*
		   * Gets data for a year, including the first day. Group by month
		   */

		  LiveStockApplication.getTimeZones();
		  TimeZone edmontonTimeZone = TimeZones.edmontonZone;
		  Calendar calendar = new GregorianCalendar(edmontonTimeZone);
		  int year = calendar.get(Calendar.YEAR);
		  int month = calendar.get(Calendar.MONTH); // Jan = 0, not 1
		  month++;
		  int day = calendar.get(Calendar.DAY_OF_MONTH);
		  // The query starts on the same calendar day one year ago, formatted as yyyy-MM-dd.
		  String databaseDate = String.format("%4d-%02d-%02d", year - 1, month,
				  day);
	
		  RoyaltySaleCursor cursor = database.getRoyaltiesSince(fileId,
				  databaseDate);
		  yearPeriod = year - 1;

		  // Bin 0 ends on today's day of the month after the start month. Example: today is day 15
		  // of month 3 in year Y, so the start is Y-1 month 3 day 15 and bin 0 runs to Y-1 month 4
		  // day 15. Each later bin ends one month further on, so bin 11 ends today.
		  monthPeriod = month + 1;
		  if (monthPeriod > 12) {
			  monthPeriod = 1;
			  yearPeriod++;
		  }
		  dayPeriod = day;

		  dataRow.count = cursor.getCount();
		  for (int i = 0; i < dataRow.count; i++) {
			  // Only the first ten characters are read, as yyyy-MM-dd; anything after them is
			  // ignored.
			  String date = cursor.getSaleDate();
			  if (i == 0)
				  dataRow.label = date;

			  int newYear = Integer.parseInt(date.substring(0, 4));

			  int newMonth = Integer.parseInt(date.substring(5, 7));
			  int newDay = Integer.parseInt(date.substring(8, 10));

			  // Find the bin that holds this date
			  while (newYear > yearPeriod
					  || newYear == yearPeriod && newMonth > monthPeriod
					  || newYear == yearPeriod && newMonth == monthPeriod
						  && newDay > dayPeriod) {
				  // Advance to next bin
				  index++;
				  // Example: with bin 0 ending Y-1 month 4 day 15, a sale on Y-1 month 5 day 2
				  // advances the index to 1 and stops there, because day 2 is not past day 15.
				  if (index > 11)
					  break;
				  monthPeriod++;
				  if (monthPeriod > 12) {
					  monthPeriod = 1;
					  yearPeriod++;
				  }
			  }
			  // A date past bin 11's end stops the whole scan and leaves later rows unread, since
			  // in date order none of them can fit either.
			  if (index > 11)
				  break;

			  // A non-numeric royalty throws out of this method to showDateGraph's catch.
			  float amount = Float.parseFloat(cursor.getRoyalty());
			  dataRow.values[0][index] += amount;
			  dataRow.values[1][index]++;

			  if (cursor.moveToNext() == false)
				  break;
		  }
		  cursor.close();
		  return dataRow;
	  }

	  /**
	   * Turns a series of cumulative view totals into views per day between consecutive readings.
	   * For each of twelve monthly bins it keeps the highest rate in values[0] and the lowest in
	   * values[1]. Column 0 is read as the total and column 1 as a yyyy-MM-dd date. As in
	   * loadMonthlyRoyaltyStats, the bin index only grows, so rows must come in ascending date
	   * order. Returns null only if the fixed starting date fails to parse.
	   */
	  private PerformanceRow loadViewStats (int fileId) {
		  
		  int index = 0;
		  int yearPeriod = 0;
		  int monthPeriod = 0;
	
		  PerformanceRow dataRow = new PerformanceRow(this);
		  dataRow.values = new float[2][12];

		  // Initialise data
		  for (int i = 0; i < 12; i++) {
			  	dataRow.values[0][i] = 0;
			  	dataRow.values[1][i] = 0;
		  }
		  /*
		   * Gets data for a year, including the first day. Group by month
		   */

		  LiveStockApplication.getTimeZones();
		  TimeZone edmontonTimeZone = TimeZones.edmontonZone;
		  Calendar calendar = new GregorianCalendar(edmontonTimeZone);
		  int year = calendar.get(Calendar.YEAR);
		  int month = calendar.get(Calendar.MONTH); // Jan = 0, not 1
		  month++;
		  int day = calendar.get(Calendar.DAY_OF_MONTH);
		  String databaseDate = String.format("%4d-%02d-%02d", year - 1, month,
				  day);
	
		  	SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
			Date dbDate;
			Cursor cursor = database.getRecentViewsSince(fileId,
			  databaseDate);
	
			yearPeriod = year - 1;
			monthPeriod = month + 1;
			if (monthPeriod > 12) {
			  monthPeriod = 1;
			  yearPeriod++;
			}

			dataRow.count = cursor.getCount();
		  try {
			  // Baseline for the first row's day gap. The first row's rate is never binned,
			  // because its delta is forced to 0.
			  dbDate = formatDate.parse("2000-01-01");
		  } catch (Exception e) {
			  Log.e("LiveStockPerformance", "Parsing constant date: " + e.toString());
			  return null;
		  }
	  
		  // -1 marks that no earlier total has been seen yet.
		  int previousTotal = -1;
		  int views;
		  int delta;
		  float perDay;
		  Date newDate;
		  int days;
		  for (int i = 0; i < dataRow.count; i++) {
			  views = cursor.getInt(0);
			  String date = cursor.getString(1);

			  if (i == 0)
				  dataRow.label = date;

			  try {
				  newDate = formatDate.parse(date);
			  } catch (Exception e) {
				  Log.e("LiveStockPerformance", "Parsing constant date: " + e.toString());
				  cursor.moveToNext();
				  continue;
			  }

			  // Rows not strictly later than the previous reading are skipped, which keeps days
			  // above zero for parsed midnight dates.
			  if (!newDate.after(dbDate)) {
				  cursor.moveToNext();
				  continue;
			  }
			  
			  if (previousTotal < 0) delta = 0;
			  else delta = views - previousTotal;
			  
			  // 86400000 is the number of milliseconds in a day, so days is whole days since the
			  // previous reading, rounded so that a 23- or 25-hour daylight-saving day counts as
			  // one. Example: a total of 100 followed three days later by 130 gives delta 30, days
			  // 3 and perDay 10.
			  days = (int)Math.round((newDate.getTime() - dbDate.getTime()) / 86400000d);
			  perDay = (float)delta / days;
			  
			 Log.d("ViewStats", "date " + date + ", delta " + delta + ", days " + days + ", perday " + perDay);

			  // Only readings with an increase are binned; unchanged or falling totals still
			  // become the new baseline below.
			  if (delta > 0) {
				  int newYear = Integer.parseInt(date.substring(0, 4));
				  int newMonth = Integer.parseInt(date.substring(5, 7));
				  int newDay = Integer.parseInt(date.substring(8, 10));

				  while (true) {
					  if (newYear < yearPeriod) break;
					  if (newYear == yearPeriod && newMonth < monthPeriod) break;
					  // The bin end day is today's day of the month, as in
					  // loadMonthlyRoyaltyStats.
					  if (newYear == yearPeriod && newMonth == monthPeriod && newDay <= day) break;

					  // Advance to next bin
					  index++;
					  if (index > 11) break;
					  
					  monthPeriod++;
					  if (monthPeriod > 12) {
						  monthPeriod = 1;
						  yearPeriod++;
					  }
				  } 
				  if (index > 11) break;

				  // values[0] starts at 0, so any positive rate can raise the maximum.
				  if (perDay > dataRow.values[0][index]) {
					  dataRow.values[0][index] = perDay;
					  Log.d("ViewStats", "New Max: " + perDay);
				  }

				  // 0 stands for "not set yet". Only positive deltas reach here, so perDay is
				  // above 0 and the first rate in a bin always sets the minimum.
				  if (dataRow.values[1][index] == 0 || perDay < dataRow.values[1][index]) {
					  dataRow.values[1][index] = perDay;
					  Log.d("ViewStats", "New Min: " + perDay);
				  }

			  }
			  // The previous date and total move forward only after a row has been handled, so the
			  // next delta and day gap are measured from this reading.
			  if (cursor.moveToNext() == false)  break; 
			  dbDate = newDate;
			  previousTotal = views;
		  }
		  cursor.close();
		  return dataRow;
	  }


	  /**
	   * Copies the per-hour rows from getHourlySales into two 24-slot series: row i fills slot i,
	   * column 0 goes to values[0] and column 1 to values[1]. Cells that are not numbers leave
	   * their slot at 0, and count is always 24 whatever the database returns.
	   */
	  private PerformanceRow loadHourlyStats (int fileId) {
		  int i = 0;
		  PerformanceRow dataRow = new PerformanceRow(this);
		  
		  dataRow.values = new float[2][24];
		  
		  for (i = 0; i < 24; i++) {
			  dataRow.values[0][i] = 0;
			  dataRow.values[1][i] = 0;
		  }
	
		  String[][] array = database.getHourlySales(fileId);
	
		  dataRow.count = 0;
	
		  for (i = 0; i < 24; i++) {
			  dataRow.values[0][i] = 0;
			  dataRow.values[1][i] = 0;
		  }
		  for (i = 0; i < array.length; i++) {
	
			  try {
				  float amount = Float.parseFloat(array[i][0]);
				  dataRow.values[0][i] = amount;
			  } catch (NumberFormatException e) {
			  }
			  try {
				  float amount = Float.parseFloat(array[i][1]);
				  dataRow.values[1][i] = amount;
			  } catch (NumberFormatException e) {
			  }
	
		  }
	
		  dataRow.count = 24;
	
		  return dataRow;
	
	  }
	  

		  /**
		   * Adds the per-category sales figures from getSalesSizeCounts into the slots that
		   * dataIndex gives, in series sized to the chosen LiveStockStats table. Each row's name
		   * is cut before any '(', together with the one character before it, so a name followed
		   * by a space and a parenthesised part reduces to the name alone. Names missing from
		   * dataIndex are skipped and not counted. A null cell's NullPointerException drops only
		   * that row.
		   */
		  private PerformanceRow loadSizeStats (int fileId, int statsTable, HashMap dataIndex) {

		  int i = 0;
 
		  PerformanceRow dataRow = new PerformanceRow(this);
		  dataRow.values = new float[2][LiveStockStats.allTables[statsTable].length];

		  for (i = 0; i < LiveStockStats.allTables.length; i++) {
			  dataRow.values[0][i] = 0;
			  dataRow.values[1][i] = 0;
		  }
	
		  // Gets the downloads and royalties by dimension
	
		  String[][] array = database.getSalesSizeCounts(fileId);
	
		  dataRow.count = 0;
	
		  int index;
		  String key;
		  Object dataIndexTableStart = null;
	
		  for (i = 0; i < LiveStockStats.allTables.length; i++) {
			  dataRow.values[0][i] = 0;
			  dataRow.values[1][i] = 0;
		  }
		  for (i = 0; i < array.length; i++) {
			  try {
				  index = array[i][0].indexOf('(');
	
				  if (index < 0)
					  key = array[i][0];
				  else
					  key = array[i][0].substring(0, index - 1);
	
				  dataIndexTableStart = dataIndex.get(key);
				  if (dataIndexTableStart == null)
					  continue;
	
				  dataRow.count++;
	
				  try {
					  float amount = Float.parseFloat(array[i][1]);
					  // Rows that reduce to the same name add into one slot; column 1 feeds
					  // values[0] and column 2 feeds values[1].
					  dataRow.values[0][(Integer) dataIndexTableStart] += amount;
				  } catch (NumberFormatException e) {
				  }
				  try {
					  float amount = Float.parseFloat(array[i][2]);
					  dataRow.values[1][(Integer) dataIndexTableStart] += amount;
				  } catch (NumberFormatException e) {
				  }
			  }
			  catch (NullPointerException e) {
				  Log.e("loadPerformanceSizeStats", "Skipping i=" + i + ": no data");
				  
			  }
				  
	
		  }
		  		return dataRow;
	  }
	  

	/*** Code for options menus ***/

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Item ids 1 to 4 are the values onOptionsItemSelected switches on, so the two must stay
		// in step.
		menu.add(0, 1, 0, R.string.perf_menu_date).setIcon(
				android.R.drawable.ic_menu_gallery);
		menu.add(0, 2, 0, R.string.perf_menu_size).setIcon(
				android.R.drawable.ic_menu_gallery);
		menu.add(0, 3, 0, R.string.perf_menu_time).setIcon(
				android.R.drawable.ic_menu_gallery);
		menu.add(0, 4, 0, R.string.perf_menu_views).setIcon(
				android.R.drawable.ic_menu_gallery);

		return result;
	}

	/**
	 * Switches graphs, or goes back to the main activity on home
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu commands
		switch (item.getItemId()) {

		case android.R.id.home:
            // press on home up chevron should get back to main activity
			Intent upIntent = new Intent(this,LiveStock.class);
		    // CLEAR_TOP returns to an existing LiveStock instance in the back stack, finishing the
		    // activities above it, rather than stacking a new one.
		    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(upIntent); 
			break;

		case 1:
			showDateGraph();
			break;
		case 2:
			showSizeGraph();
			break;
		case 3:
			showTimeGraph();
			break;
		case 4:
			showViewsGraph();
			break;

		}
		// Reports every item as handled, including ids the switch does not list.
		return true;
	}
	
}
