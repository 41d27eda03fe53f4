/*
 * Background task that logs in with the stored credentials and fetches a lightbox's contents by
 * its id. Before it starts, it shows dialog 0 on the owner. When it finishes, it calls the owner's
 * onRefreshDone.
 */
package uk.co.valretix.android.livestock2;

import android.os.AsyncTask;
import android.util.Log;

class LightboxScrapeTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onPostExecute(Void result) {
		finished = true;
		notifyOwner();
	}
	
	private void notifyOwner() {
		if (owner != null)
			owner.onRefreshDone();
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Do nothing for the time being.
	}

	@Override
	protected Void doInBackground(Void... parameters) {
		LiveStockConnection LSC = new LiveStockConnection(owner);
		LiveStockDatabase db = LiveStockDatabase.getInstance(details);
		AccountCursor account = db.getUserCredentials();
		try {
			// A login failure ends the task early and still closes the credentials cursor; no
			// contents are fetched.
			LSC.login(account.getUsername(), account.getPassword());
		} catch (Exception e) {
			Log.e("Scraping", e.toString());
			account.close();
			return null;
		}
		account.close();
		try {
			// A fetch failure is only logged; onPostExecute still runs and notifies the owner.
			LSC.getLightboxContents(details.lightboxId);
		} catch (LiveStockException e) {
			Log.e("LiveStockLightboxes", e.toString());
		}		
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		owner.showDialog(0);
		finished = false;
	}


	LightboxScrapeTask(LiveStockLightboxDetails details, LiveStockLightboxDetails owner) {
		super();
		this.details = details;
		this.owner = owner;
	}
	
	private boolean finished = false;
	private LiveStockLightboxDetails owner; 
	final LiveStockLightboxDetails details;
}
