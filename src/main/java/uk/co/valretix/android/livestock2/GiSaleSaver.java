package uk.co.valretix.android.livestock2;

import android.util.Log;

public class GiSaleSaver {
    public String saleName;
    public int saleId;
    public String saleNote;

    public GiSaleSaver(String saleName, int saleId, String saleNote) {
        this.saleName = saleName;
        this.saleId = saleId;
        this.saleNote = saleNote;
    }

    /**
     * Returns 0 when saved, 2 on failure or when a DuplicateSaleException is thrown.
     */
    public int saveGISale(LiveStockDatabase lsdb, Integer[] scrapeGi) {
        Log.d("saveGISale", "id:" + scrapeGi[0]);

        int result = 2;

        try {
            boolean result2 = lsdb.saveNonIsSale(scrapeGi, saleName, saleId, saleNote, "gi");

            //saved, so result = ok, else error
            result = result2 ? 0 : 2;
        } catch (DuplicateSaleException duplicateSaleException) {
            //keep the error result
        }

        return result;
    }
}
