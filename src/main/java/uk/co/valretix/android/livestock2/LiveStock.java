/*
 * Runs the main stats screen: onCreate binds the stat views, the optional detail column, the
 * toolbar, the broadcast receivers and a text-to-speech check. onResume then reloads preferences,
 * swaps in fresh receivers, checks the stored username and redraws the stats and the recent-sales
 * list. displayStats reads day totals, redeemed totals and the account row from the shared
 * database and hands them to updateStatsViews, which also sets the static sitemail state that the
 * toolbar menu reads. Menu, toolbar, context and icon actions start the background service, open
 * other screens, or change which day or file type is shown. Static fields such as messageText,
 * latestSaleText and the date formats carry state between dialogs, the menu and speech.
 */
package uk.co.valretix.android.livestock2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * The main stats screen.
 */
public class LiveStock extends ActionBarActivity implements TextToSpeech.OnInitListener, TextCallback {
	/**
	 * Set in onCreate to true only when the "screenshots" string resource is exactly "1".
	 */
	public static Boolean screenshotMode = false;

	// when set, the next stats display shows an "updating" toast
	private static Boolean dateOffsetFlag = false;
	/**
	 * onResume declares its own local userSet, so the steps there do not change this static field.
	 */
	public static Boolean userSet = false;
    /**
     * Filled from the package info in onCreate; if that lookup fails it stays 0, and
     * showWhatsNewDialog then never shows, since no stored version is below 0.
     */
    private static int versionCode = 0;

    /**
     * Set in onCreate from getResources(); until then it is null.
     */
    static Resources resources = null;
    /**
     * Screen width and height in pixels, set in onCreate from the display metrics; they start at
     * 1, not 0, before that runs.
     */
    public static int screenWidth = 1;
    public static int screenHeight = 1;
	/**
	 * Rebuilt on every onResume from the prefs_date_format preference, so a changed format takes
	 * effect the next time the screen is shown.
	 */
	static SimpleDateFormat dateFormat;

	/**
	 * Read from prefs_show_pending_count on each resume; when false, the italic "+N" pending
	 * suffix is left off both the uploads cell and the downloads cell.
	 */
	private static boolean showPendingCount = true;

	static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat ukDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private static SimpleDateFormat usDateFormat = new SimpleDateFormat("MM/dd/yy");

	/** The pending messages popup text. */
	private static String messageText = "";

	/** The latest sale spoken aloud by textToSpeech. */
	private static String latestSaleText = "I'm sorry, I don't know what sold recently.";

	/** Flag recording whether we have any unread Sitemails. */
	private static boolean hasSitemail = false;
	
	/**
	 * String form of the unread count, as given by updateStatsViews; onCreate uses it as the
	 * toolbar sitemail item's title.
	 */
	private static String sitemailCount = "0";

	/**
	 * Shown next to the Xnet blog text only when displayStats finds entries; its click listener is
	 * clearXnetListener.
	 */
	private ImageButton clearXnetButton;

	/**
	 * Tapping this icon steps to the next file type's redeemed count (see rcsIconListener).
	 */
	private ImageView rcsIcon;

	/**
	 * Six rows of eleven string columns each; every row follows the same column order.
	 */
	public static final String[][] sampleImages = {
		{"12,345.67", "12345", "2009-10-10 12:34:56", "View From Ben Ime", "4300189", "23456", "2007-09-22", "Looking from the summit of Ben Ime down through the clouds to Loch Lomond, Loch Arklet and Loch Katrine.", "Large", "n", "1"},
		{"23,456.78", "23456", "2009-10-10 11:23:45", "Reflections In Monument Valley", "2932644", "23456", "2007-02-22", "The \"Mittens\" in Monument Valley reflected in a winter pond in the evening light.", "Medium", "d", "1"},
		{"34,567.89", "34567", "2009-10-10 10:12:34", "Darks Skies Over Marshy Grassland", "6334727", "23456", "2008-06-05", "A view of the marshy grasslands around the nature reserve at Castle Semple Loch.", "XXLarge", "y", "1"},
		{"45,678.90", "45678", "2009-10-10 09:01:23", "Misty Dawn", "7328076", "23456", "2008-09-26", "A thin dawn mist over Loch Lomond.", "XL", "+", "1"},
		{"56,789.01", "56789", "2009-10-10 08:50:12", "Aonach Dubh, Glencoe", "6052788", "23456", "2008-05-05", "The mountain Aonach Dubh (Gaelic for Black Ridge), one of the Three Sisters overlooking the Pass of Glencoe.", "Large", "n", "1"},
		{"67,890.12", "67890", "2009-10-10 07:49:01", "Stone Angel", "9165763", "23456", "2009-04-19", "A 19th century granite angel gravestone in Glasgow's Necropolis cemetery against a blue sky and holding a red flower. The text under her feet is part of a quote from the New Testament: \"In a moment, in the twinkling of an eye, at the last trump: for the trumpet shall sound, and the dead shall be raised incorruptible, and we shall be changed.\"", "XXXLarge", "A", "1"},
	};
	/** The notification icons. Keyed by LiveStockStats.CATEGORY_UPLOAD_TYPE position. */
	private static final int[] notificationIcons = new int[] {
        R.drawable.photo_icon_notification,
		R.drawable.vector_icon_notification,
        R.drawable.video_icon_notification,
        R.drawable.audio_icon_notification,
        R.drawable.flash_icon_notification,
        R.drawable.logo_icon_notification
		};

	/** The main relative layout we're working with. */
    private RelativeLayout mainLayout;
    /** The stats data table. */
	private TableLayout datatable;

	/** The button bar. */
	private LinearLayout buttonBar;
	/** The stats for today. */
	private TextView todayText;
	/** The balance. */
	private TextView balanceText;
	/** The total downloads. */
	private TextView downloadsText;
	private TextView earningsText;
	private TextView rcsText;
	/** The total uploads. */
	private TextView uploadsText;
	private TextView labelToday;
	private TextView labelBalance;
	private TextView labelDownloads;
	private TextView labelTotal;
	private TextView labelUploads;

	/**
	 * Registered in onCreate, replaced in onResume and unregistered and nulled in onPause; the
	 * refresh menu action sets its awaitingBalance flag.
	 */
	private BalanceReceiver balanceReceiver;

	/** A reusable calendar. */
	private Calendar calendar;
	/** The network helper. */
	private LiveStockConnection networkHelper;
	/** The toolbar. */
	private SplitToolbar toolbar;
	/** The detail column. */
    private View detailColumn;
	/** True if we have a detail-column. */
	boolean hasDetailColumn;
    /** EDIT mode action bar. */
    ActionMode actionMode;
    /** Keyed array of file-type headers. */
    private String[] fileTypes;

    /** The App Indexing API client. */
    private GoogleApiClient apiClient;

    /**
     * Sets up views and listeners once; the per-visit state (preferences, receivers, stats) is
     * loaded in onResume.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, or the
		// platform rejects them.
		supportRequestWindowFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// displayStats reads strings through this field, so it must be set before any stats are
		// drawn; onDestroy clears it.
		appContext = this;

		try {
			// Any failure is logged and versionCode keeps its previous value.
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			Log.e("onCreate", e.toString());
		}

		// Every later query, including those in onResume, goes through this one shared database
		// helper.
		dataStore = LiveStockDatabase.getInstance(this);
		resources = getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;
        screenHeight = resources.getDisplayMetrics().heightPixels;
        // The length of this array bounds fileTypeIndex; every wrap-around of that index compares
        // against it.
        fileTypes = resources.getStringArray(R.array.file_type);
		setContentView(R.layout.main);

	    mainLayout = (RelativeLayout) findViewById(R.id.main);
		datatable = (TableLayout) findViewById(R.id.tvDatatable);
		buttonBar = (LinearLayout) findViewById(R.id.main_buttonBar);

	    /*
	     * Keep references to all the text fields we need to update with stats.
	     */
		todayText = (TextView) findViewById(R.id.dataToday);
		balanceText = (TextView) findViewById(R.id.dataBalance);
		downloadsText = (TextView) findViewById(R.id.dataDownloads);
		earningsText = (TextView) findViewById(R.id.dataEarnings);
		rcsText = (TextView) findViewById(R.id.dataRCs);
		uploadsText = (TextView) findViewById(R.id.dataUploads);

