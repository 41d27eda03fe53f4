package uk.co.valretix.android.livestock2;

/**
 * Checked exception thrown by LiveStockDatabase.saveNonIsSale when the sale is already stored. SubSaleSaver turns it into a failure code.
 */
public class DuplicateSaleException extends Exception {

	DuplicateSaleException() {
		super();
	}
	
	DuplicateSaleException(String message) {
		super(message);
	}
}
