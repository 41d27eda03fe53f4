/*
 * Checked exception that carries the WebScraper whose sale lookup it reports.
 */
package uk.co.valretix.android.livestock2;

public class SaleLookupException extends Exception {
	final WebScraper cause;

	public SaleLookupException(WebScraper cause) {
		super();
		this.cause = cause;
	}
}
