package uk.co.valretix.android.livestock2;

import android.view.View;

/**
 * Passes clicks straight to the account's startLogin.
 */
class AccountButtonClickListener implements View.OnClickListener {
	
	AccountButtonClickListener(LiveStockAccount a) {
		account = a;
	}
	
	final LiveStockAccount account;
	
	public void onClick(View v) {
		account.startLogin();	
	}
}
