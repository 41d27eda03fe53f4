package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a horizontal fling into previous/next month, with the direction flipped when
 * prefs_reverse_swipe is set.
 */
class TextStatsMonthSwipeListener extends GestureDetector.SimpleOnGestureListener {

	final LiveStockStats stats;
	final Context context;
	
	TextStatsMonthSwipeListener(LiveStockStats aStats, Context aContext) {
		stats = aStats;
		context = aContext;
	}
	
	@Override
	public boolean onFling( MotionEvent event1, MotionEvent event2, float velocityX, float velocityY ) {
		
		boolean swiped = false;
		// Distance is measured in pixels and cast down to int; for example, starting at 100 and
		// ending at 30 gives -70.
		int delta = (int) ( event2.getX() - event1.getX() );
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    boolean reverse = prefs.getBoolean("prefs_reverse_swipe", false);
		
		// A fling counts only if it moved more than 60 px and was faster horizontally than
		// vertically; 60 px exactly is ignored.
		if ( Math.abs( delta ) > 60 && Math.abs(velocityX) > Math.abs(velocityY) ) {
			// A positive velocity means moving right, which goes to the previous month unless the
			// direction is reversed.
			if (velocityX > 0) {
				if ( reverse ) {
					stats.goToNextMonth();
				} else {
					stats.goToPreviousMonth();
				}
			} else {
				if ( reverse ) {
					stats.goToPreviousMonth();
				} else {
					stats.goToNextMonth();
				}
			}
			swiped = true;
		} 
	
		// Returns true only when the fling was handled, so other flings are not consumed.
		return swiped;
	}

}
