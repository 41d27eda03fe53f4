/*
 * Forwards toolbar menu clicks to the screen's onOptionsItemSelected, whose return value tells the
 * toolbar whether the click was handled.
 */
package uk.co.valretix.android.livestock2;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class NonIsMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

	NonIsMenuItemClickListener(LiveStockNonIS screen) {
		this.screen = screen;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return screen.onOptionsItemSelected(item);
	}

	final LiveStockNonIS screen;
}
