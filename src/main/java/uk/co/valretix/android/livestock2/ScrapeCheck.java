/*
 * Carries one image's remote sale count from a scrape and queues the image for a fresh scrape when
 * that count is higher than the count stored locally.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;

public class ScrapeCheck {

    public int imageId;
    public int remoteCount;
    public int categoryId;
    public int typeId;
    public int statusId;

    public ScrapeCheck(int imageId, int remoteCount, int categoryId, int typeId, int statusId) {
        this.imageId = imageId;
        this.remoteCount = remoteCount;
        this.categoryId = categoryId;
        this.typeId = typeId;
        this.statusId = statusId;
    }

    public boolean markIfNeedsScraping(LiveStockDatabase lsdb) {

        boolean updated = false;

        // getGiCount is queried here for the log and again for the comparison below.
        Log.d("markIfNeedsScraping", "id: " + imageId + " gidls: " + remoteCount + " db: " + lsdb.getGiCount(imageId));

        //if remote count is higher than the local count
        if (remoteCount > lsdb.getGiCount(imageId)) {

            Log.d("markIfNeedsScraping", "marking");

            //mark as needing scraping at the remote count
            lsdb.setPpScrapePending(imageId, remoteCount);

            //report as updated
            updated = true;
        }
        else{
            Log.d("markIfNeedsScraping", "not marking");
        }

        return updated;
    }
}
