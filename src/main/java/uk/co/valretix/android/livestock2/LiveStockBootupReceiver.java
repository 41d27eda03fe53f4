package uk.co.valretix.android.livestock2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Schedules the LiveStock alarm after the phone has booted.
 */
public class LiveStockBootupReceiver extends BroadcastReceiver {

    /**
     * If starting on boot is enabled in the preferences, sets an alarm that
     * broadcasts the LiveStock alarm action one minute from now.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The alarm is armed only when the user enabled start-on-boot; the default is off, so a
        // missing preference schedules nothing.
        if (preferences.getBoolean("prefs_startOnBoot", false)) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent("uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_ALARM");
            // Request code 0 and no flags, so the same action string always resolves to the same
            // PendingIntent and a later set() with it replaces this alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

            // Wake-up defaults to true; the non-wakeup type lets the alarm wait until the device
            // is awake for another reason.
            int alarmType = preferences.getBoolean("prefs_wakeup", true) ?
                    AlarmManager.ELAPSED_REALTIME_WAKEUP:AlarmManager.ELAPSED_REALTIME;
            // Elapsed-realtime time base, so the one-minute delay (60 * 1000 ms) is unaffected by
            // wall-clock changes after boot.
            alarmManager.set(alarmType, (SystemClock.elapsedRealtime() + (60 * 1000)), sender);

            Log.i("LiveStockBootupReceiver", "Hello!");
        }
    }

}
