/*
 * Background task that refreshes sales for one image. onPreExecute shows the progress spinner,
 * doInBackground runs runTask, onProgressUpdate shows the page number in the owner's dialog, and
 * onPostExecute hides the spinner and reloads the target's loader. The owner supplies the image id
 * and the dialog state; the target supplies the activity views and the loader. With continuous
 * set, fetchSales keeps scraping pages until one comes back empty.
 */
package uk.co.valretix.android.livestock2;

import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

class SalesTask extends AsyncTask<Void, Integer, Void> {
	private ImageSalesFragment target;
	final ImageSalesFragment owner;

	/**
	 * Only action 0 does any work; any other value finishes without fetching.
	 */
	private int action = 0;
	private boolean continuous = false;
	
	/**
	 * Set to false when the task starts and to true when it finishes on the UI thread.
	 */
	private boolean finished = false;
	
	SalesTask(ImageSalesFragment owner, ImageSalesFragment target, int action) {
		this(owner, target, action, false);
	}

	SalesTask(ImageSalesFragment owner, ImageSalesFragment target, int action, boolean continuous) {
		this.owner= owner;
		this.target= target;
		this.action = action;
		this.continuous = continuous;
	}

	@Override
	protected void onPreExecute() {
		try {
			// Errors are caught and logged, so a detached fragment or a missing view cannot crash
			// the task.
			target.getActivity().findViewById(R.id.salesProgress).setVisibility(View.VISIBLE);
			
		} catch (Exception ex) {
			Log.e("ImageSalesFragment", "onPreExecute SalesTask failed: " + ex.toString());
		}
		finished = false;
	}

	@Override
	protected Void doInBackground(Void... nothing) {
		return(runTask(nothing));
	}

	@Override
	protected void onProgressUpdate(Integer... pageNums) {
		updateProgress(pageNums);
	}

	@Override
	protected void onPostExecute(Void nothing) {
		finishSales(nothing);
	}

	protected void finishSales(Void nothing) {

		finished = true;
		
		try {
			target.getActivity().findViewById(R.id.salesProgress).setVisibility(View.INVISIBLE);
		} catch (Exception ex) {
			Log.e("ImageSalesFragment", "onPostExecute SalesTask failed: " + ex.toString());
		}

		restartLoader();
	}

	private void restartLoader() {
		try {
			target.reloadLoader();
		} catch (Exception ex) {
			Log.w("ImageSalesFragment", "restartLoader() failed on completion of SalesTask: " + ex.toString());
		}
	}

	protected void updateProgress(Integer... pageNums) {
		int pageNum = pageNums[0];
		
		// The dialog message changes only in continuous mode and only while a dialog is showing.
		if (owner.currentDialog != -1 && owner.progressDialog != null && continuous) {
			owner.progressDialog.setMessage(target.getActivity().getString(R.string.dialog_fetching_sales_page) + pageNum);
		}

	}

	/**
	 * Runs the task selected by the action; action 0 fetches the latest sales and saves them to the db.
	 */
	protected Void runTask(Void... nothing) {
		
		switch (action) {
		case 0:
			fetchSales();
			break;
		default:
			break;
		}

		
		return null;
	}

