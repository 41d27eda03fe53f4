/*
 * Turns LoginThread's codes into UI actions on the handler's thread. Code 0 dismisses and clears
 * the progress dialog. Code 1 reports success, sets RESULT_OK and finishes. Code 2 reports a
 * rejected login, and code 3 shows the exception carried in msg.obj.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class LoginMessageHandler extends Handler {	
	
	LoginMessageHandler(LiveStockAccount a) {
		account = a;
	}
	
	final LiveStockAccount account;
	
	@Override
	public void handleMessage(Message msg) {
		Resources r = account.context.getResources();
		
		// ignore anything coming through after dialog was dismissed
		if (account.progressDialog != null) {
			
			switch (msg.what) {
			case 0:
				try {
					// A dismissal failure is logged so the dialog reference is still cleared
					// below.
					account.progressDialog.dismiss();
				}
				catch (Exception e) {
					Log.e("LiveStockAccount", "Error dismissing dialog: " + e.toString());
				}
				// Once this field is null, the check above makes every later message be ignored.
				// LoginThread sends 0 last, after the result.
				account.progressDialog = null;
				break;
			case 1:
				// log in worked
				account.showMessage(MessageType.OK, r.getString(R.string.dialog_remember_to_save));
				account.setResult(Activity.RESULT_OK);
				
				account.finishWithSuccess();
				
				account.updateViews();
				
				break;
			case 2:
				account.showMessage(MessageType.ERROR, r.getString(R.string.error_login_failed));
				break;
			case 3:
				account.showMessage(MessageType.ERROR, ((Exception) msg.obj).toString());
				break;
			default:
				break;
			}
		}
	}
}
