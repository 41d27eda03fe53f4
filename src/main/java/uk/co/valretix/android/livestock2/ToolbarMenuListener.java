/*
 * Routes toolbar menu clicks to the LiveStock options-menu handler, so both menus share the same
 * item ids and handling.
 */
package uk.co.valretix.android.livestock2;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
    final LiveStock stock;

    ToolbarMenuListener(LiveStock stock) {
        this.stock = stock;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns the handler's result, so the toolbar reports a click as consumed only when the
        // options handler does.
        return stock.onOptionsItemSelected(item); // Just use the menu
        // item ids from the options menu.
    }
}
