/*
 * Holds three shared time zones in static fields, which stay null until a TimeZones instance is
 * constructed; StatsLoader calls LiveStockApplication.getTimeZones() before reading edmontonZone.
 */
package uk.co.valretix.android.livestock2;

import java.util.TimeZone;

public class TimeZones {
    public static TimeZone edmontonZone=null;
    public static TimeZone utcZone=null;
    public static TimeZone defaultZone=null;
    public TimeZones () {
       edmontonZone=TimeZone.getTimeZone("America/Edmonton");
       utcZone=TimeZone.getTimeZone("UTC");
       defaultZone=TimeZone.getDefault();
    }
}
