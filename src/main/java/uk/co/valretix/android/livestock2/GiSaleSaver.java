package uk.co.valretix.android.livestock2;

import android.util.Log;

public class GiSaleSaver {
    public String saleDate;
    public int royalty;
    public String partnerName;

    public GiSaleSaver(String saleDate, int royalty, String partnerName) {
        this.saleDate = saleDate;
        this.royalty = royalty;
        this.partnerName = partnerName;
    }

    /**
     * Returns 0 when saved, 2 on failure or when a DuplicateSaleException is thrown.
     */
    public int saveGISale(LiveStockDatabase lsdb, Integer[] imageData) {
        Log.d("saveGISale", "id:" + imageData[0]);

        int result = 2;

        try {
            boolean saved = lsdb.saveNonIsSale(imageData, saleDate, royalty, partnerName, "gi");

            //saved, so result = ok, else error
            result = saved ? 0 : 2;
        } catch (DuplicateSaleException duplicateSaleException) {
            //keep the error result
        }

        return result;
    }
}
