package uk.co.valretix.android.livestock2;

public class ReportRequest {
    public String reportName;
    public int reportId;
    public String reportCode;
    public ReportRequest(String n, int i, String c) {
        reportName=n; reportId=i; reportCode=c;
    }
    /**
     * Returns 0 when the database save succeeds and 2 otherwise, including when
     * DuplicateSaleException is thrown.
     */
    public int sendReport(LiveStockDatabase db, Integer[] imageList) {
        int resultMessage=2;
        try {
            resultMessage=db.saveNonIsSale(imageList, reportName,reportId,reportCode, "pp")?0:2;
        }
        catch (DuplicateSaleException e) {}
        return resultMessage;
    }
}
