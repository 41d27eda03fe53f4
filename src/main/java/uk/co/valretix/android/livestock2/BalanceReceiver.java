package uk.co.valretix.android.livestock2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 
 * {@link BroadcastReceiver} listener for balance-done broadcasts; shows
 * a Toast with the outcome. 
 * 
 */
public class BalanceReceiver extends BroadcastReceiver {
	
	/**
	 * Constructor, stores Context for reuse. After construction,
	 * a Toast is only shown when awaitingBalance is true. 
	 * 
	 * @param c The calling Context.
	 */
	public BalanceReceiver(Context c) {		
		// Starts not waiting, so balance broadcasts received before a request show nothing.
		context = c;
		awaitingBalance = false;
	}
	
	private Context context;
	public boolean awaitingBalance = false;
	
	private static final String BALANCE_DEFAULT = "uk.co.valretix.android.livestock2.ACTION_LIVESTOCK_BALANCE_DONE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The Context from the broadcast replaces the stored one for later toasts.
		this.context = context;
		
		if (awaitingBalance) {
			// A missing success extra counts as success.
			if (intent.getBooleanExtra(BALANCE_DEFAULT + "success", true)) {
				showMessage(context.getResources().getString(R.string.balance_unchanged));
			} else {
				showMessage(context.getResources().getString(R.string.balance_fail));
			}
			
		}
		
		// Cleared after every broadcast, so at most one toast per request.
		awaitingBalance = false;
	}
	
	/**
	 * Displays a {@link android.widget.Toast} of given duration at user's
	 * preferred screen position as given in preferences.
	 * 
	 * @param message Text to show in toast.
	 * @param length Either Toast.LENGTH_SHORT or Toast.LENGTH_LONG
	 */
	public void showToast (String message, int length) {		
		int xOffset = 0;
		int yOffset = 100;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String position = sp.getString("prefs_toast_position", "0");
		
		// The preference must hold an integer string or this throws; values other than 0, 1, 2
		// keep the bottom position with offset 100.
		int intPos = Integer.parseInt(position);
		int gravity = Gravity.BOTTOM;		
		switch (intPos) {
		case 0:
			gravity = Gravity.BOTTOM;
			yOffset = 100;
			break;
		case 1:
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			yOffset = 0;
			break;
		case 2:
			gravity = Gravity.TOP;
			yOffset = 100;
			break;			
		}
		
		
		Toast display = Toast.makeText(context, message, length);
		display.setGravity(gravity, xOffset, yOffset);
		display.show();
	}
	
	/**
	 * Displays a {@link android.widget.Toast} of <strong>short</strong> duration
	 * at user's preferred screen position as given in preferences.
	 * 
	 * @param message Text to show in toast.
	 */
	public void showMessage(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}
}
