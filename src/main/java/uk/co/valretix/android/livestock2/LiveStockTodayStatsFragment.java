/*
 * Fragment for today's stats screen. onCreateView loads the file-type names, copies the display
 * preferences into fields and inflates the layout. The database handle is fetched later, in
 * onActivityCreated, which Android calls after onCreateView, so salesDb is still null while the
 * view is being built.
 */
package uk.co.valretix.android.livestock2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

public class LiveStockTodayStatsFragment extends Fragment {
	private LiveStockDatabase salesDb;
	private Calendar calendar = null;
	private String[] fileTypes;
	/**
	 * Notification icon resources, kept in a fixed order so callers can pick one by index.
	 */
	private static final int[] notificationIconIds = {
		R.drawable.photo_icon_notification, 
		R.drawable.vector_icon_notification, 
		R.drawable.video_icon_notification, 
		R.drawable.audio_icon_notification, 
		R.drawable.flash_icon_notification,
		R.drawable.logo_icon_notification
	};	
	boolean statsLoaded= false;
	boolean showBalance = true;
	boolean showRoyalty = true;
	boolean showEarnings= true;
	int scrollPosition = 0;
	int fontSize = 16;
	private boolean xnetBlogEnabled = false;

	public LiveStockTodayStatsFragment() {
		super();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("LiveStockTodayStatsFragment", "onActivityCreated");
		
		// A shared database instance for the activity; it is set only once the activity exists.
		salesDb = LiveStockDatabase.getInstance(getActivity());
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("LiveStockTodayStatsFragment", "onDestroy");
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The file-type names come from a resource array and are reloaded each time the view is
		// recreated.
		fileTypes= getResources().getStringArray(R.array.file_type);

		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
		showBalance= prefs.getBoolean("prefs_show_balance", true);
		showRoyalty= prefs.getBoolean("prefs_show_royalty", true);
		showEarnings= prefs.getBoolean("prefs_show_earnings", true);
		// The font size is kept as a string preference and parsed here; it defaults to 16 when
		// unset.
		fontSize = Integer.parseInt(prefs.getString("prefs_stats_font_size", "16"));
		xnetBlogEnabled = prefs.getBoolean("prefs_xnet_blog", false);
		
		// The layout is inflated with attachToRoot false because the fragment manager adds the
		// returned view to the container itself.
		View rowContainer = inflater.inflate(R.layout.today_stats_fragment, container, false);

		return rowContainer;		
	}

}
