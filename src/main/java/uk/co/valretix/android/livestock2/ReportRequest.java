/*
 * Holds one partner-program sale (date, royalty and partner name) and saves it against a set of
 * image data through the database, reporting the outcome as a number.
 */
package uk.co.valretix.android.livestock2;

public class ReportRequest {
    public String saleDate;
    public int royalty;
    public String partnerName;
    public ReportRequest(String saleDate, int royalty, String partnerName) {
        this.saleDate=saleDate; this.royalty=royalty; this.partnerName=partnerName;
    }
    /**
     * Returns 0 when the database save succeeds and 2 otherwise, including when
     * DuplicateSaleException is thrown.
     */
    public int sendReport(LiveStockDatabase db, Integer[] imageData) {
        int resultMessage=2;
        try {
            // "pp" is passed as the last argument of every save made by this class.
            resultMessage=db.saveNonIsSale(imageData, saleDate,royalty,partnerName, "pp")?0:2;
        }
        catch (DuplicateSaleException e) {}
        return resultMessage;
    }
}
