/*
 * Responds to each broadcast by holding a partial wake lock while it asks LiveStockService to
 * start with flags marking the run as immediate and in the background; the service releases the
 * lock when its run ends.
 */
package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

/**
 * Starts the LiveStock service in the background when an alarm fires.
 */
public class LiveStockAlarmReceiver extends BroadcastReceiver {

    public PowerManager pm;
    /**
     * Static and replaced on every broadcast, so releaseWakeLock acts only on the latest lock.
     */
    public static PowerManager.WakeLock wl;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get an Android WakeLock to keep the CPU running while the service is started.
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LSTag");
        wl.acquire();

        Intent i = new Intent(context, LiveStockService.class);
        // Tell the service to run now.
        i.putExtra("uk.co.valretix.android.livestock2.run_now", true);
        // Tell the service it's being called from the background.
        i.putExtra("uk.co.valretix.android.livestock2.background", true);
        context.startService(i);
    }

    public static void releaseWakeLock() {
    	// Any exception from release, such as one for a lock with no outstanding acquire, is
    	// logged rather than passed to the caller.
    	try {
	        if(null != wl) {
	            wl.release();
	        }
    	} catch (Exception e) {
    		android.util.Log.e("LiveStockAlarmReceiver release",e.toString());
    	}
    }

}
