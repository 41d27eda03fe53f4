package uk.co.valretix.android.livestock2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

/**
 * ServiceHelper
 *
 * The service's handler. It turns the message codes of a ServiceUpdateThread run into progress
 * and new-sale or new-inspection notifications, and into the broadcasts the screens and widgets
 * listen for.
 */
class ServiceHelper extends Handler {

	private static final String ACTION_PREFIX = "uk.co.valretix.android.livestock2.";
	private static final String BALANCE_DONE = ACTION_PREFIX + "ACTION_LIVESTOCK_BALANCE_DONE";

	final LiveStockService service;
	/** Set by a failed account check or an exception, and cleared when the next run starts. */
	private boolean failed = false;

	ServiceHelper(LiveStockService aService) {
		service = aService;
	}

	@Override
	public void handleMessage(Message msg) {
		Resources res = service.getResources();
		switch (msg.what) {
		case 8:
		case 10:
			// start of a run
			failed = false;
			showProgress(res.getString(R.string.notification_progress_account));
			break;
		case 1:
			showProgress(res.getString(R.string.notification_transient_rc_stats));
			break;
		case 2:
			failed = true;
			if (LiveStockService.verbose) service.showLongToast(res.getString(R.string.error_login_failed));
			break;
		case 3:
			failed = true;
			if (LiveStockService.verbose) service.showLongToast(res.getString(R.string.error_general_prefix) + msg.obj);
			break;
		case 9:
			// obj holds the new accepted ids in column 0 and the rejected ones in column 1, each
			// ended by a 0
			int[][] ids = (int[][]) msg.obj;
			int accepted = 0, rejected = 0;
			while (accepted < ids.length && ids[accepted][0] != 0) accepted++;
			while (rejected < ids.length && ids[rejected][1] != 0) rejected++;
			showAlert(3, res.getString(R.string.title_inspections),
					res.getString(R.string.label_accepted_files) + ": " + accepted + "  " +
					res.getString(R.string.label_rejected_files) + ": " + rejected);
			break;
		case 11:
			showProgress(res.getString(R.string.dialog_fetching_lightbox_contents) + " " + msg.obj);
			break;
		case 12:
			service.sendBroadcast(new Intent(ACTION_PREFIX + "ACTION_LIVESTOCK_LIGHTBOXES_UPDATE"));
			break;
		case 14:
		case 16:
			showProgress(res.getString(R.string.notification_progress_pp, msg.obj));
			break;
		case 15:
			showProgress(res.getString(R.string.notification_progress_gi, msg.obj));
			break;
		case 22:
			showProgress(res.getString(R.string.notification_progress_sub, msg.obj));
			break;
		case 17:
			showNonIsSales(res.getString(R.string.notification_new_gi_sales));
			break;
		case 18:
			showNonIsSales(res.getString(R.string.notification_new_pp_sales));
			break;
		case 21:
			showNonIsSales(res.getString(R.string.notification_new_sub_sales));
			break;
		case 0:
			// end of the run, after an error too
			LiveStockService.notificationManager.cancel(1);
			if (service.scrapeFlag) {
				// the downloads total changed, so there are new sales
				showAlert(2, res.getString(R.string.title_new_sales), latestSaleTitle());
				service.sendBalanceBroadcast();
			}
			Intent balanceIntent = new Intent(BALANCE_DONE);
			balanceIntent.putExtra(BALANCE_DONE + "success", !failed);
			service.sendBroadcast(balanceIntent);
			service.sendBroadcast(new Intent(ACTION_PREFIX + "ACTION_LIVESTOCK_RECENT_SCRAPE_DONE"));
			service.sendBroadcast(new Intent(ACTION_PREFIX + "ACTION_LIVESTOCK_WIDGET_UPDATE"));
			LiveStockService.firstRun = false;
			new ExportDatabaseTask(service).execute(new String[] {});
			LiveStockAlarmReceiver.releaseWakeLock();
			service.stopSelf();
			break;
		}
	}

	private void showNonIsSales(String text) {
		showAlert(4, service.getString(R.string.title_new_sales), text);
		service.sendBroadcast(new Intent(ACTION_PREFIX + "ACTION_LIVESTOCK_NON_IS_DONE"));
	}

	private CharSequence latestSaleTitle() {
		DownloadsCursor cu = LiveStockDatabase.getInstance(service).getRecentDownloads(1);
		CharSequence title = "";
		if (cu != null) {
			if (cu.getCount() > 0) title = Html.fromHtml(cu.getTitle());
			cu.close();
		}
		return title;
	}

	/**
	 * Shows the run's progress in the transient notification (id 1) when the preference allows it.
	 */
	private void showProgress(String message) {
		if (!LiveStockService.transientNotification) return;
		Notification notification = new NotificationCompat.Builder(service).setLocalOnly(true)
				.setPriority(Notification.PRIORITY_MIN)
				.setProgress(0, 0, true)
				.setSmallIcon(R.drawable.sheephead_round_notification)
				.setContentTitle(service.getString(R.string.notification_transient_regular1))
				.setContentText(message)
				.setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, LiveStock.class), 0))
				.build();
		LiveStockService.notificationManager.notify(1, notification);
	}

	/**
	 * Shows a notification that stays until tapped, with the light colour and sound from the
	 * preferences; tapping it opens LiveStock.
	 */
	private void showAlert(int id, String title, CharSequence text) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
				.setSmallIcon(R.drawable.sheephead_round_notification)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setLights(service.getLedColour(), 500, 2000)
				.setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, LiveStock.class), 0));
		// A ringtone URI, empty for silent; the default names the system notification sound
		String ringtone = prefs.getString("prefs_ringtone", "notification_sound");
		if (ringtone.contains(":")) {
			builder.setSound(Uri.parse(ringtone));
		} else if (ringtone.length() > 0) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		LiveStockService.notificationManager.notify(id, builder.build());
	}
}