		labelToday = (TextView) findViewById(R.id.main_label_today);
		labelBalance = (TextView) findViewById(R.id.main_label_balance);
		labelDownloads = (TextView) findViewById(R.id.main_label_downloads);
		labelTotal = (TextView) findViewById(R.id.main_label_total);
		labelUploads = (TextView) findViewById(R.id.main_label_uploads);

        toolbar = (SplitToolbar) findViewById(R.id.toolbar);

		detailColumn = findViewById(R.id.detail_column);
		// Only layouts that contain a detail_column view give the two-pane form; the single-pane
		// layout leaves this false and skips all fragment work.
		hasDetailColumn = detailColumn != null;

		if (hasDetailColumn) {
			// Create the detail fragment and add it to the activity using a fragment transaction.
		    Bundle newArgs = new Bundle();
		    // The detail fragment starts on row 1; onResume later passes selectedRow + 1, so this
		    // argument counts rows from one.
		    newArgs.putInt("imgDlRow", 1);
		    showDetailColumn(newArgs);
		}

        clearXnetButton = (ImageButton) findViewById(R.id.buttonXnetClear);
        rcsIcon = (ImageView) findViewById(R.id.dataRCsIcon);

        // Both listeners are fields that are built when the activity is constructed, so they are
        // non-null here.
        clearXnetButton.setOnClickListener(clearXnetListener);
        rcsIcon.setOnClickListener(rcsIconListener);

		screenshotMode = getString(R.string.screenshots).contentEquals("1");

        // subscribe to balance notifications
        IntentFilter balanceFilter;
        // The same receivers are registered again in onResume, which first unregisters the
        // instances made here, so only one of each stays live.
        balanceFilter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_BALANCE_DONE");
        balanceReceiver = new BalanceReceiver(this);
        registerReceiver(balanceReceiver, balanceFilter);

        // subscribe to recent scrape notifications
        IntentFilter scrapeFilter;
        scrapeFilter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_RECENT_SCRAPE_DONE");
        scrapeReceiver = new ScrapeDoneReceiver(this);
        registerReceiver(scrapeReceiver, scrapeFilter);

		// The check's result comes back to onActivityResult under TTS_ACTIVITY_RESULT, which
		// creates the engine. With no TTS installed the exception is ignored, tts stays null and
		// speakStats says nothing.
		Intent checkIntent = new Intent();
		checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try {
			startActivityForResult(checkIntent, TTS_ACTIVITY_RESULT);
		} catch (ActivityNotFoundException e) {
			// no TTS installed
		}

		// prime the service
		Intent intent = new Intent(this, LiveStockService.class);
		// With prime_only set, the service is started without the run_now or force_scrape extras
		// that the refresh and scrape actions send.
		intent.putExtra("prime_only", true);
		startService(intent);

		// In this class, every read of a TimeZones field comes right after this call.
		LiveStockApplication.getTimeZones();
		// getDayTotals uses this calendar's zone to decide which day the totals belong to.
		calendar = new GregorianCalendar(TimeZones.edmontonZone);

		// Only some layouts have a SplitToolbar; without one, onCreateOptionsMenu inflates the
		// same menu into the action bar.
		if (toolbar != null) {
		    Menu menu = toolbar.getMenu();

		    // If we have a toolbar, populate it 
		    MenuHelper.inflateMenu(getMenuInflater(), R.menu.main, menu, true);

		    try {
		        // Set "sitemail" label to include the count.  
		        menu.findItem(R.id.menu_sitemailButton).setVisible(hasSitemail).setTitle(sitemailCount);

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		        // The speak action is shown unless the user has turned prefs_show_speak off.
		        menu.findItem(R.id.menu_speak).setVisible(prefs.getBoolean("prefs_show_speak", true));
		    } catch (Exception e) {
		    }

			toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
		}

