package uk.co.valretix.android.livestock2;

/**
 * Checked exception thrown by LiveStockDatabase saves. SubSaleSaver turns it into a failure code.
 */
public class LiveStockException3 extends Exception {

	LiveStockException3() {
		super();
	}
	
	LiveStockException3(String message) {
		super(message);
	}
}
