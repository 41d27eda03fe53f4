package uk.co.valretix.android.livestock2;

import android.util.Log;

/**
 * A row of the partner-program list: a ScrapeCheck whose remote count is compared with the file's
 * partner-program count instead of its GI count, and which queues the file for
 * scrapePartnerSaleDetails (the queue read by getTitleScrapePending).
 */
public class PartnerSale extends ScrapeCheck {

    public PartnerSale(int imageId, int remoteCount, int categoryId, int typeId, int statusId) {
        super(imageId, remoteCount, categoryId, typeId, statusId);
    }

    @Override
    public boolean markIfNeedsScraping(LiveStockDatabase lsdb) {

        boolean updated = false;

        Log.d("markIfNeedsScraping", "id: " + imageId + " ppdls: " + remoteCount + " db: " + lsdb.getPpCount(imageId));

        //if remote count is higher than the local count
        if (remoteCount > lsdb.getPpCount(imageId)) {

            //mark as needing scraping at the remote count
            lsdb.setTitleScrapePending(imageId, remoteCount);

            updated = true;
        }

        return updated;
    }
}