	    // Built here; it is connected in onStart and disconnected in onStop.
	    apiClient = new GoogleApiClient.Builder(this)
        .addApi(AppIndex.API).build();
	}
	
	/**
	 * Shows a new ImageDetailsFragment built from newArgs. It adds the fragment when the column is
	 * empty and replaces the current one otherwise, so there is never more than one fragment in
	 * the column. commitAllowingStateLoss lets this run even after the instance state has been
	 * saved.
	 */
	void showDetailColumn(Bundle newArgs) {
        // Begin a transaction to show the image-details fragment.
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.detail_column);
        FragmentTransaction txn = fm.beginTransaction();
        txn.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ImageDetailsFragment newDetailsFragment = new ImageDetailsFragment();
        newDetailsFragment.setArguments(newArgs);
        if (currentFragment == null) {
        	// Detail Fragment not present 
            // Add the fragment to the 'detail_column' FrameLayout.
            txn.add(R.id.detail_column, newDetailsFragment);
        } else {
        	// Detail Fragment is present - replace, don't add
            txn.replace(R.id.detail_column, newDetailsFragment);
        }
        // Call commit to cause the activity to change the detail fragment.
        txn.commitAllowingStateLoss();

        // Mark the menu as needing refresh 
        supportInvalidateOptionsMenu();
    }

	/**
	 * In single-pane layouts there is no detail fragment, so the call returns without showing
	 * anything. Otherwise the current fragment is swapped for an ImageSalesFragment that holds the
	 * title and text.
	 */
	@Override
	public void showTitledMessage(String title, String msg) {
		// Only show the message if the detail column holds a fragment 
	    FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.detail_column);
        
    	if (currentFragment == null) {
    		return;
    	}

        FragmentTransaction txn = fm.beginTransaction();
        txn.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        ImageSalesFragment saleDetails = new ImageSalesFragment();
        saleDetails.setImageDetails(title, msg);
        txn.replace(R.id.detail_column, saleDetails);

        // Call commit to cause the activity to change the detail fragment
        txn.commitAllowingStateLoss();

        // Mark the menu as needing refresh
        supportInvalidateOptionsMenu();
	}

	/**
	 * Points at this activity from onCreate until onDestroy clears it.
	 */
	Context appContext;
	private ScrapeDoneReceiver scrapeReceiver;

	
	/**
	 * Releases the cursor, the speech engine and the pending Croutons before the activity goes
	 * away.
	 */
	@Override
	public void onDestroy() {
		// If recentCursor was never set, the failure is caught and only logged.
		try {
			stopManagingCursor(recentCursor);
			recentCursor.close();
		} catch (Exception e) {
			Log.e("onDestroy", e.toString());
		}
		appContext = null;
		progressDialog = null;

		if (tts != null) {
			// Shutting the engine down releases it; setting tts to null makes speakStats and
			// onInit skip it.
			tts.shutdown();
			tts = null;
		}

		// Clears this activity's pending Croutons before the activity is destroyed.
		Crouton.clearCroutonsForActivity(this);
		super.onDestroy();
	}
	
    /**
     * Show any contextual "What's New" text.
     */
    private void showWhatsNewDialog(int lastVersion) {
        // Shown only when the stored version is below this build's. For example, a stored 0 and a
        // versionCode of 211100 show the notice with the Subs paragraph (because 0 < 211077) and
        // then store 211100, so the next resume shows nothing.
        if (lastVersion < versionCode) {
    		Style style = new Style.Builder()
    				.setBackgroundColorValue(0xffc5d1d4)
    				.setTextColorValue(0xff303080)
    				.setGravity(Gravity.LEFT)
    				.build();
    		// With an infinite duration the notice stays until it is tapped;
    		// HideNoticeClickListener handles the tap.
    		Configuration options = new Configuration.Builder()
    				.setDuration(Configuration.DURATION_INFINITE)
    				.build();

        	StringBuilder sb = new StringBuilder();
        	sb.append("<h1>What's New:</h1>");
        	if (lastVersion < 211077) {
        		sb.append("<p>Credit Subs are no longer a significant feature of iStock, so various displays relating to Subs and Pending Subs have gone away.</p>");
        	}
        	sb.append("<p><br><br><hr><h3><font color='#3399bb'>Tap to dismiss</font></h3></p>");

    		// The HTML headings, line breaks and font colour become spans, which Crouton can
    		// display.
    		Spanned sp = Html.fromHtml(sb.toString());
    		Crouton notice = Crouton.makeText(this, sp, style).setConfiguration(options);
    		notice.setOnClickListener(new HideNoticeClickListener(this, notice));
    		notice.show();

    		// The version is stored only after a notice has been shown, so on a failed version
    		// lookup nothing is written.
    		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    		SharedPreferences.Editor e = prefs.edit();
    		e.putInt("prefs_last_seen_version", versionCode);
    		e.commit();
        }
    }

    /**
     * Reload preferences, receivers and displayed stats.
     */
    @Override
    public void onResume() {
    	// Runs on every return to the screen: what's-new notice, preferences, receivers, user
    	// check, stats, recent sales, detail column and messages, in that order.
    	super.onResume();

		Resources res = getResources();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // A missing key reads as 0, so a first run with a known versionCode always shows the
        // notice.
        showWhatsNewDialog(prefs.getInt("prefs_last_seen_version", 0));
        
        String dfString = prefs.getString("prefs_date_format", getResources().getString(R.string.date_format_default));
		// A pattern that SimpleDateFormat cannot accept throws here, before any stats are drawn.
		dateFormat = new SimpleDateFormat(dfString);

        xnetBlog = prefs.getBoolean("prefs_xnet_blog", false);
        showPendingCount = prefs.getBoolean("prefs_show_pending_count", true);

		// Unless this preference is off, all of this app's notifications are cleared when the
		// screen comes up.
		if (prefs.getBoolean("autoClearNotificaitons", true)) {
			((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    	}
		
		// Check if we got called, via navigation, from PortManTeau 
		int imgId = getIntent().getIntExtra("uk.org.roid.and.portfoliomanager.Showsalesfor", -1);
		// A positive image id hands off to ImageDetails and finishes this activity. finish() only
		// schedules the close, so the steps below still run on this pass.
		if (imgId > 0) {
			// Switch to the image-sales view for this image. 
			Intent pmtIntent = new Intent(this, ImageDetails.class);
			Bundle bundle = new Bundle();
            bundle.putInt("imgId", imgId);
            // -1 tells the details screen that there is no portfolio row.
            bundle.putInt("portRow", -1);
            pmtIntent.putExtras(bundle);		
            startActivity(pmtIntent);

            finish();
		} else {
			Log.d("onResume", "NOT from PortManTeau! pmt_imageid is " + imgId);
		}

		// Controls whether the "Last Checked at" banner is visible.
		showLastUpdate = prefs.getBoolean("showLastUpdate", false);
		View tv = findViewById(R.id.tvTimestamp); 
		if (tv != null) {
			tv.setVisibility(showLastUpdate? View.VISIBLE : View.GONE);
		}

    	res.getString(R.string.error_unknown_user);

    	// The receiver for each action is unregistered if present (errors, such as an already
    	// unregistered receiver, are only logged) and then replaced. onPause nulls these fields,
    	// so after a pause the unregister step is skipped.
    	IntentFilter observerIntentFilter = new IntentFilter("New_Istock_Balance_Observed");
		if (balanceObservedReceiver != null) {
			try {
				unregisterReceiver(balanceObservedReceiver); 
			} catch (Exception e) {
				Log.e("onResume", e.toString());
			}
		}
        balanceObservedReceiver = new ReloadReceiver(this);
        registerReceiver(balanceObservedReceiver, observerIntentFilter);

        IntentFilter balanceFilter;
        balanceFilter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_BALANCE_DONE");
		if (balanceReceiver != null) {
			try {
				unregisterReceiver(balanceReceiver); 
			} catch (Exception e) {
				Log.e("onResume", e.toString());
			}
		}
        balanceReceiver = new BalanceReceiver(this);
        registerReceiver(balanceReceiver, balanceFilter);

        IntentFilter scrapeFilter;
        scrapeFilter = new IntentFilter("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_RECENT_SCRAPE_DONE");
		if (scrapeReceiver != null) {
			try {
				unregisterReceiver(scrapeReceiver); 
			} catch (Exception e) {
				Log.e("onResume", e.toString());
			}
		}
        scrapeReceiver = new ScrapeDoneReceiver(this);
        registerReceiver(scrapeReceiver, scrapeFilter);

		// A local that is separate from the static userSet field.
		Boolean userSet = false;

		try {
			// Runs a one-off migration of the old preferences before the fields are read.
			loadPreferences();
			
			String username = dataStore.getUsername();

			// The account screen opens only for a null or empty name. Because
			// startActivityForResult returns at once, the second getUsername reads whatever was
			// already stored. Only names of two or more characters set the title and mark the user
			// as set.
			if (username == null || username.length() < 1) {
				openAccountSettings();
				username = dataStore.getUsername();
			}
			
			if (username != null && username.length() > 1) {
				userSet = true;
				setTitle(username);
			}
		} catch (Exception e) {
			// Any failure here is logged to the database and to logcat, and the stats are still
			// drawn below.
			ErrorLog.logWarning(dataStore, "LS onResume: " + e.toString());
			Log.e("onResume exception 1", e.toString());
		}
		
		if (!userSet) {
			ErrorLog.logMessage(dataStore, "LS onResume: user unset");
			Log.w("LS onResume", "user unset");
		}

		// Draws today's stats without the "updating" notice.
		setDateOffsetAndRefresh(false);
		
		showRecentSales(this);
		
		if (hasDetailColumn) {
			// If we have a Detail Column, keep it updated with the selected row 
		    Bundle newArgs = new Bundle();
		    // selectedRow counts from zero, while the fragment argument counts from one; portRow
		    // -1 keeps the fragment off portfolio rows.
		    newArgs.putInt("imgDlRow", selectedRow+1);
	        newArgs.putInt("portRow", -1);  // force no port row
		    reloadDetailFragment(newArgs);
		    setSelectedRow(selectedRow);
		    scrollToSelectedRow();
		}
		
		// Tell the user about any new messages. 
		showPendingMessages();
    }

	/**
	 * Show any pending (notable) messages.
	 */
	private void showPendingMessages() {
		// Each unread message is followed by a blank line; for example, "A" and "B" become
		// "A\n\nB\n\n". An empty list opens no dialog.
		ArrayList<String>msgList = dataStore.getUnreadMessages(true);
		if (msgList.size() > 0) {
			messageText = "";
			for (String msg : msgList) {
				messageText += msg + "\n\n";
			}
			showDialog(DLG_MESSAGE);
		}
	}

	/**
	 * Undoes the per-visit setup: closes the recent cursor, unregisters the three receivers and
	 * nulls them so onResume can tell what is registered, then clears Croutons.
	 */
	@Override
	public void onPause() {
		try {
			// A close failure is only logged, so the receivers are still unregistered below.
			if (recentCursor != null) {
				stopManagingCursor(recentCursor);
				recentCursor.close();
			}
		} catch (Exception e) {
			Log.e("onPause", e.toString());
		}
		if (balanceObservedReceiver != null) {
			unregisterReceiver(balanceObservedReceiver);
			balanceObservedReceiver = null;
		}
		if (balanceReceiver != null) {
			unregisterReceiver(balanceReceiver);
			balanceReceiver = null;
		}
		if (scrapeReceiver != null) {
			unregisterReceiver(scrapeReceiver);
			scrapeReceiver = null;
		}

		Crouton.clearCroutonsForActivity(this);
		super.onPause();
	}

	/**
	 * Adds nothing to the default saving; the selected row and file type are not saved across
	 * re-creation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
	
	/**
	 * Builds the dialogs that showDialog asks for. The three progress dialogs share a title,
	 * differ only in their message, and cannot be cancelled; each one is kept in progressDialog.
	 * Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		Resources res = getResources();
		
		switch (id) {
		case DLG_DOWNLOADING_STATS_RECENT:
			dialog = new ProgressDialog(this);
			if (dialog != null) {
				((ProgressDialog)dialog).setTitle(res.getString(R.string.dialog_talking_to_istock));
				((ProgressDialog)dialog).setMessage(res.getString(R.string.dialog_fetching_recent_dls));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setCancelable(false);
	
				progressDialog = (ProgressDialog)dialog;
			} else {
				Log.e("onCreateDialog", "aieee! Null dialog!");
			}
			break;
		case DLG_DOWNLOADING_STATS_NEW:
			dialog = new ProgressDialog(this);
			if (dialog != null) {
				((ProgressDialog)dialog).setTitle(res.getString(R.string.dialog_talking_to_istock));
				((ProgressDialog)dialog).setMessage(res.getString(R.string.dialog_fetching_recent_els));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setCancelable(false);
	
				progressDialog = (ProgressDialog)dialog;
			} else {
				Log.e("onCreateDialog", "aieee! Null dialog!");
			}
			break;
		case DLG_DOWNLOADING_STATS_SUBS:
			dialog = new ProgressDialog(this);
			if (dialog != null) {
				((ProgressDialog)dialog).setTitle(res.getString(R.string.dialog_talking_to_istock));
				((ProgressDialog)dialog).setMessage(res.getString(R.string.dialog_fetching_recent_subs));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setCancelable(false);
	
				progressDialog = (ProgressDialog)dialog;
			} else {
				Log.e("onCreateDialog", "aieee! Null dialog!");
			}
			break;
		case DLG_MESSAGE:
			// Uses messageText as it stands when the dialog is built; DismissDialogListener closes
			// it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(messageText)
			.setTitle("Messages")
			.setCancelable(false)
			.setPositiveButton("OK", new DismissDialogListener(this));
			dialog = builder.create();
			break;
		case DLG_EDIT_TEXT:
			AlertDialog.Builder bb = new AlertDialog.Builder(this);
			// Accepts numbers only; the id lets QuantityDialogListener, which gets the field
			// directly, work with the typed image number.
			final EditText editText = new EditText(this);
			editText.setId(R.id.edit_text_file_no);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			bb.setTitle("Enter an Image Number")
			.setView(editText)
			.setPositiveButton("OK", new QuantityDialogListener(this, editText));
			dialog = bb.create();
			break;			
		default:
			dialog = null;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case DLG_DOWNLOADING_STATS_RECENT:
		case DLG_DOWNLOADING_STATS_NEW:
		case DLG_DOWNLOADING_STATS_SUBS:
			progressDialogId = id;
			break;
		}
    }

	/**
	 * Set the "updating" flag and refresh today's stats.
	 * @param newOffset True to show an "updating" toast on the next display.
	 */
	void setDateOffsetAndRefresh(Boolean newOffset) {
		// False draws quietly; true makes updateStatsViews show the "updating" notice once.
		dateOffsetFlag = newOffset;
		refreshStats();
	}

	/**
	 * Set the "updating" flag and refresh the stats for the given day.
	 * @param newOffset True to show an "updating" toast on the next display.
	 * @param days How many days ago to show.
	 */
	private void refreshStatsForDays(Boolean newOffset, int days) {
		// Like setDateOffsetAndRefresh, but for a chosen day; the menu uses 0 for today and 1 for
		// yesterday.
		dateOffsetFlag = newOffset;
		displayStats(days);
	}

	/**
	 * Shared index into fileTypes, LiveStockStats.CATEGORY_UPLOAD_TYPE, the redeemed totals and
	 * notificationIcons; it always wraps to 0 at fileTypes.length.
	 */
	private int fileTypeIndex = 0;

	/**
	 * Built by each displayStats and spoken by speakStats.
	 */
	private String todayStatsText = "I'm sorry, I don't have todays statistics available yet.";
	/**
	 * When set, the next displayStats moves to the next file type once and then clears the flag.
	 */
	boolean advanceFileType = false;

	private void refreshStats() {
		displayStats(0);
	}

    /**
     * Fetch stats from the database and display them. 
     */
	private void displayStats(long daysAgo) {
		// Draws one day's stats. It builds the day's date, reads the totals, picks a file type the
		// member uploads, reads the account row, builds the spoken summary, fills the views and
		// then the optional Xnet list.
		Resources resources = getResources();
		Date date = new Date();
		if (daysAgo > 0) {
			// daysAgo is a long, so the product is computed in long: 1 gives 86,400,000 ms
			// earlier.
			long refDate = date.getTime() - daysAgo*24*60*60*1000;
			date = new Date(refDate);
		}
		
		TextView tv = (TextView)findViewById(R.id.main_label_today);
		// Only 1 gives "Yesterday:"; 0 and any larger value give "Today:".
		if (daysAgo == 1) {
			tv.setText("Yesterday:");
		} else {
			tv.setText("Today:");
		}

		/*
		 * Get various stats for the day.
		 */
		if (calendar == null) {
			LiveStockApplication.getTimeZones();
			TimeZone tz = TimeZones.edmontonZone;
			calendar = new GregorianCalendar(tz);
		}
  		// Index 0 holds downloads, 1 holds earnings and 2 holds redeemed credits; the counts are
  		// cut to int.
  		float[] dates = dataStore.getDayTotals(date, calendar);

  		int downloads = (int) dates[0];
  		float earnings = dates[1];
		int rcs = (int) dates[2];
		
		int[] rcVals = dataStore.getRedeemedTotals();
		
		Context context = appContext;
		// In screenshot mode the fixed six values replace the database totals.
		if (context.getString(R.string.screenshots).contentEquals("1")) {
			rcVals = new int[] {45678, 34567, 23456, 12345, 567, 3579};
		}
		
        if (advanceFileType) {
			fileTypeIndex++;
	        if (fileTypeIndex >= fileTypes.length) {
				fileTypeIndex = 0;
			}
	        advanceFileType = false;
        }
        
        String ms = dataStore.getMetadata("uploadstatus");
        MemberUploadStatus memberUploadStatus;
        // A null or very short status becomes a six-character placeholder before it is parsed.
        if (ms == null || ms.length() < 5) {
        	memberUploadStatus = new MemberUploadStatus("??????");
    	} else {
    		memberUploadStatus = new MemberUploadStatus(ms);
    	}

        // Skip file types the member doesn't upload 
        int safeCount = 0;
        // Moves forward past file types the member does not upload. safeCount stops the loop after
        // one full lap, so a status with no uploaded types cannot loop forever. For example, with
        // six types, index 2 not uploaded and index 3 uploaded, the index ends at 3.
        while(!memberUploadStatus.isUploaded(LiveStockStats.CATEGORY_UPLOAD_TYPE[fileTypeIndex])  && safeCount < fileTypes.length) {
			safeCount++;
			fileTypeIndex++;
	        if (fileTypeIndex >= fileTypes.length) {
				fileTypeIndex = 0;
			}
        }

    	// If the account row is missing or fails, a notice is shown and the method returns before
    	// any view or the Xnet list is touched.
    	BalanceCursor accountData = null;
        try {
        	accountData = dataStore.getAccountData();
        } catch (NoDataException e) {
			Log.e("LiveStock.getIstockData handler no-data exception", e.toString());
			showLongToast("getIstockData: " + e.toString());
			return;
		} catch (Exception e) {
			Log.e("LiveStock.getIstockData handler exception", e.toString());
			showLongToast("getIstockData: " + e.toString());
			return;
		}

		// Splits the float into dollars and cents; the 0.001 keeps float error from cutting a
		// cent. For 12.34f, 0.34 is stored a little low, and (0.34 + 0.001) * 100 = 34.1 gives 34
		// rather than 33.
		int dollars = (int)earnings;
		int cents = (int)((earnings - dollars + 0.001d) * 100);

		// Wording is tuned for speech. For 1 download, 2.0 earnings and 3 credits today, it gives
		// "Today's eye stock sales: 1 down load, 2 dollars, 3 redeemed credits." Any daysAgo above
		// 0 says "Yesterday".
		todayStatsText = "" +
				(daysAgo == 0 ? "Today" : "Yesterday") + "'s eye stock sales: " +
				downloads + " down load" + (downloads==1 ? "" : "s") + ", " +
				dollars + " dollar" + (dollars==1 ? "" : "s") +
				(cents == 0 ? ", " : " and " + cents + " cent" + (cents==1 ? ", " : "s, ")) +
				rcs + " redeemed credit" + (rcs==1 ? "" : "s") + ".";			

		// Populate stats on screen
		try {
			// All values are read before the cursor is closed just below.
			String pendingUploads = accountData.getPendingUploads();    	
			String totalUploads = accountData.getTotalUploads();    	
			String totalDownloads = accountData.getTotalDownloads();    	
			String balanceString =  accountData.getCurrentBalance();
			String sitemails = accountData.getNewSitemails();

			String totalEarnings = accountData.getTotalEarnings();

			String timestamp = accountData.getTimestamp();

			// Release the accountData cursor 
			accountData.close(); accountData = null;

			int pendingSubs = dataStore.getPendingSubsCount();
			// Any pending count other than exactly "0" adds an italic blue "+N". For example,
			// totals "120" and pending "3" show as "120 +3".
			Spanned spannedUploads = Html.fromHtml(totalUploads + 
					(showPendingCount && pendingUploads.compareTo("0") != 0 ?
							" <i><font color='#8080d0'>+" + pendingUploads + "</font></i>" :
							""));
			SpannableString uploads = new SpannableString(spannedUploads);

			Spanned spannedSubs = Html.fromHtml(totalDownloads + 
			        (showPendingCount && pendingSubs > 0 ?
							" <i><font color='#8080d0'>+" + pendingSubs + "</font></i>" :
							""));
			SpannableString downloadsWithSubs = new SpannableString(spannedSubs);

			// When showRoyalty is on, the today cell reads downloads, the dls label, then ",
			// $12.34, 5" and the RCs label. A hidden balance or earnings value is passed as "---",
			// and updateStatsViews shows it as "$---". The last two arguments follow
			// fileTypeIndex.
			updateStatsViews(
				downloads + resources.getString(R.string.label_dls) +
					(showRoyalty ? ", $" + String.format("%.2f, %d%s", new Object[] {earnings, rcs, resources.getString(R.string.label_rcs)}) :
						""),

				showBalance ? balanceString : "---",

	    		/* Downloads/Subs */
				downloadsWithSubs,

	    		/* Uploads */
				uploads,

				(showEarnings ? totalEarnings : "---"),
				sitemails,
				timestamp,
				"" + rcVals[fileTypeIndex], notificationIcons[fileTypeIndex]);
			
		} catch (Exception e) {
			// Any failure while filling the views is logged; the cursor is released if it is still
			// open.
			Log.e("getIstockData", e.toString());
			// Release the accountData cursor 
			if (accountData != null) { accountData.close(); accountData = null; }
		}

		/*
		 * Get or refresh the Xnet blog-list (if enabled)...
		 */
		TextView xnetView = (TextView)findViewById(R.id.tvXnet);
		// The view and its clear button start hidden each time and are shown again only when
		// entries exist.
		ImageButton xnetClearButton = (ImageButton)findViewById(R.id.buttonXnetClear);
		xnetView.setVisibility(View.GONE);
		xnetClearButton.setVisibility(View.GONE); 
		TitledEntryCursor lsCursor = null;
		if (xnetBlog) {
			try {
				// Each entry becomes a line made of its date, a space and its title, with entries
				// separated by newlines.
				StringBuilder buf = new StringBuilder();
				lsCursor = dataStore.getXnetBlogEntries();

				if (lsCursor.getCount() > 0) {
					for (int ii=0; ii<lsCursor.getCount(); ii++) {
						lsCursor.moveToPosition(ii);
						if (ii > 0) {
							buf.append("\n");
						}
						buf.append(lsCursor.getEntryDate());
						buf.append(" ");
						buf.append(lsCursor.getTitle());
					}
					xnetView.setVisibility(View.VISIBLE);
					xnetClearButton.setVisibility(View.VISIBLE);
				}
				// The cursor is closed before the text is set; with no entries the text is set to
				// an empty string while both views stay hidden.
				lsCursor.close();

				xnetView.setText(buf.toString());
			} catch (NoDataException e) {
				// Release the xnet cursor
				if (lsCursor != null) {
					lsCursor.close();
					lsCursor = null;
				}
			} catch (Exception e) {
				Log.e("getIstockData xnet", e.toString());
				// Release the xnet cursor
				if (lsCursor != null) {
					lsCursor.close();
					lsCursor = null;
				}
			}
		}
	}

	/**
	 * Hides the list and shows the placeholder, then schedules the data load; missing views are
	 * only logged.
	 */
	void showRecentSales(Context context) {
		if (findViewById(R.id.recentSalesList) == null) {
			Log.e("doBottomTable", "recentSalesList is null");
		} else {
			findViewById(R.id.recentSalesList).setVisibility(View.GONE);
		}

		if (findViewById(R.id.recentSalesPlaceholder)  == null) {
			Log.e("doBottomTable", "recentSalesPlaceholder is null");
		} else {
			findViewById(R.id.recentSalesPlaceholder).setVisibility(View.VISIBLE);
		}

		loadRecentSalesList(context);
	}

	/**
	 * Load the recent sales list (with real data).
	 */
	private void loadRecentSalesList(Context context) {
		TextView tv = (TextView)findViewById(R.id.tvListType);
		
		ListView recentSalesList = (ListView)findViewById(R.id.recentSalesList);
		
		try {
			// Add a bit of a wait before loading the list 
			recentSalesList.postDelayed(new RecentSalesRefresher(this, recentSalesList), 100);
		} catch (NullPointerException e) {
			Log.e("doBottomTableData", e.toString());
		} catch (Exception e) {
			Log.e("doBottomTableData", e.toString());
		}
	}

	/**
	 * Takes the first row's title for the spoken "latest sale" text and then restores the cursor
	 * position, so callers that are walking the cursor are not moved. A null or empty cursor keeps
	 * the previous text.
	 */
	protected void updateLatestSale(Cursor recentSales) {
		if (recentSales != null && recentSales.getCount() > 0) {
			int ii = recentSales.getPosition();
			recentSales.moveToFirst();
			latestSaleText = "latest sale, " + 
					recentSales.getString(recentSales.getColumnIndex("title"));
			recentSales.moveToPosition(ii);
		}
	}

	private void scrollToSelectedRow() {
		// Single choice mode lets the selected row show as checked before the list jumps and
		// scrolls to it.
		ListView recentSales = (ListView) findViewById(R.id.recentSalesList);
		if (recentSales != null) {
			recentSales.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			recentSales.setSelection(selectedRow);
			recentSales.smoothScrollToPosition(selectedRow);
		}
	}

	void setSelectedRow(int ii) {
		// Stores the zero-based row that the next onResume scrolls to and sends to the detail
		// fragment.
		selectedRow = ii;
		ListView recentSales = (ListView) findViewById(R.id.recentSalesList);
		if (recentSales != null) {
			recentSales.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
	}

	/**
	 * Rebuilds the detail column through showDetailColumn, which adds or replaces as needed.
	 */
	private void reloadDetailFragment(Bundle newArgs) {
		FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.findFragmentById(R.id.detail_column);
        showDetailColumn(newArgs);
        currentFragment = fm.findFragmentById(R.id.detail_column);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The App Indexing view action starts only after the client is asked to connect; onStop
		// ends it in the reverse order.
		apiClient.connect();

		// App Indexing view action
		Action viewAction = Action.newAction("http://schema.org/ViewAction",
				"LiveStock Page", Uri.parse("http://host/path"), Uri.parse("android-app://uk.co.valretix.android.livestock2/http/host/path"));
		AppIndex.AppIndexApi.start(apiClient, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		// App Indexing view action
		Action viewAction = Action.newAction("http://schema.org/ViewAction",
				"LiveStock Page", Uri.parse("http://host/path"), Uri.parse("android-app://uk.co.valretix.android.livestock2/http/host/path"));
		AppIndex.AppIndexApi.end(apiClient, viewAction);
		apiClient.disconnect();
	}
	/**
	 * Ask the service to scrape recent sales now.
	 */
	private void startScrape(Context context, boolean pickUpLastDate, String sinceString) {
		// run_now and force_scrape make the service scrape at once; force_all and scrape_since
		// come from scrapeDaysAgo.
		Intent intent = new Intent(this, LiveStockService.class);
		intent.putExtra("run_now", true);
		intent.putExtra("force_scrape", true);
		intent.putExtra("force_all", pickUpLastDate);
		intent.putExtra("scrape_since", sinceString);
		startService(intent);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		boolean status = false;

		// Context item ids 1 to 8 are read as day counts for scrapeDaysAgo; any other id returns
		// false so the default handling applies.
		if (menuId > 0 && menuId < 9) {
			scrapeDaysAgo(menuId);
			status = true;
		}

		return status;
	}

	/**
	 * Zero-based row in the recent-sales list.
	 */
	private int selectedRow = 0;
	/**
	 * Closed in onPause, onDestroy and before the account screen opens; these steps catch and log
	 * errors from a null or closed cursor.
	 */
	Cursor recentCursor = null;
	CursorAdapter recentAdapter = null;
	LiveStockDatabase dataStore = null;

	/**
	 * Mirrors of the preferences; loadPreferences overwrites them on every resume, so these
	 * initial values apply only before that.
	 */
	public boolean wakeupEnabled = false;
	public boolean downloadImages = true;
	public boolean showRcEarnings = false;
	public boolean hideDescrLinks = true;
	public boolean showBalance = true;
	public boolean showRoyalty = true;
	public boolean showEarnings = true;
	public boolean showSalesFlag = true;
	public boolean speakTodaysStats = true;
	public boolean speakLatestSale = true;
	public int updateFrequency = 20;
	/**
	 * Used by updateStatsViews as the text size of every stat cell.
	 */
	public int statsFontSize = 12;
	public int dlsFontSize = 0;

	public String ringtoneName = "notification_sound";
	public int ledColour = Color.MAGENTA;

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DLG_DOWNLOADING_STATS_RECENT = 0;
	private static final int DLG_DOWNLOADING_STATS_NEW = 1;
	private static final int DLG_DOWNLOADING_STATS_SUBS = 2;
	static final int DLG_MESSAGE = 3;
	private static final int DLG_EDIT_TEXT = 4;

	private boolean showLastUpdate = false;

	private boolean xnetBlog = false;

	/**
	 * -1 until onPrepareDialog records a progress dialog.
	 */
	private int progressDialogId = -1;
	private ProgressDialog progressDialog = null;
	/**
	 * Request codes that onActivityResult tells apart; they must stay distinct.
	 */
	private static final int TTS_ACTIVITY_RESULT = 2;

	private TextToSpeech tts = null;

	private static final int PREF_ACTIVITY_RESULT = 1;
	private static final int ACCOUNT_ACTIVITY_RESULT = 3;

	/**
	 * Handlers...
	 */
	ReloadReceiver balanceObservedReceiver;

	private final View.OnClickListener clearXnetListener = new RefreshClickListener(this);

	/**
	 * Moves to the next file type, wrapping to 0 after the last, and redraws today's stats. For
	 * example, with six types, index 5 goes to 0. displayStats may then skip further ahead, past
	 * types the member does not upload.
	 */
	private final View.OnClickListener rcsIconListener = new View.OnClickListener() {
		public void onClick (View v) {
			int position = fileTypeIndex;

			position++;

			if (position >= fileTypes.length) {
				position = 0;
			}

			fileTypeIndex = position;

			displayStats(0);
		}
	};

	AdapterView.OnItemClickListener recentClickListener = new PortItemClickListener(this);

	private AdapterView.OnItemClickListener balanceClickListener = new ElementItemClickListener(this);

	private AdapterView.OnItemClickListener uploadsClickListener = new SubItemClickListener(this);

	private ActionMode.Callback actionModeCallback = new ForceRefreshCallback(this);

	Handler statsHandler = new UpdateHandler(this);

	private void startActionMode() {
		// Start the CAB using the ActionMode.Callback defined above
		if(actionMode == null)
			actionMode = startSupportActionMode(actionModeCallback);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// With a toolbar, the menu was already inflated in onCreate, so here the action bar menu
		// is filled only when there is no toolbar.
		if (toolbar == null) {
			// If no toolbar, inflate the actionbar's menu 
	        MenuHelper.inflateMenu(getMenuInflater(), R.menu.main, menu, false);
		}
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Fills every stat cell at the current font size and puts "$" before the balance and total
	 * earnings. It updates the static sitemail state and the menu, rewrites the timestamp from UTC
	 * to the display zone, and shows the pending "updating" notice.
	 */
	protected void updateStatsViews(String todaySalesValue, String balanceValue,
			SpannableString downloadedValue, SpannableString uploadedValue, String totalEarnings, String sitemailCount, String timestamp, String rcsValue, int rcsDrawableId) {
		Resources res = getResources();

		TextView tv = (TextView)findViewById(R.id.dataToday);
		tv.setTextSize(statsFontSize);
		tv.setText(todaySalesValue);
		
		tv = (TextView)findViewById(R.id.dataBalance);
		tv.setTextSize(statsFontSize);
		tv.setText("$" + balanceValue);

		tv = (TextView)findViewById(R.id.dataDownloads);
		tv.setTextSize(statsFontSize);
		tv.setText(downloadedValue);

		tv = (TextView)findViewById(R.id.dataUploads);
		tv.setTextSize(statsFontSize);
		tv.setText(uploadedValue);

		tv = (TextView)findViewById(R.id.dataEarnings);
		tv.setTextSize(statsFontSize);
		tv.setText("$" + totalEarnings);

		tv = (TextView)findViewById(R.id.dataRCs);
		tv.setTextSize(statsFontSize);
		tv.setText(rcsValue + " RCs");

        ImageView iv = (ImageView)findViewById(R.id.dataRCsIcon);
        iv.setImageResource(rcsDrawableId);

		/* Enable/Disable the Sitemail menu-action based on whether or not there are unread messages. */
		if (sitemailCount.compareTo("0") > 0) {
			hasSitemail = true;
		} else {
			hasSitemail = false;
		}
		LiveStock.sitemailCount = sitemailCount;
		// Redraws the menu so the sitemail item matches the new count.
		supportInvalidateOptionsMenu();
		
		/* Convert the timestamp from UTC to the display time zone */
		try {
			// The stored timestamp is read as UTC and written out in the default zone; if it
			// cannot be parsed, the raw string is shown.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			LiveStockApplication.getTimeZones();
			sdf.setTimeZone(TimeZones.utcZone);
			Date d = sdf.parse(timestamp);
			LiveStockApplication.getTimeZones();
			sdf.setTimeZone(TimeZones.defaultZone);
			timestamp = sdf.format(d);
			
		} catch (ParseException e) {
		}
			
		/* Update the "Last Checked at" banner */
		tv = (TextView)findViewById(R.id.tvTimestamp);
		tv.setText(res.getString(R.string.label_last_checked_at) + " " + timestamp);

		// The notice shows once, and the flag is then cleared so later redraws stay quiet.
		if (dateOffsetFlag) {
			showQuietToast(res.getString(R.string.label_stats_updating));
			dateOffsetFlag = false;
		}
	}

	public void showToast(String text, int consequence, Style style) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A non-numeric stored position makes parseInt throw. Every parsed value takes the same
		// branch and shows a Crouton in the given style.
		int position = Integer.parseInt(prefs.getString("prefs_toast_position", "0"));

		switch(position) {
		case 0:
		default:
			Crouton.makeText(this, text, style).show();
		}
	}

	public void showLongToast(String text) {
		showToast(text, Toast.LENGTH_LONG, Style.INFO);
	}

	public void showInfoToast(String text) {
		showToast(text, Toast.LENGTH_LONG, Style.CONFIRM);
	}

	public void showQuietToast(String text) {
		showToast(text, Toast.LENGTH_SHORT, Style.INFO);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean status = false;

		// Returns true for every item handled here and false for any other id.
		switch (item.getItemId()) {
		case R.id.menu_main_refresh:
			Resources resources = getResources();
			
			if (!LiveStockConnection.isOnline(this)) {
				showLongToast(resources.getString(R.string.error_no_network));
			} else {
				// The receiver is told a balance is expected before the service is started with
				// run_now.
				balanceReceiver.awaitingBalance = true;
				
    			Intent intent = new Intent(this, LiveStockService.class);
    			intent.putExtra("run_now", true);
    			startService(intent);
			}
			// mark the action handled
			status= true;
			break;

		case R.id.menu_sitemailButton:
		case R.id.menu_sitemail:
			openSitemail();
			status = true;
			break;

		case R.id.menu_inspect:
			openInspections();
			status= true;
			break;

		case R.id.menu_chart:
			openStats();
			status= true;
			break;

		case R.id.menu_gallery:
			openGallery();
			status= true;
			break;

		case R.id.menu_speak:
			speakStats();
			status= true;
			break;

		case R.id.menu_about:
			openAbout();
			status= true;
			break;

		case R.id.menu_account:
			openAccountSettings();
			// The stats are redrawn right away, before the account screen returns.
			refreshStats();
			status= true;
			break;

		case R.id.menu_force_refresh:
			startActionMode();
			status= true;
			break;

		case R.id.menu_prefs:
			openPrefs();
			status= true;
			break;

		case R.id.menu_gipp:
			openNonIS();
			status= true;
			break;

		case R.id.menu_browse_pf:
			openBrowseDb();
			status= true;
			break;

		case R.id.menu_lightboxes:
			openLightboxes();
			status= true;
			break;

		case R.id.menu_debug:
			openDebug();
			status= true;
			break;

		case R.id.menu_yesterday:
			refreshStatsForDays(false, 1);
			status= true;
			break;

		case R.id.menu_today:
			refreshStatsForDays(false, 0);
			status= true;
			break;

		case R.id.menu_scrape_pending:
			showScrapePendingDialog();
			status= true;
			break;

		case R.id.menu_refresh_rc_targets:
			refreshRcTargets();
			status= true;
			break;
		}

		return status;
	}

    /**
     * Prompt for an image number.
     */
	private void showScrapePendingDialog() {
		// The numeric entry dialog built for DLG_EDIT_TEXT in onCreateDialog.
		showDialog(DLG_EDIT_TEXT);
	}

	/**
	 * Calls the account scraper directly, to refresh the number of RC targets needed to change membership-level.
	 */
	private void refreshRcTargets() {
		WebScraper webScraper = new WebScraper(this);
		try {
			// On any failure the error is logged and the recent-sales cursor is released.
			webScraper.scrapeAccountData(dataStore);
		} catch (Exception e) {
			Log.e("refreshRcTargets", e.toString());
			try {
				stopManagingCursor(recentCursor);
				recentCursor.close();
			} catch (Exception e2) {
				Log.e("doRefreshRcTargets stopManagingCursor/close cursor", e2.toString());
			}
		}
	}

	final void resetAndRefresh() {
		// Clear out any old xnet blog entries 
		dataStore.clearXnetBlog();
		refreshStatsForDays(false, 0);
	}

    /**
     * Asks the service to scrape, or only shows a no-network notice when offline.
     */
    void scrapeDaysAgo(int days) {
		Resources resources = getResources();
		
		if (!LiveStockConnection.isOnline(this)) {
			showLongToast(resources.getString(R.string.error_no_network));
		} else {
			if (networkHelper == null) {
				networkHelper = new LiveStockConnection(this);
			}

			// start a scrape 
			String sinceString = null;
			boolean recaptureLastSale = true;
			// For days above 1, the scrape goes back days - 1 days, dated in the Edmonton zone as
			// yyyyMMdd, with force_all set. For example, 3 means two days before now. A value of 1
			// sends no date and leaves force_all off.
			if (days > 1) {
				/*
				 * Scrape everything since (days - 1) days ago.
				 */
		    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				LiveStockApplication.getTimeZones();
				sdf.setTimeZone(TimeZones.edmontonZone);
		    	// 24L makes the multiplication long, so large day counts do not overflow int.
		    	sinceString = sdf.format(new Date(System.currentTimeMillis() - 24L * 60 * 60 * 1000 * (days - 1)));
			
				recaptureLastSale = true;
			} else {
				sinceString = null;
				recaptureLastSale = false;
			}
			startScrape(this, recaptureLastSale, sinceString);
		}
	}

    /**
     * Releases the recent cursor and clears pending Croutons before opening the account screen.
     * The result arrives in onActivityResult under ACCOUNT_ACTIVITY_RESULT.
     */
    private void openAccountSettings() {
    	// Try to get rid of the current recents cursor 
        if (recentCursor != null) {
        	try {
    			stopManagingCursor(recentCursor);
    			recentCursor.close();
        	} catch (Exception e) {
        		Log.e("doAccountSettings stopManagingCursor/close cursor", e.toString());
        	}
        }

    	Intent intent = new Intent(this, LiveStockAccount.class);
		Crouton.clearCroutonsForActivity(this);
    	startActivityForResult(intent, ACCOUNT_ACTIVITY_RESULT);
    }

    private void openGallery() {
		Intent intent = new Intent(this, SalesGallery.class);
		startActivity(intent);
    }

    public void openAbout() {
    	Intent intent = new Intent(this, LiveStockAbout.class);
    	startActivity(intent);
	}

	public void openBrowseDb() {
    	Intent intent = new Intent(this, LiveStockBrowseDB.class);
    	startActivity(intent);
	}

	public void openLightboxes() {
    	Intent intent = new Intent(this, Lightboxes.class);
    	startActivity(intent);
	}

    public void openStats() {
		Intent intent = new Intent(this, LiveStockStats.class);
		startActivity(intent);
	}

	public void openInspections() {
		Resources resources = getResources();
		// Screens that need the network open only when LiveStockConnection reports the device
		// online; otherwise a notice is shown.
		if (!LiveStockConnection.isOnline(this)) {
			showLongToast(resources.getString(R.string.error_no_network));
		} else {
			Intent intent = new Intent(this, LiveStockInspections.class);
			startActivity(intent);
		}
	}

	public void openSitemail() {
		Resources resources = getResources();
		if (!LiveStockConnection.isOnline(this)) {
			showLongToast(resources.getString(R.string.error_no_network));
		} else {
			Intent intent = new Intent(this, LiveStockSitemail.class);
			startActivity(intent);
		}
	}

	public void openDebug() {
		Intent intent = new Intent(this, LiveStockStatusDebug.class);
		startActivity(intent);
	}

	public void openNonIS() {
		Intent intent = new Intent(this, LiveStockNonIS.class);
		startActivity(intent);
	}

	public void openPrefs() {
        Intent intent = new Intent(this, LiveStockPrefs.class);
        startActivity(intent);
    }

    /**
     * Copies the old USER_PREFERENCES values into the default preferences. Stored indexes are
     * mapped to strings, so an old update index of 1 becomes "60" and a font index of 2 becomes
     * "20"; an index past the end of a list throws. Setting prefs_new stops the migration from
     * running again.
     */
    private void migratePreferences(SharedPreferences prefs) {
		SharedPreferences oldPrefs;

		oldPrefs = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);

		boolean wakeupFlag = oldPrefs.getBoolean("PREF_WAKEUP", true);
		boolean reverseSwiping = oldPrefs.getBoolean("PREF_REVERSE_SWIPE", false);
		boolean dlImages = oldPrefs.getBoolean("PREF_RECENT_DL_LIST_SHOW_PICS", true);
		int updateFreq = oldPrefs.getInt("PREF_UPDATE_FREQ", 1);
		int statsFont = oldPrefs.getInt("PREF_STATS_FONT_SIZE", 1);
		int dlsFont = oldPrefs.getInt("PREF_DLS_FONT_SIZE", 1);
		oldPrefs.getInt("PREF_RECENT_DL_LIST_SIZE", 1);

		// The position in each list matches the index stored by the old preferences.
		String[] updateAsList = {"20", "60", "120", "240", "480", "0"};
		String[] statsAsList = {"12", "16", "20"};
		String[] dlsAsList = {"10", "11", "12"};
		String[] dlsLimitAsList = {"0", "1"};

		// Populate the new preference
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("prefs_wakeup", wakeupFlag);
		editor.putBoolean("prefs_reverse_swipe", reverseSwiping);
		editor.putBoolean("prefs_dl_images", dlImages);
		editor.putBoolean("prefs_new", true);

		editor.putString("prefs_update_frequency", updateAsList[updateFreq]);
		editor.putString("prefs_stats_font_size", statsAsList[statsFont]);
		editor.putString("prefs_dls_font_size", dlsAsList[dlsFont]);
		editor.commit();
	}

    /**
     * Reads every preference into the fields, after migrating if prefs_new is unset. A stored
     * number that is not numeric makes parseInt throw, and onResume catches and logs that.
     */
    private void loadPreferences() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		if (!prefs.getBoolean("prefs_new", false)) {
			migratePreferences(prefs);
		}
		wakeupEnabled = prefs.getBoolean("prefs_wakeup", true);
		downloadImages = prefs.getBoolean("prefs_dl_images", true);
		showRcEarnings = prefs.getBoolean("prefs_show_rc_earnings", false);
		hideDescrLinks = prefs.getBoolean("prefs_hide_descr_links", true);
		speakTodaysStats = prefs.getBoolean("prefs_speak_todays_stats", true);
		speakLatestSale = prefs.getBoolean("prefs_speak_latest_sale", true);
		showBalance = prefs.getBoolean("prefs_show_balance", true);
		showRoyalty = prefs.getBoolean("prefs_show_royalty", true);
		showEarnings = prefs.getBoolean("prefs_show_earnings", true);
		updateFrequency = Integer.parseInt(prefs.getString("prefs_update_frequency", "20"));
		statsFontSize = Integer.parseInt(prefs.getString("prefs_stats_font_size", "16"));
		dlsFontSize = Integer.parseInt(prefs.getString("prefs_dls_font_size", "2"));
		// Any downloads font value above 9 is reset to 0.
		if (dlsFontSize > 9) {
			dlsFontSize = 0;
		}
		
		ringtoneName = prefs.getString("prefs_ringtone", "notification_sound");

		try {
			// A colour string that cannot be parsed is logged, and the previous ledColour, magenta
			// by default, is kept.
			ledColour = Color.parseColor(prefs.getString("prefs_led_colour", "#ffff00ff"));
		} catch (Exception e) {
			Log.e("LiveStock", "updateFromPrefs: " + e.toString());
		}
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Preferences are reloaded only for an OK result; the account result only shows a success
		// notice.
		if (requestCode == PREF_ACTIVITY_RESULT) {
			if (resultCode == RESULT_OK) {
				loadPreferences();
			}
		} else if (requestCode == TTS_ACTIVITY_RESULT) {
			// The engine is created whatever the data check says; onInit then decides whether it
			// is kept.
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// success, create the TTS instance
				tts = new TextToSpeech(this, this);
			} else {
				// data check failed, create the TTS instance anyway
				tts = new TextToSpeech(this, this);
			}
		} else if (requestCode == ACCOUNT_ACTIVITY_RESULT) {
			if (resultCode == RESULT_OK) {
				showInfoToast("iStock Login Successful");
			}
		}
	}

	/**
	 * Uses US English if it is available, otherwise UK English. With neither, or on init failure,
	 * the engine is either dropped or never given a language.
	 */
	@Override
	public void onInit(int status) {
		// status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR
		if (status == TextToSpeech.SUCCESS && tts != null) {
			// Prefer US english, then UK english
			if (tts.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				tts.setLanguage(Locale.US);
			} else if (tts.isLanguageAvailable(Locale.UK) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				tts.setLanguage(Locale.UK);
			} else {
				// neither available, scrap it
				tts.shutdown();
				tts = null;
			}
		}
	}

	/**
	 * QUEUE_FLUSH cuts off anything already being spoken, and QUEUE_ADD then queues the latest
	 * sale after the day's summary. With tts null, nothing is spoken.
	 */
	public void speakStats() {
		if (tts != null) {
			if (speakTodaysStats) {
				tts.speak(todayStatsText, TextToSpeech.QUEUE_FLUSH, null);
			}

			if (speakLatestSale) {
				tts.speak(latestSaleText, TextToSpeech.QUEUE_ADD, null);
			}
		}
	}

	/**
	 * Plain messages are ignored here; only titled messages, which go to the detail column, are
	 * shown.
	 */
	@Override
	public void showMessage(String msg) {
	}
}
