/*
 * Checked exception with no fields or messages of its own.
 */
package uk.co.valretix.android.livestock2;

public class LoadException extends Exception {
}
