/*
 * Loads the lightbox earnings cursor for a Lightboxes screen off the UI thread, then has that
 * screen rebind its list. onPreExecute clears done, doInBackground runs loadData, and
 * onPostExecute runs finish on the UI thread. loadData reads owner.sortOrder and owner.period and
 * writes the result into owner.cursor, so the owner's fields are shared between threads while the
 * task runs.
 */
package uk.co.valretix.android.livestock2;

import android.os.AsyncTask;

class LightboxLoadTask extends AsyncTask<Void, Void, Void> {
    final Lightboxes owner;
    private boolean done;
    /**
     * Assigned only inside loadData, so it stays null until the background step has run, and
     * notifyOwner does nothing before then.
     */
    private Lightboxes lightboxes;

    LightboxLoadTask(Lightboxes parent) {
        owner = parent;
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    protected void onPreExecute() {
        done = false;
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}.
     *
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     */
    @Override
    protected void onPostExecute(Void result) {
        finish(result);
    }

    /**
     * Loads the lightbox earnings cursor on a background thread.
     *
     * @param params The parameters of the task.
     * @return Always null.
     * @see #onPreExecute()
     * @see #onPostExecute
     */
    @Override
    protected Void doInBackground(Void... params) {
        return loadData(params);
    }

    /**
     * Marks the task done before notifying, so the owner can rebind its list while done already
     * reads true.
     */
    protected void finish(Void result) {
        done = true;
        notifyOwner();
    }

    private void notifyOwner() {
        if (lightboxes != null) {
            lightboxes.bindLightboxList();
        }
    }

    protected Void loadData(Void... params) {
        lightboxes = owner;
        // The repository is obtained with the owner as its context, and the query result replaces
        // whatever cursor the owner held.
        LiveStockDatabase db = LiveStockDatabase.getInstance(lightboxes);
        owner.cursor = db.getLightboxEarnings(
                owner.sortOrder, owner.period);
        return null;
    }
}
