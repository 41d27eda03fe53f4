/*
 * Fling handler for the stats chart that moves the shown period back or forward through the
 * activity's goToPreviousPeriod and goToNextPeriod. Flings that fail the size or direction tests
 * leave the chart unchanged.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into previous/next period, with the direction flipped when
 * prefs_reverse_swipe is set.
 */
class StatsChartSwipeListener extends GestureDetector.SimpleOnGestureListener {

	final LiveStockStats stats;
	/**
	 * Used only to look up the default shared preferences on each fling.
	 */
	final Context context;
	
	StatsChartSwipeListener(LiveStockStats aStats, Context aContext) {
		stats = aStats;
		context = aContext;
	}
	
	@Override
	public boolean onFling( MotionEvent event1, MotionEvent event2, float velocityX, float velocityY ) {
		
		boolean swiped = false;
		int delta = (int) ( event2.getX() - event1.getX() );
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    boolean reverse = prefs.getBoolean("prefs_reverse_swipe", false);
		
		// For example, delta -120 px with velocityX -800 and velocityY 100 passes both tests and,
		// with reverse off, calls goToNextPeriod.
		if ( Math.abs( delta ) > 60 && Math.abs(velocityX) > Math.abs(velocityY) ) {
			if (velocityX > 0) {
				if ( reverse ) {
					stats.goToNextPeriod();
				} else {
					stats.goToPreviousPeriod();
				}
			} else {
				if ( reverse ) {
					stats.goToPreviousPeriod();
				} else {
					stats.goToNextPeriod();
				}
			}
			swiped = true;
		} 
	
		// Returns true only when a period change was triggered.
		return swiped;
	}

}
