/*
 * Parses one line of a monthly royalty CSV into integer fields, finding each value's column by its
 * header name through the map given. Money columns become cents; count columns are read as plain
 * integers.
 */
package uk.co.valretix.android.livestock2;

import java.util.HashMap;

public class RoyaltyRecord {
    /**
     * Year and month come from the first column, which must hold YYYY-MM.
     */
    public int year=0, month=0;
    /**
     * The royalty fields, and the other dollar columns further down, hold cents.
     */
    public int fileRoyalties=0, printRoyalties=0, extendedRoyalties=0, partnerRoyalties=0, giSalesRoyalties=0, totalRoyalties=0;
    public int fileDownloads=0, printDownloads=0, extendedDownloads=0, partnerDownloads=0, giSalesDownloads=0, totalDownloads=0;
    public int referralEarnings=0, acceptedFiles=0, rejectedFiles=0, deactivatedFiles=0, mayResubmitFiles=0, drawings=0;
    public int adminAdjustment=0;
    public int photoDownloads=0, illustrationDownloads=0, flashDownloads=0, videoDownloads=0, audioDownloads=0;
    public RoyaltyRecord (String row, HashMap<String,Integer> columnMap) {
        // A plain comma split: every comma starts a new column.
        String[] columns=row.split(",");
        // month will be in the format YYYY-MM
        String [] date=columns[0].split("-");
        year=Integer.parseInt(date[0]);
        month=Integer.parseInt(date[1]);
        // Multiplying by 100 and rounding turns dollars into cents. Rounding matters because
        // 0.29*100 is 28.999999999999996 in double, which a cast alone would cut to 28 instead of
        // 29. A header missing from columnMap makes get return null, and intValue then throws
        // NullPointerException.
        fileRoyalties=(int)Math.round(Double.parseDouble(columns[columnMap.get("File Royalties ($)").intValue()])*100);
        printRoyalties=(int)Math.round(Double.parseDouble(columns[columnMap.get("Print Royalties ($)").intValue()])*100);
        extendedRoyalties=(int)Math.round(Double.parseDouble(columns[columnMap.get("Extended License Royalties ($)").intValue()])*100);
        totalRoyalties=(int)Math.round(Double.parseDouble(columns[columnMap.get("Total Royalties ($)").intValue()])*100);
        // This header has no "($)" suffix but is still read as dollars and stored as cents.
        partnerRoyalties=(int)Math.round(Double.parseDouble(columns[columnMap.get("Partner Program Royalty").intValue()])*100);
        giSalesRoyalties=(int)Math.round(Double.parseDouble(columns[columnMap.get("G.I. Sales Royalties ($)").intValue()])*100);
        
        // Count columns must be plain integers; a decimal point or an empty cell throws
        // NumberFormatException.
        fileDownloads=Integer.parseInt(columns[columnMap.get("File Downloads").intValue()]);
        printDownloads=Integer.parseInt(columns[columnMap.get("Print Downloads").intValue()]);
        extendedDownloads=Integer.parseInt(columns[columnMap.get("Extended License Downloads").intValue()]);
        totalDownloads=Integer.parseInt(columns[columnMap.get("Total Downloads").intValue()]);
        partnerDownloads=Integer.parseInt(columns[columnMap.get("Partner Program Downloads").intValue()]);
        giSalesDownloads=Integer.parseInt(columns[columnMap.get("G.I. Sales Downloads").intValue()]);
        // Referral earnings, drawings and admin adjustment are dollar columns, so they are stored
        // as cents like the royalties.
        referralEarnings=(int)Math.round(Double.parseDouble(columns[columnMap.get("Referral Earning ($)").intValue()])*100);
        acceptedFiles=Integer.parseInt(columns[columnMap.get("Accepted Files").intValue()]);
        rejectedFiles=Integer.parseInt(columns[columnMap.get("Rejected Files").intValue()]);
        deactivatedFiles=Integer.parseInt(columns[columnMap.get("Deactivated Files").intValue()]);
        mayResubmitFiles=Integer.parseInt(columns[columnMap.get("May Resubmit Files").intValue()]);
        drawings=(int)Math.round(Double.parseDouble(columns[columnMap.get("Drawings ($)").intValue()])*100);
        adminAdjustment=(int)Math.round(Double.parseDouble(columns[columnMap.get("Admin Adjustment ($)").intValue()])*100);
        photoDownloads=Integer.parseInt(columns[columnMap.get("Photo Downloads").intValue()]);
        illustrationDownloads=Integer.parseInt(columns[columnMap.get("Illustration Downloads").intValue()]);
        flashDownloads=Integer.parseInt(columns[columnMap.get("Flash Downloads").intValue()]);
        videoDownloads=Integer.parseInt(columns[columnMap.get("Video Downloads").intValue()]);
        audioDownloads=Integer.parseInt(columns[columnMap.get("Audio Downloads").intValue()]);
    }
}
