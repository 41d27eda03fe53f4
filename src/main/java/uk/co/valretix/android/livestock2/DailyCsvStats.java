/*
 * Turns one comma-separated stats row into date fields and per-channel royalty and download
 * counts, finding each value's column through the caller's header-to-index map. Royalties pass
 * through cents, while downloads are parsed as plain integers.
 */
package uk.co.valretix.android.livestock2;

import java.util.HashMap;

/**
 * One day of the stock site's daily stats CSV; dollar amounts are stored as whole cents.
 * Column 0 is the date, YYYY-MM-DD; the other columns are found by their header names.
 */
public class DailyCsvStats {
    public int year=0, month=0, day=0;
    public int fileRoyalties=0, printRoyalties=0, elRoyalties=0, partnerRoyalties=0, giSalesRoyalties=0, totalRoyalties=0;
    public int fileDownloads=0, printDownloads=0, elDownloads=0, partnerDownloads=0, giSalesDownloads=0, totalDownloads=0;

    /**
     * The map must hold all twelve header names used here: a missing one makes get return null and
     * intValue throw NullPointerException, and a non-numeric cell throws NumberFormatException.
     */
    public DailyCsvStats (String row, HashMap<String,Integer> columnMap) {
        String[] columns=row.split(",");
        // Each date part is parsed as an int, so leading zeros drop, as in "07" giving 7.
        String [] date=columns[0].split("-");
        year=Integer.parseInt(date[0]);
        month=Integer.parseInt(date[1]);
        day=Integer.parseInt(date[2]);
        fileRoyalties=cents(columns, columnMap, "File Royalties ($)");
        printRoyalties=cents(columns, columnMap, "Print Royalties ($)");
        elRoyalties=cents(columns, columnMap, "Extended License Royalties ($)");
        totalRoyalties=cents(columns, columnMap, "Total Royalties ($)");
        partnerRoyalties=cents(columns, columnMap, "Partner Program Royalty");
        giSalesRoyalties=cents(columns, columnMap, "G.I. Sales Royalties ($)");
        fileDownloads=Integer.parseInt(columns[columnMap.get("File Downloads").intValue()]);
        printDownloads=Integer.parseInt(columns[columnMap.get("Print Downloads").intValue()]);
        elDownloads=Integer.parseInt(columns[columnMap.get("Extended License Downloads").intValue()]);
        totalDownloads=Integer.parseInt(columns[columnMap.get("Total Downloads").intValue()]);
        partnerDownloads=Integer.parseInt(columns[columnMap.get("Partner Program Downloads").intValue()]);
        giSalesDownloads=Integer.parseInt(columns[columnMap.get("G.I. Sales Downloads").intValue()]);
    }

    private static int cents(String[] columns, HashMap<String,Integer> columnMap, String name) {
        // Rounding, not a cast, keeps float error from losing a cent: "0.29" times 100 is
        // 28.999999999999996, which rounds to 29 but would cast to 28.
        return (int)Math.round(Double.parseDouble(columns[columnMap.get(name).intValue()])*100);
    }
}
