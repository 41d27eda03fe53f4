package uk.co.valretix.android.livestock2;

import android.util.Log;

public class SubSaleSaver {

	public String saleDate;
	public int royalty;
	
	public SubSaleSaver(String saleDate, int royalty) {
		this.saleDate = saleDate;
		this.royalty = royalty;
	}
	
	// returns 0 on success, 2 on failure
	public int saveSubSale(LiveStockDatabase db, Integer[] imageData) {
		Log.d("saveSubSale","id:" + imageData[0]);
		int rc = 2;
		
		try {
			// A false return value and a DuplicateSaleException both give the result 2.
			if (db.saveNonIsSale(imageData, saleDate, royalty, "iStock", "sub")) {
				rc = 0;
			}
		} catch (DuplicateSaleException e) {

		}

		return rc;
	}
	
	
	
}
