/*
 * Tests the credentials off the UI thread. It posts 1 on success, 2 on rejection, or 3 with any
 * exception. It then always posts 0, so the dialog is dismissed only after the result message.
 */
package uk.co.valretix.android.livestock2;

import android.os.Message;

class LoginThread extends Thread {
	
	LoginThread(LiveStockAccount a, String u, String p) {
		account = a;
		user = u;
		password = p;
		
	}
	
	final LiveStockAccount account;
	final String user;
	final String password;
	
	public void run() {
		try {
			if (account.accountHelper.testAccount(user, password)) {
				account.handler.sendEmptyMessage(1);
			}
			else {
				account.handler.sendEmptyMessage(2);
			}
		}
		catch (Exception e) {
			Message message = Message.obtain(account.handler, 3, e);
			account.handler.sendMessage(message);
		}
		account.handler.sendEmptyMessage(0);
	}	
}