	private void fetchSales() {
		final FragmentActivity activity = owner.getActivity();
		// With no activity the fetch does nothing, but onPostExecute still runs and reloads the
		// loader.
		if (activity == null)
			return;
		final WebScraper scrapah = new WebScraper(activity);
		final LiveStockDatabase db = LiveStockDatabase.getInstance(activity);
		final LiveStockConnection connah = new LiveStockConnection(activity);
		final AccountCursor cursor= db.getUserCredentials();
		
		try {
			connah.login(cursor.getUsername(), cursor.getPassword());
		} catch (Exception e) {
			Log.e("doGetSales connecting", e.toString());
			// The credentials cursor is closed on both the failure path and the success path.
			cursor.close();
			return;
		}
		cursor.close();

		String[] pImgInfo = null;
		try {
			pImgInfo = connah.getPrivateImageInfo(Integer.parseInt(owner.imageId));
		} catch (NumberFormatException e) {
			Log.e("doGetSales getPrivateImageInfo number", e.toString());
			return;
		} catch (Exception e) {
			Log.e("doGetSales getPrivateImageInfo number", e.toString());
			return;
		}
		// Field 11 of the private image info becomes a lookup from size label to rate, built with
		// ";" and ":" as the separators.
		HashMap<String,String> rateRCTable = StringUtils.parseToMap(pImgInfo[11], ";", ":");

		int threshold = db.getCashCreditThreshold();
		
		// The stored latest sale is matched below by id, date and price: index 0 against column 0,
		// index 2 against column 1, and index 1 against column 4.
		String[] lastSale = db.getLatestSaleForImage(owner.imageId);

		String[][] sales;
		int page= 1;

		do {
			sales = null;
			try {
				// The progress update is sent before the page number is incremented, so the dialog
				// shows the page being fetched, while the log below prints the next page number.
				publishProgress(page);
				sales = scrapah.scrapeFileSalesPage(db, owner.imageId, page++, true);
				if (sales != null) {
					Log.d("scrapeSales", "page " + page + ", sales.length = " + sales.length);
				}
			} catch (Exception e) {
				Log.e("doGetSales scrapeFileDLs", e.toString());
			}
				
			if (sales != null) {
				
				// Find the latest stored sale on this page, or stop at the last valid row.
				int i;
				// This scan leaves i on the first row that matches the stored sale, or on the last
				// valid row before a null one. For five rows where row 2 matches, rows 2, 1 and 0
				// are saved in that order, so the oldest is saved first. If nothing matches and no
				// row is null, i ends at sales.length; the first save attempt then throws
				// ArrayIndexOutOfBoundsException, which is caught, and the loop moves on to the
				// row below.
				for (i = 0; i < sales.length; i++) {
					if (sales[i] == null || sales[i][0] == null) {
						i--;
						break;
					}
					
					if (sales[i][0].equals(lastSale[0]) && sales[i][1].equals(lastSale[2]) && sales[i][4].equals(lastSale[1])) // same g & date & rate
						break;
				}
				
				// Save from there back to the top of the page.
				for (; i >= 0; i--) {
					try {
						String size = sales[i][1].trim();
						// A size such as "M (1200x800)" is cut to "M" so it can match the rate
						// lookup; a size that starts with "(" is left as it is.
						int bracket = size.indexOf("(");
						if (bracket > 0) {
							size = size.substring(0, bracket).trim();
						}
						String rate= rateRCTable.get(size);
						int credits = db.getLatestRateForImage(owner.imageId);
						int paid = 0;
						try {
							int rateValue = Integer.parseInt(rate);
							// For a price of "1.5", credits of 50 and a rate of 20, the result is
							// 1.5*10000/50/20 = 15, and the sale is marked paid only if 15 is
							// above the threshold. A missing rate makes parseInt throw, so paid
							// stays 0.
							double relativeRate = Double.parseDouble(sales[i][4]) * 100.0 * 100.0 / credits / rateValue;
							if (credits > 0 && relativeRate > threshold) {
								paid = 1;
							}
						} catch (Exception e) {
							Log.e("ImageSalesFragment", "rrate check exception " + e.toString());
						}
						// The saved record, in order, is: sale id, price, a fixed "Pay-as-you-go"
						// type, size, image id, column 3, rate, "?" and the paid flag.
						db.saveSale(new String[]{sales[i][0], sales[i][4], "Pay-as-you-go", 
								sales[i][1], "" + owner.imageId, sales[i][3], rate, 
								"?", "" + paid});
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.e("scrapeSales", "Index Out Of Bounds on sale " + i + " ... skipping");							
					} catch (SQLiteException e) {
						Log.e("scrapeSales", "Database problem saving sale " + i + " ... skipping");							
					}
				}

			}
			else {
				Log.d("scrapeSales", "sales == null");
			}

		} while (continuous && (sales != null && sales.length > 0 && sales[0] != null && sales[0][0] != null));
	
	}


}
