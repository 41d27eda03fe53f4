package uk.co.valretix.android.livestock2;

/**
* Type of message to be shown by showMessage(). 
*
*/
public enum MessageType {	
	/**
	 * Types for showMessage(), from good to bad.
	 */
	OK,
	WARN,
	ERROR
}
