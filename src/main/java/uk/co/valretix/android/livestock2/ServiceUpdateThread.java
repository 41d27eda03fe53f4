package uk.co.valretix.android.livestock2;

import android.os.Message;
import android.util.Log;

import java.net.SocketTimeoutException;

/**
 * ServiceUpdateThread
 *
 * The thread that does the real work of connecting to the site and
 * updating the account.
 */
 class ServiceUpdateThread extends Thread {
	
	final LiveStockService service;
	
	ServiceUpdateThread(LiveStockService aService) {
		service = aService;
	}
	
	/**
	 * Posts progress to the service handler in a fixed order: a start message, then stage
	 * messages, then an error message on failure, and always a final 0 when the run ends, even
	 * after an exception.
	 */
	@Override
	public void run() {
		if (LiveStockService.firstRun) {
			service.handler.sendEmptyMessage(8);
		} else {
			service.handler.sendEmptyMessage(10);
		}
		LiveStockConnection downloader = new LiveStockConnection(service);
		LiveStockDatabase db = LiveStockDatabase.getInstance(service);
		int accountStatus;

		try {
			WebScraper scraper = null;
			String uploadStatusStr = db.getMetadata("uploadstatus");
			// A stored status shorter than 5 characters is treated as missing and replaced by a
			// placeholder of six question marks.
			if (uploadStatusStr == null || uploadStatusStr.length()<5) {
				new MemberUploadStatus("??????");	
			} else {
				new MemberUploadStatus(uploadStatusStr);
			}
			// A result of 0 stops every other stage for this run. A result of 2 also triggers the
			// second stats load.
			accountStatus = downloader.verifyAccount(db);
			if (accountStatus == 0) {
				ErrorLog.logWarning(db,"LSService doService accountStatus "+accountStatus);
				service.handler.sendEmptyMessage(2);
			} else {
				// A changed downloads total means new sales since the last run.
				service.scrapeFlag = (accountStatus == 2);
				if (service.autoStats) {
					service.handler.sendEmptyMessage(1);
					StatsLoader sl = new StatsLoader(service,LiveStockService.transientNotification);
					Log.d("Service","about to load rc stats");
					sl.loadStats(2);
					if (accountStatus == 2) {
						sl.loadStats(1);
					}
				}
				if (service.checkAcceptance) {
					Log.d("Service","about to check acceptance");
					int[][] inspectedIds = downloader.getNewlyInspectedIds(db,service);
					String checkingAcceptance = db.getMetadata("checkingacceptance");
					// The first run with acceptance checking only sets the flag to "y", so the
					// first batch of inspected ids is never reported. Later runs send message 9
					// only when either count in the first row is non-zero. Absent metadata reads
					// as "", so that first run stores the flag.
					if (checkingAcceptance.contentEquals("y")) {
						if (inspectedIds != null) {
							if (inspectedIds[0][0]!=0 || inspectedIds[0][1]!=0) { 
								Message acceptanceMessage = Message.obtain(service.handler,9,inspectedIds);
								service.handler.sendMessage(acceptanceMessage);
							}
						}
					} else {
						db.saveMetadata("checkingacceptance","y");
					}
				}
				// New sales, a forced re-check, or no recent sales stored yet bring in the recently
				// downloaded files, back to scrapeSince when it is set.
				if (service.scrapeFlag || LiveStockService.forceScrape || db.countRows("istock_recentdownloads").equals("0")) {
					SalesScraper.scrapeImages(service.context,LiveStockService.notificationManager,LiveStockService.scrapeSince);
				}
				SalesScraper.scrapeDownloads(service.context,LiveStockService.notificationManager,service.context.getResources(),service.autoDownloads,db,downloader,null,true);
				// now see if Xnet feed has anything... 
				if (service.checkXnet) {
					Log.d("Service Xnet","about to check xnet");
					FeedParser xnetParser = new FeedParser("http://www.istockphoto.com/webservices/feeds/?feedFormat=IStockATOM_0_3&feedName=istockfeed.news.xnetNews&xml=1");
					if (xnetParser != null) {
						db.saveXnetBlogEntries(xnetParser.parseEntries());
					}
				}
				// now update the lightboxes ...
				// only every 12 hours unless explicitly called for
				if (service.autoLightboxes || service.forceLightboxes) {
					long mostRecent = System.currentTimeMillis();
					boolean getLightBox = true;
					try {
						if (!service.forceLightboxes) {	
							// The wait is 12 * 60 * 60 * 1000 = 43,200,000 ms. If the stored time
							// cannot be parsed, getLightBox stays true and the update runs.
							if (((mostRecent - Long.parseLong(service.lastLightboxUpdate))) < (12 * 60 * 60 * 1000) ) getLightBox = false;
						}
					} catch (NumberFormatException nfe) {
						Log.e("Service Lightboxes",nfe.getMessage());
					}
					// if the last update time is unreadable, or if it's more than 12 hours since we checked
					if (getLightBox) {
						downloader.getLightboxes();
						LightboxCursor lightboxCursor = db.getLightboxes();
						if (lightboxCursor != null) {
							int numLbs = lightboxCursor.getCount();
							try {
								// One failing lightbox is logged and skipped, so the rest still
								// load and the update time is still saved.
								while (numLbs > 0 && lightboxCursor.isAfterLast() == false) {
									// get the lightbox name and id and do the update
									int lbId = lightboxCursor.getLightboxId();
									String lbName = lightboxCursor.getName();
									Message lbMessage = Message.obtain(service.handler,11,lbName);
									service.handler.sendMessage(lbMessage);
									try{
										downloader.getLightboxContents(lbId);
									} catch (LiveStockException lse) {
										Log.e("LiveStockService","getLightboxContents failed for id "+lbId+", "+lse.toString());
									}
									lightboxCursor.moveToNext();
								}
								db.saveMetadata("lastLightboxUpdate",""+mostRecent);
							} finally {
								lightboxCursor.close();
								service.handler.sendEmptyMessage(12);
							}	
						}					
					}
				}
				// scrape earnings files
				if (service.autoSales) {
					if (scraper==null) {
						scraper = new WebScraper(service.context);
					}
					SalesScraper.scrapeSaleList(service.context, LiveStockService.notificationManager);
					if (service.gettySales && (service.forceGettyImages || db.hasNewGiSales())) {
						// Each scrape is tried at most three times, and only when a socket timeout
						// occurs. Any other exception escapes to the outer catch and skips every
						// later stage.
						int retries = 3;
						boolean retry;
						do {
							try {
								retry = false;
								scraper.scrapeRoyaltySales(db,service.handler);
							} catch (SocketTimeoutException e) {
								ErrorLog.logWarning(db,"LSService doService scrapeChangedGIFiles-thread: "+e.toString());
								Log.e("Srvc->scrapeChangedGI",e.toString());
								retry = --retries > 0;
							}
						} while (retry);
					}						
					if (service.partnerProgSales && (service.forcePartnerProgram || db.hasNewPpSales())) {
						int retries = 3;
						boolean retry;
						do {
							try {
								retry = false;
								scraper.scrapePartnerProgramSales(db,service.handler);
							} catch (SocketTimeoutException e) {
								ErrorLog.logWarning(db,"LSService doService scrapeChangedPPFiles-thread: "+e.toString());
								Log.e("scrapeChangedPPFiles",e.toString());
								retry = --retries > 0;
							}
						} while (retry);	
					}
					// If Subscriptions, then also update if we've got any changed subscription files
					if (service.forceSubscriptions) {
						int retries = 3;
						boolean retry;
						do {
							try{
								retry = false;
								scraper.scrapeSubscriptionDownloads(db,service.handler);
							} catch (SocketTimeoutException e) {
								ErrorLog.logWarning(db,"LSService doService scrapeChangedSubFiles-thread: "+e.toString());
								retry = --retries > 0;
							}
						} while (retry);							
					}
					if (service.gettySales) {
						// Failures here are logged and swallowed, so later scrapes and the final 0
						// message still happen.
						try {
							boolean giSalesAdded = scraper.scrapeGiSales(db, service.handler);
							if (giSalesAdded) {
								service.handler.sendEmptyMessage(17);
							}
							db.updateGiStats();
						} catch (Exception e) {
							ErrorLog.logWarning(db,"LSService doService scrapeGI&update-thread: "+e.toString());
							Log.e("Srvc->scrapeGISales",e.toString());
							e.printStackTrace();
						}
					}
					if (service.partnerProgSales) { 
						try {
							boolean newPp = scraper.scrapePartnerSaleDetails(db, service.handler);
							if (newPp) {
								service.handler.sendEmptyMessage(18);
							}
							db.updatePpStats();
						} catch (Exception e) {
							ErrorLog.logWarning(db,"LSService doService scrapePP&update-thread: "+e.toString());
							Log.e("Srvc >scrape/update PP",e.toString());
							e.printStackTrace();
						}
					}
					// If Subscriptions and updating, then also update if we've got any changed sub downloads
					if (service.forceSubscriptions) {
						try {
							boolean newSub = scraper.scrapeSubscriptionSales(db,service.handler);
							if (newSub) {
								service.handler.sendEmptyMessage(21);
							}
							db.updateSubStats();
						} catch (Exception e) {
							ErrorLog.logWarning(db,"LSService doService scrapeSub&update-thread: "+e.toString());
							Log.e("Srvc->scrape/updateSub",e.toString());
							e.printStackTrace();
						}
					}
				}
				if (service.autoDownloads) { 
					// The scraper is created lazily and shared with the earnings stage above.
					if (scraper == null) {
						scraper = new WebScraper(service.context);
					}
					SalesScraper.scrapeDownloadSales(service.context,LiveStockService.notificationManager,service.context.getResources(),service.autoDownloads,db,downloader,scraper,true);					
				}
				if (scraper == null) {
					new WebScraper(service.context);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorLog.logWarning(db,"LSService getAccountInfo exception: "+e.toString());
			Log.e("Service","exception "+e.toString()+": sending to handler");
			service.handler.sendMessage(Message.obtain(service.handler,3,e));
		}		
		
		service.handler.sendEmptyMessage(0);
	
	}	
}
