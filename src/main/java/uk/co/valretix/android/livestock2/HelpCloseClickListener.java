/*
 * Close button handler that sets RESULT_OK on the LiveStockHelp activity and then finishes it, so
 * the activity that started it receives that result.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.view.View;

class HelpCloseClickListener implements View.OnClickListener {
	final LiveStockHelp help;
	HelpCloseClickListener(LiveStockHelp help) {
		this.help = help;
	}
	@Override
	public void onClick(View view) {
		help.setResult(Activity.RESULT_OK);
		help.finish();
	}
}
