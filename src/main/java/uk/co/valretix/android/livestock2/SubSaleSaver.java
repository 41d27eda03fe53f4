package uk.co.valretix.android.livestock2;

import android.util.Log;

public class SubSaleSaver {

	public String sourceName;
	public int subSaleCount;
	
	public SubSaleSaver(String sourceName, int subSaleCount) {
		this.sourceName = sourceName;
		this.subSaleCount = subSaleCount;
	}
	
	// returns 0 on success, 2 on failure
	public int saveSubSale(LiveStockDatabase db, Integer[] saleTime) {
		Log.d("saveSubSale","id:" + saleTime[0]);
		int rc = 2;
		
		try {
			// A false return value and a DuplicateSaleException both give the result 2.
			if (db.saveNonIsSale(saleTime, sourceName, subSaleCount, "iStock", "sub")) {
				rc = 0;
			}
		} catch (DuplicateSaleException e) {

		}

		return rc;
	}
	
	
	
}
