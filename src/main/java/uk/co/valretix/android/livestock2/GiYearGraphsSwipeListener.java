/*
 * Fling handler for the Gi year graphs that steps the activity one year back or forward. The
 * context is used only to reach the default shared preferences.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Same swipe rule: more than 60 px horizontally changes the year, flipped when
 * prefs_reverse_swipe is set.
 */
class GiYearGraphsSwipeListener extends GestureDetector.SimpleOnGestureListener {

	final LiveStockStats stats;
	final Context context;
	
	GiYearGraphsSwipeListener(LiveStockStats aStats, Context aContext) {
		stats = aStats;
		context = aContext;
	}
	
	@Override
	public boolean onFling( MotionEvent event1, MotionEvent event2, float velocityX, float velocityY ) {
		
		boolean swiped = false;
		int delta = (int) ( event2.getX() - event1.getX() );
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    boolean reverse = prefs.getBoolean("prefs_reverse_swipe", false);
		
		// Both tests must pass. With delta 80 px, velocityX -500 and velocityY 200, the fling is
		// accepted and, with reverse off, goes to the next year. With delta 80 and velocityY 900,
		// it is ignored.
		if ( Math.abs( delta ) > 60 && Math.abs(velocityX) > Math.abs(velocityY) ) {
			if (velocityX > 0) {
				if ( reverse ) {
					stats.nextYearShowGiYearGraphs();
				} else {
					stats.previousYearShowGiYearGraphs();
				}
			} else {
				if ( reverse ) {
					stats.previousYearShowGiYearGraphs();
				} else {
					stats.nextYearShowGiYearGraphs();
				}
			}
			swiped = true;
		} 
	
		// Returns true only when a year change was triggered.
		return swiped;
	}

}
