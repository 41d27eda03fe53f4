/*
 * A checked exception with an optional message that adds nothing beyond Exception.
 */
package uk.co.valretix.android.livestock2;

public class LiveStockException extends Exception {
	
	LiveStockException() {
		super();
	};
	
	LiveStockException(String msg) {
		super(msg);
	};
}
