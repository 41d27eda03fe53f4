/*
 * Runs background passes that pull sales and download data from the site into LiveStockDatabase,
 * posting a minimum-priority progress notification while each network call runs. scrapeImages
 * lists uploads, logs in with stored credentials, fetches each image's info with retries, saves
 * file types and recent downloads, then runs scrapeDownloadSales over the pay-as-you-go queue,
 * which prices and flags each sale through saveSales. scrapeSaleList does a similar pass over
 * license earnings. Failures come back as returned strings, with null meaning success, rather than
 * as thrown exceptions.
 */
package uk.co.valretix.android.livestock2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SalesScraper {

    static int previousStatus = -1;

    /**
     * Returns null on success, or the exception text when listing, login or an unexpected fetch
     * error stops the pass. When the uploads list comes back null, it returns the login-failure
     * string. With a null userLogin the image loop stops at the newest download already stored;
     * with a login it walks the whole list.
     */
    public static String scrapeImages(Context appContext, NotificationManager notificationManager, String userLogin){

        Resources appResources = appContext.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Both preferences read true when they were never set.
        boolean autoSalesInBackground = prefs.getBoolean("prefs_auto_sales", true);
        boolean showNotifications = prefs.getBoolean("prefs_transient_notification", true);

        // get or recreate the objects we need
        LiveStockDatabase lsdb = LiveStockDatabase.getInstance(appContext);
        LiveStockConnection lsConnection = new LiveStockConnection(appContext);
        WebScraper webScrape = new WebScraper(appContext);

        ScrapeIdList images;
        String[][] processedFileInfos;
        String latestRecentDownloadInfo[];

        try {
            //show notification
            if(showNotifications)
                showNotification(appContext, notificationManager,
                        appResources.getString(R.string.notification_transient_regular1),
                        appResources.getString(R.string.notification_transient_regular2));

            //download image list from net, and parse
            images = webScrape.scrapeUploads(lsdb, userLogin);

            // Cleared once the list arrives; later steps post their own messages under the same
            // notification id.
            cancelNotification(notificationManager);

        } catch (Exception e) {
            Log.e("Scraping", e.toString());

            cancelNotification(notificationManager);

            return e.toString();
        }

        String statusString;
        if(images != null) {

            //image string array
            int processedFileCount = 0;
            // Filled densely from index 0 through processedFileCount; images that are skipped or
            // abandoned take no slot, so trailing slots stay null.
            processedFileInfos = new String[images.count][];

            //log in with the stored credentials
            AccountCursor credPull = lsdb.getUserCredentials();
            // Per-image info comes through lsConnection, so it logs in with the stored credentials
            // first; the cursor is closed on both the failure and the success path.
            try {
                lsConnection.login(credPull.getUsername(), credPull.getPassword());
            } catch (Exception e) {
                Log.e("Scraping", e.toString());

                credPull.close();
                cancelNotification(notificationManager);
                return e.toString();
            }

            credPull.close();
            // Newest stored download, used as the stop marker; only its fields 0, 1 and 4 are
            // compared.
            latestRecentDownloadInfo = lsdb.getLatestSaleInfo();

            if(images != null) {
                // Labelled so an image that runs out of retries can jump straight to the next id.
                imageLoop:
                for (int i = 0; i < images.count; i++) {
                    //get image id
                    int imgId = images.getId(i);

                    // Ids of 0 or below are skipped with no fetch and no database write.
                    if(imgId > 0) {
                        //get stuff
                        int retryCount = 0;
                        boolean doRetry;
                        String[] info = null;
                        // Allows up to three attempts per image on LiveStockException: the first
                        // two failures bump retryCount to 1 and 2 and retry, and the third reaches
                        // 3 and abandons the image. Any other exception ends the whole pass and
                        // returns its text, and the infos gathered so far are not saved.
                        do {
                            doRetry = false;
                            try {
                                if (showNotifications)
                                    showNotification(appContext, notificationManager,
                                            appResources.getString(R.string.notification_transient_regular3) + " " + imgId,
                                            "Examining " + lsdb.getTitleOrDefaultById(imgId));

                                info = lsConnection.getPrivateImageInfo(imgId);

                                cancelNotification(notificationManager);

                            } catch (LiveStockException lsce) {
                                if (++retryCount < 3) {
                                    Log.e("DoScrapeDLs.doDLs()", "LiveStockConnectionException in getPrivateImageInfo " + lsce.toString());
                                    Log.e("DoScrapeDLs.doDLs()", "Retrying");
                                    doRetry = true;
                                } else {
                                    Log.e("DoScrapeDLs.doDLs()", "Error in getPrivateImageInfo " + lsce.toString());
                                    Log.e("DoScrapeDLs.doDLs()", "Bailing on this image after too many retries");
                                    // Skips the file-type save, the stop check and
                                    // setGiScrapePending for this image.
                                    continue imageLoop;
                                }
                            } catch (Exception e) {
                                Log.e("DoScrapeDLs.doDLs()", "Exception getting ImageInfo " + e.toString());
                                cancelNotification(notificationManager);
                                return e.toString();
                            }
                        } while (doRetry);

                        //save file type information
                        if (info != null) {
                            // Collection is stored as 1 only when field 9 is exactly "y".
                            lsdb.saveFileType(
                                    imgId,
                                    FileTypeCursor.parseFileType(info[10]),    //filetype
                                    "y".equals(info[9]) ? 1 : 0,      //collection
                                    FileTypeCursor.licenseToInt(info[12])); //license type
                            processedFileInfos[processedFileCount++] = info;
                        }

                        //without a user login, stop once the latest stored download is reached
                        if (userLogin == null &&
                                (info == null ||
                                (info[0].equals(latestRecentDownloadInfo[0]) &&
                                        info[1].equals(latestRecentDownloadInfo[1]) &&
                                        info[4].equals(latestRecentDownloadInfo[4]))))
                        {
                            // The matching image was already added to processedFileInfos above,
                            // and setGiScrapePending is not called for it.
                            break;
                        }

                        //update queue with this one
                        lsdb.setGiScrapePending(imgId, 0);
                    }
                }
            }

            // Saves from the last collected info back to the first; with three collected, the
            // indexes are 2, 1 and 0. A failing save ends the loop, so the earlier-collected
            // entries stay unsaved.
            while (processedFileCount-- > 0) {
                try {
                    lsdb.saveRecentDownload(processedFileInfos[processedFileCount]);
                } catch (Exception e) {
                    Log.e("DoScrapeDLs.doDLs()", e.toString());
                    break;
                }
            }

            // Passed as false so scrapeDownloadSales does not call webScrape.forceLogin;
            // lsConnection is already logged in above.
            boolean now = false;
            scrapeDownloadSales(appContext, notificationManager, appResources, autoSalesInBackground, lsdb, lsConnection, webScrape, now);

            cancelNotification(notificationManager);
            statusString = null;
        }
        else{
            Log.e("Scraping", "ids == null");
            cancelNotification(notificationManager);
            statusString = appResources.getString(R.string.error_failed_to_log_in_when_scraping);
        }
        return statusString;
    }

    /**
     * Works through the file-scrape queue. For each id whose info comes back, it saves the title
     * (field 3) and collection (field 9) and clears the entry. A failed fetch is only logged, and
     * that entry is not cleared. nm may be null, which turns the notifications off.
     */
    public static void scrapeDownloads(Context appContext, NotificationManager nm, Resources appResources, boolean autoSalesInBackground, LiveStockDatabase lsdb, LiveStockConnection lsConnection, WebScraper webScrape, boolean calledNow){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        Boolean shortScrape = preferences.getBoolean("prefs_transient_notification", true);

        ArrayList<Integer[]> imageScrapeQueue = lsdb.getFileScrapePending();

        //for each image
        for(Integer[] img: imageScrapeQueue) {

            //get image id
            int queueId = img[0];

            //is this a manual scrape?
            if (calledNow && webScrape != null) {
                //if so need to log in first
                webScrape.forceLogin(lsdb);
                // Reset after the first login, so forceLogin runs at most once per call and before
                // the first queued item; a null webScrape skips it.
                calledNow = false;
            }

            //get stuff
            if (nm != null && shortScrape)
                showNotification(appContext, nm,
                        appResources.getString(R.string.notification_transient_regular5) + " " + queueId,
                        "Examining " + lsdb.getTitleOrDefaultById(queueId));

            try {
                String[] info = lsConnection.getPrivateImageInfo(queueId);
                if(info!=null) {
                    lsdb.clearFileScrape(queueId);
                    lsdb.saveTitleWithCollection(queueId, info[3], info[9]);
                }
            } catch (Exception e) {
                Log.e("DoScrapeDLs", e.toString());
            }
            if(nm!=null)
                cancelNotification(nm);
        }
    }

    /**
     * Returns null when auto sales is off or the pass completes, and the exception text when
     * listing, login, a fetch or a save fails. It also returns null, without saving anything, when
     * a fetched image info is null.
     */
    public static String scrapeSaleList(Context appContext, NotificationManager nm) {
        //is auto sales enabled?
        String toastText;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        if(!preferences.getBoolean("prefs_auto_sales", true))
            toastText = null;
        else {

            boolean showNotifications = preferences.getBoolean("prefs_transient_notification", true);
            Resources res = appContext.getResources();

            //get connection etc
            LiveStockConnection lsConnection = new LiveStockConnection(appContext);
            WebScraper webScrape = new WebScraper(appContext);
            LiveStockDatabase lsdb = LiveStockDatabase.getInstance(appContext);

            String[][] licenses;
            //get list
            try {
                if (showNotifications)
                    showNotification(appContext, nm,
                            res.getString(R.string.notification_transient_regular9),
                            res.getString(R.string.notification_transient_regular10));
                // Each row holds the file id at index 0 and three more license fields at indexes 1
                // to 3.
                licenses = webScrape.scrapeLicenseEarnings(lsdb);
                cancelNotification(nm);
            } catch (Exception e) {
                Log.e("doELs 1", e.toString());
                cancelNotification(nm);
                return e.toString();
            }

            //for each entry in the list
            int livestockLicenseCount = 0;
            // Fixed capacity of 20, indexed directly by livestockLicenseCount.
            String[][] livestockLicenseList = new String[20][];
            String[] earliestLivestockLicense;

            //log in with the stored credentials
            AccountCursor credPull = lsdb.getUserCredentials();
            try {
                lsConnection.login(credPull.getUsername(), credPull.getPassword());
            } catch (Exception e) {
                Log.e("doELs 2", e.toString());
                credPull.close();
                return e.toString();
            }

            credPull.close();
            // Newest stored license, used as the stop marker; its index 8 pairs with index 7 of a
            // collected license.
            earliestLivestockLicense = lsdb.getLatestExtendedInfo();

            //error checks
            if (licenses != null) {
                for (int lsListPos = 0; lsListPos < licenses.length; lsListPos++) {
                    //get the file id
                    int fileId;

                    // Null rows or ids get id 0, which the fileId check below skips while the loop
                    // moves on.
                    if (licenses[lsListPos] == null || licenses[lsListPos][0] == null) {
                        fileId = 0;
                    } else {
                        try {
                            fileId = Integer.parseInt(licenses[lsListPos][0]);
                        } catch (NumberFormatException nfe) {
                            //stop at the first entry without a numeric id
                            break;
                        }
                    }

                    if (fileId > 0) {
                        String[] imgInfo;
                        //get info
                        try {
                            if (showNotifications)
                                showNotification(appContext, nm,
                                        res.getString(R.string.notification_transient_bin5) + " " + fileId,
                                        "Examining " + lsdb.getTitleOrDefaultById(fileId));

                            imgInfo = lsConnection.getPrivateImageInfo(fileId);

                            cancelNotification(nm);
                        } catch (Exception e) {
                            // Returns before the save loop, so licenses collected so far are not
                            // stored.
                            Log.e("doELs 3", e.toString());
                            return e.toString();
                        }

                        if (imgInfo == null) {
                            Log.e("doELs 4", "imgInfo is null");
                            return null;
                        }

                        //save file type information
                        lsdb.saveFileType(
                                fileId,
                                FileTypeCursor.parseFileType(imgInfo[10]),    //filetype
                                0,                                          //collection
                                FileTypeCursor.licenseToInt(imgInfo[12]));  //license type

                        // Row layout: license fields 2 and 1, title (image field 3), file id,
                        // image fields 6 and 7, collection (image field 9), then license field 3.
                        String[] license = {
                                licenses[lsListPos][2],
                                licenses[lsListPos][1],
                                imgInfo[3],
                                licenses[lsListPos][0],
                                imgInfo[6],
                                imgInfo[7],
                                imgInfo[9],
                                licenses[lsListPos][3]};

                        livestockLicenseList[livestockLicenseCount++] = license;

                        //stop once the latest stored license is reached
                        if (license[0].equals(earliestLivestockLicense[0]) &&
                                license[1].equals(earliestLivestockLicense[1]) &&
                                license[3].equals(earliestLivestockLicense[3]) &&
                                license[7].equals(earliestLivestockLicense[8])) {
                            break;
                        }
                    }
                }
            }
            //find the first license that is already stored
            int marker = 0;
            while (marker < livestockLicenseCount && !(
                    livestockLicenseList[marker][0].equals(earliestLivestockLicense[0]) &&
                            livestockLicenseList[marker][1].equals(earliestLivestockLicense[1]) &&
                            livestockLicenseList[marker][3].equals(earliestLivestockLicense[3]) &&
                            livestockLicenseList[marker][7].equals(earliestLivestockLicense[8]))
                    ) {
                marker++;
            }
            while(--marker>=0){
                try {
                    // Saves run from the last new entry to the first; the first failing save
                    // returns its text and skips the rest.
                    lsdb.saveExtendedLicense(livestockLicenseList[marker]);
                } catch (Exception e) {
                    Log.e("doELs 5", e.toString());
                    cancelNotification(nm);
                    return e.toString();
                }
            }

            cancelNotification(nm);
            toastText = null;
        }
        return toastText;
    }

    /**
     * For each pay-as-you-go queue entry, fetches the image info and passes its price list (field
     * 11) and collection (field 9) to saveSales. A fetch error, or a null info failing on field
     * 11, is logged and that id is skipped. nm must not be null, since the notification is
     * cancelled on every iteration.
     */
    public static void scrapeDownloadSales(Context appContext, NotificationManager nm, Resources appResources, boolean autoSalesInBackground, LiveStockDatabase lsdb, LiveStockConnection lsConnection, WebScraper webScrape, boolean calledNow){

        ArrayList<Integer[]> gis = lsdb.getGiScrapePending();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        Boolean shortScrape = preferences.getBoolean("prefs_transient_notification", true);

        for(Integer[] gi: gis) {

            //get image id
            int queueId = gi[0];

            //is this a manual scrape?
            if (calledNow) {
                //if so need to log in first
                webScrape.forceLogin(lsdb);
                // Reset so forceLogin runs once per call, before the first queued id.
                calledNow = false;
            }

            //get stuff
            if(shortScrape)
                showNotification(appContext, nm,
                        appResources.getString(R.string.notification_transient_regular5) + " " + queueId,
                        "Examining " + lsdb.getTitleOrDefaultById(queueId));

            try {
                String[] info = lsConnection.getPrivateImageInfo(queueId);

                saveSales(
                    lsdb,
                    webScrape,
                    queueId,
                    info[11],
                    info[9]);
            } catch (Exception e) {
                Log.e("DoScrapeDLs", e.toString());
            }
            cancelNotification(nm);
        }
    }

    /**
     * Calls setGiScrapePending(id, 0) before fetching, then scrapes the file's sales and saves
     * each one with its price and a suspicious flag. A failed sales scrape and a null result are
     * only logged.
     */
    private static void saveSales(LiveStockDatabase lsdb, WebScraper webScrape, int id, String priceListString, String collectionType) {

        lsdb.setGiScrapePending(id, 0);

        //get threshold for pay-as-you-go sale suspiciousness calcs, to be done at save time
        int cutoff = lsdb.getCashCreditThreshold();

        //convert price list string to a hashmap
        HashMap<String, String> priceList = StringUtils.parseToMap(priceListString, ";", ":");

        //if available, parse sale info into a string array
        String[][] sales = null;
        try {
            sales = webScrape.scrapeFileSales(lsdb, "" + id);
        } catch (Exception e) {
            Log.e("DoScrapeDLs doGetSales", e.toString());
        }

        if (sales != null) {

            //count the actual number of elements in the array
            int count;
            // Counts the leading rows up to the first null row or null first field, so rows after
            // a gap are ignored.
            for (count = 0; count < sales.length; count++) {
                if (sales[count] == null || sales[count][0] == null)
                    break;
            }

            //save each sale
            for (int s = count - 1; s >= 0; s--) {
                try {
                    //the sales list sometimes has a bracketed suffix appended to the die
                    //so strip it here
                    String currentSaleDie = sales[s][1].trim();
                    // Strips only when "(" comes after the first character: "Medium (web)" becomes
                    // "Medium", which then matches the price-list key.
                    int bump = currentSaleDie.indexOf("(");
                    if (bump > 0)
                        currentSaleDie = currentSaleDie.substring(0, bump).trim();

                    //check the price list for the price of the die
                    String price = priceList.get(currentSaleDie);
                    if(price==null){
                        //unknown price
                        price="?? ";
                    }

                    //for suspicious sales test, get latest resolution rate for the file
                    int rate = lsdb.getLatestRateForImage(""+id);

                    //scale the sale amount by the resolution rate and the price
                    //then compare with cutoff value
                    boolean suspicious = false;
                    double rratio;
                    try{
                        int die = Integer.parseInt(price);
                        Double tCents = Double.parseDouble(sales[s][4])*100d;
                        Double tPixels = tCents * 100d;
                        // For example, amount 0.25, rate 50 and die price 10 give tCents 25,
                        // tPixels 2500 and rratio 2500 / 50 / 10 = 5, which is suspicious only if
                        // cutoff is below 5. A rate of 0 yields infinity rather than an exception,
                        // and the rate check below stops it from being flagged.
                        rratio = (tPixels / rate) / die;

                        if(rate>0) {
                            if (rratio > cutoff) {
                                suspicious = true;
                            }
                        }
                    }catch(Exception e){
                        Log.e("DoScrapeDLs", "rrate check exception " + e.toString());
                    }

                    //insert into db
                    lsdb.saveSale(new String[]{
                            sales[s][0],
                            sales[s][4],
                            "Pay-as-you-go",
                            sales[s][1],
                            "" + id,
                            sales[s][3],
                            price,
                            collectionType,
                            "" + (suspicious ? 1 : 0)});
                    //clear from the pay-as-you-go scrape queue
                    lsdb.clearGiScrape(id);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    Log.e("scrapeSales", "Index Out Of Bounds on sale " + s + "... skipping");
                }catch(SQLiteException sqle){
                    Log.e("scrapeSales", "Database problem saving sale " + s + " ... skipping");
                }
                //erroring out whole proceedings here means that if one sale is dodgy,
                //the whole image's sale info will be thrown out
            }

        } else Log.d("scrapeSales", "sales == null");
    }

    /**
     * Every message uses notification id 1, so each call replaces the previous one and
     * cancelNotification removes whichever is showing. It is a minimum-priority, local-only
     * notification with an indeterminate progress bar, and tapping it opens LiveStock.
     */
    private static void showNotification(Context appContext, NotificationManager notificationManager, CharSequence title, String message){
        //prepare intent which is triggered if the
        //notification is selected
        Intent intent = new Intent(appContext, LiveStock.class);
        PendingIntent pIntent = PendingIntent.getActivity(appContext,0, intent, 0);

        //build notification
        Notification notification = new NotificationCompat.Builder(appContext).setLocalOnly(true)
                .setPriority(Notification.PRIORITY_MIN)
                .setProgress(0,0,true)
                .setSmallIcon(R.drawable.sheephead_round_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .build();

        notificationManager.notify(1, notification);
    }

    private static void cancelNotification(NotificationManager notificationManager) {
        notificationManager.cancel(1);
    }
}
