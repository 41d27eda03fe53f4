/*
 * A background service that handles each start command. It reloads stored figures and preferences,
 * reschedules its own alarm, and may launch a ServiceUpdateThread. onStartCommand first cancels the
 * pending alarm and copies the start intent's extras and the preference values into fields. Unless
 * the update frequency is 0, it then sets a new alarm that many minutes ahead. startScrape checks
 * background data, network, Wi-Fi and prime-only conditions; if any check fails, it releases the
 * LiveStockAlarmReceiver wake lock and stops the service. Several option fields are static, so all
 * instances in the process share them and they keep their values after the service stops.
 */
package uk.co.valretix.android.livestock2;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class LiveStockService extends Service
{		
	Context context;
	
	private static final String ACTION_RUN_NOW = "uk.co.valretix.android.livestock2.run_now";
	private static final String ACTION_VERBOSE = "uk.co.valretix.android.livestock2.verbose";
	private static final String ACTION_PRIME_ONLY = "prime_only";
	private static final String ACTION_BACKGROUND = "uk.co.valretix.android.livestock2.background";
	private static final String ACTION_FORCESCRAPE = "force_scrape";
	private static final String ACTION_FORCE_24H_SCRAPE = "force_24h_scrape";
	/**
	 * Set from the extras of the latest start command; each keeps that value until the next
	 * command overwrites it.
	 */
	static boolean forceScrape = false;
	static boolean forceAll = false;
	boolean forceLightboxes = false;
	boolean forcePartnerProgram = false;
	boolean forceGettyImages = false;
	boolean forceSubscriptions = false;
	private boolean force24hScrape = false;
		
	static NotificationManager notificationManager;
	
    /**
     * Filled from LiveStockDatabase in onStartCommand, or "??" when reading fails.
     */
    static String latestTimestamp;
    static String pendingUploads;
    String lastLightboxUpdate;
    
	private AlarmManager alarmManager;
    private ConnectivityManager connectivityManager;
    /**
     * Created once in onCreate, so the cancel and set calls in onStartCommand act on the same
     * PendingIntent.
     */
    private PendingIntent alarmIntent;
    
    /**
     * Holds the "scrape_since" extra; it is null when the extra is absent.
     */
    static String scrapeSince = null;
    
    private boolean primeOnly = false;
    
	static boolean verbose = false;
	static boolean transientNotification = true;
	/** True until the first update run of the process has finished. */
	static boolean firstRun = true;
	private boolean fromBackground = false;
	private boolean backgroundDataSetting = true;
	private boolean wifiOnly = false;
	
	boolean autoStats = true;
	boolean checkAcceptance = false;
    /** Set by the update run when the downloads total has changed, i.e. there are new sales. */
    boolean scrapeFlag = false;
    boolean checkXnet = false;
    boolean autoLightboxes = false;
    boolean autoDownloads = true;
    boolean partnerProgSales = true;
    boolean gettySales = true;
    private boolean needToScrapeSales = false;

    boolean autoSales = true;

    private LiveStockAlarmReceiver alarmReceiver = new LiveStockAlarmReceiver();
	final ServiceHelper handler = new ServiceHelper(this);
	
    @Override
    public IBinder onBind(Intent intent) 
	{
		// We don't want to allow binding
		return null;
	}
    
	/*
	 * Creates the service and fetches the system services it needs
	 */	
	@Override
	public void onCreate()
	{
		// Kept for getLedColour and the network checks in startScrape, which use this field rather
		// than this.
		context = this;
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
    	connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    	// Request code 0 and flags 0; a PendingIntent made later for an equal Intent matches this
    	// one, which is what lets alarmManager.cancel remove an earlier alarm.
    	alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_ALARM"), 0);
	}
	
	/*
	 * Reads the run options and preferences, resets the periodic alarm and, if asked to, starts a scrape.
	 */	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {    
		int alarmMode = AlarmManager.ELAPSED_REALTIME;
		boolean runNow = true;

		Log.d("LSService", "in onStart");

		// We're cancelling the current pending alarm because we're about to set (or reset) the preference timer
		alarmManager.cancel(alarmIntent);

    	LiveStockDatabase statsRepository;

        int updateFrequency;
        
		// Failures here only affect the status text: a NoDataException quietly yields "??", and any
		// other exception also shows a toast with the error.
		try
		{
			statsRepository = LiveStockDatabase.getInstance(this);
			 
			latestTimestamp = statsRepository.getLatestTimestamp();
			pendingUploads = statsRepository.getPendingUploads();
	        lastLightboxUpdate = statsRepository.getMetadata("lastLightboxUpdate");
		}
		catch (NoDataException se)
		{
			latestTimestamp = "??";
			pendingUploads = "??"; 
		}
		catch (Exception ex)
		{
			showLongToast(getString(R.string.error_general_prefix) + ex.toString());
			latestTimestamp = "??";
			pendingUploads = "??"; 
		}
		
    	// Captured before startScrape runs, so alarm-driven runs can respect the system
    	// background-data switch.
    	backgroundDataSetting = connectivityManager.getBackgroundDataSetting();
    	
    	// Every option comes from the start intent's extras and defaults to false, so a plain
    	// start intent clears any forcing flags left by an earlier command.
    	verbose = intent.getBooleanExtra(ACTION_VERBOSE, false);
		primeOnly = intent.getBooleanExtra(ACTION_PRIME_ONLY, false);
		forceScrape = intent.getBooleanExtra(ACTION_FORCESCRAPE, false);
		force24hScrape = intent.getBooleanExtra(ACTION_FORCE_24H_SCRAPE, false);
		forceAll = intent.getBooleanExtra("force_all", false);
		forceLightboxes = intent.getBooleanExtra("force_lightboxes", false);
		forcePartnerProgram = intent.getBooleanExtra("force_pp", false);
		forceGettyImages = intent.getBooleanExtra("force_gi", false);
		forceSubscriptions = intent.getBooleanExtra("force_sub", false);
		
		scrapeSince = intent.getStringExtra("scrape_since");
		
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    	// Minutes between runs, stored as a string preference, with "20" if unset; a non-numeric
    	// value throws NumberFormatException, and nothing here catches it.
    	updateFrequency = Integer.parseInt(defaultSharedPreferences.getString("prefs_update_frequency", "20"));
    	wifiOnly = defaultSharedPreferences.getBoolean("prefs_wifi_only", false);
    	// Stats run only if the preference allows them and the intent lacks "no_stats"; for
    	// example, a preference of true with no_stats true gives false.
    	autoStats = defaultSharedPreferences.getBoolean("prefs_auto_stats", true) && !intent.getBooleanExtra("no_stats", false);
    	// Acceptance checking is on unless the "no_acceptance" extra is present; no preference is
    	// consulted.
    	checkAcceptance = !intent.getBooleanExtra("no_acceptance", false);
    	scrapeFlag = false;
    	autoLightboxes = defaultSharedPreferences.getBoolean("prefs_auto_lightboxes", false);
    	partnerProgSales = defaultSharedPreferences.getBoolean("prefs_partner_prog_sales", true);
    	gettySales = defaultSharedPreferences.getBoolean("prefs_getty_sales", true);
    	transientNotification = defaultSharedPreferences.getBoolean("prefs_transient_notification", true);
    	needToScrapeSales = (defaultSharedPreferences.getBoolean("needToScrapeSales", false));
    	autoSales = (defaultSharedPreferences.getBoolean("prefs_auto_sales", true));
    	checkXnet = defaultSharedPreferences.getBoolean("prefs_xnet_blog", false);
		
		// With frequency 0, the alarm cancelled above stays cancelled and the scrape starts at
		// once without checking "run_now". fromBackground still holds whatever this instance last
		// set, which is false on a fresh instance.
		if (updateFrequency == 0)
		{
			// The user has elected not to do any automatic uploads, so no alarm is set
			startScrape();
			return START_NOT_STICKY;
		}

		// The wakeup variant can wake a sleeping device when the alarm fires; the preference
		// defaults to true.
		if (defaultSharedPreferences.getBoolean("prefs_wakeup", true)) alarmMode = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		
		// With no extras the run counts as a foreground start.
		Bundle extras = intent.getExtras();
		if (extras == null)
		{
			fromBackground = false;
		}
		else
		{		
			fromBackground = extras.getBoolean(ACTION_BACKGROUND, false);
			
		}
	     
		// The delay is elapsed-realtime milliseconds. The default of 20 gives 20 * 60 * 1000 =
		// 1,200,000 ms from now, and changes to the wall clock do not affect it.
		try 
		{
			// Schedule the next periodic run
			alarmManager.set(alarmMode, SystemClock.elapsedRealtime() + (updateFrequency * 60 * 1000),alarmIntent);
			
			if (extras != null)
			{
				// runNow is true, so extras without the ACTION_RUN_NOW key still start a scrape
				// and only an explicit false skips it; a start with no extras at all never scrapes
				// here. startScrape releases the wake lock and stops the service itself, or its
				// ServiceUpdateThread does when the run ends.
				if (extras.getBoolean(ACTION_RUN_NOW, runNow)) {
					startScrape();
					return START_NOT_STICKY;
				}
			}
		} 
		catch (Exception e) 
		{
			Log.e("start service", e.toString());
		}
		
		// Reached when no scrape was started: the wake lock is released and a stop is requested as
		// soon as the command is handled.
		LiveStockAlarmReceiver.releaseWakeLock();
		stopSelf();
		return START_NOT_STICKY;
    }
	
    private void startScrape()
    {
    	// Each early exit below releases the static wake lock and stops the service, while the
    	// alarm set in onStartCommand stays scheduled; this first one skips alarm-driven runs when
    	// background data is disabled.
    	if (fromBackground && !backgroundDataSetting)
    	{
			LiveStockAlarmReceiver.releaseWakeLock();
	    	stopSelf();
			return;
    	}
    	
    	if (!LiveStockConnection.isOnline(context))
    	{
    		// If we don't have a network of *any* sort
			LiveStockAlarmReceiver.releaseWakeLock();
			stopSelf();
			return;
    	}
    	
    	// The Wi-Fi-only preference applies only to alarm-driven runs; a foreground start scrapes
    	// over any connection.
    	if (fromBackground && wifiOnly)
    	{
			if (!LiveStockConnection.isWifiAvailable(context))
			{
				LiveStockAlarmReceiver.releaseWakeLock();
				stopSelf();
				return;
			}
    	}

		if (primeOnly)
		{
			// Prime-only runs don't scrape
			LiveStockAlarmReceiver.releaseWakeLock();
			stopSelf();
			return;
		}
		
		// The scrape runs on its own thread, and this service instance is handed to it.
		new ServiceUpdateThread(this).start();
    }
	
	/**
	 * Reads the notification light colour from the preferences
	 * 
	 * @return light colour value
	 */
	public int getLedColour()
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Fallback equal in value to the preference's default string; it is returned if the stored
		// value cannot be parsed.
		int colour = 0xffff00ff;
		try
		{
			// Color.parseColor throws IllegalArgumentException on a malformed string; the error is
			// logged and the fallback is kept.
			colour = Color.parseColor(defaultSharedPreferences.getString("prefs_led_colour", "#ffff00ff"));
		}
		catch (Exception e)
		{
			Log.e("LiveStock", "getLedColour: " + e.toString());
		}
    	return colour;

	}

    /*
     * Display a toast at the position chosen in the preferences:
     * 1 is centre, 2 is top, anything else is bottom
     */
	private void showToast(String s, int duration)
	{
		int gravity;
		// Distance in pixels from the top or bottom edge; centre placement sets it to 0.
		int yOffset = 100; 
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// A string preference, so a non-numeric value throws NumberFormatException here.
		int toastPosition = Integer.parseInt(defaultSharedPreferences.getString("prefs_toast_position", "0"));
		
		switch (toastPosition)
		{
		case 0:
			// Bottom
			gravity = Gravity.BOTTOM;
			break;
		case 1:
			// Centre
			yOffset = 0;
			gravity = Gravity.CENTER;
			break;
		case 2:
			// Top
			gravity = Gravity.TOP;
			break;
		default:
			// Bottom
			gravity = Gravity.BOTTOM;
			break;
		}
		
		Toast toast = Toast.makeText(this, s, duration);
		toast.setGravity(gravity, 0, yOffset);
		toast.show();
	}
    
	/**
	 * Shows the message for Toast.LENGTH_LONG at the position chosen in the preferences.
	 */
	protected void showLongToast(String s)
	{
		showToast(s, Toast.LENGTH_LONG);
	}
	
	void sendBalanceBroadcast()
	{
   		// Carries no extras; receivers get only the action string.
   		sendBroadcast(new Intent("New_Istock_Balance_Observed"));
	}
}
