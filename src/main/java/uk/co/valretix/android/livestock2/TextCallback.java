/*
 * Lets a caller show a message, with or without a title.
 */
package uk.co.valretix.android.livestock2;

public interface TextCallback {
	public void showMessage(String text);
	public void showTitledMessage(String text, String title);
}
