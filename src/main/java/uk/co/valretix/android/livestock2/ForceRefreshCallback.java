/*
 * Drives an action mode that offers a forced re-check over several time spans. It titles the mode
 * and inflates the force_refresh menu, maps the chosen item to a day count passed to
 * stock.scrapeDaysAgo, and then closes the mode. Closing leads to onDestroyActionMode, which
 * clears stock.actionMode, so that field must hold this mode while an item is handled.
 */
package uk.co.valretix.android.livestock2;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

class ForceRefreshCallback implements ActionMode.Callback {
    final LiveStock stock;

    ForceRefreshCallback(LiveStock stock) {
        this.stock = stock;
    }

    /**
     * Called to refresh an action mode's action menu whenever it is invalidated.
     *
     * @param mode ActionMode being prepared
     * @param menu Menu used to populate action buttons
     * @return true if the menu or action mode was updated, false otherwise.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing changes after creation, so false reports that the menu was not updated.
        return false;
    }

    /**
     * Called when an action mode is about to be exited and destroyed.
     *
     * @param mode ActionMode being destroyed
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the shared reference, so later code sees that no action mode is active.
        stock.actionMode = null;
    }

    /**
     * Called when action mode is first created. The menu supplied will be used to
     * generate action buttons for the action mode.
     *
     * @param mode ActionMode being created
     * @param menu Menu used to populate action buttons
     * @return true if the action mode should be created, false if entering this
     * mode should be aborted.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTitle(R.string.force_check_title);
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.force_refresh, menu);
        // Returning true lets the mode start; false would abort it.
        return true;
    }

    /**
     * Called to report a user click on an action button.
     *
     * @param mode The current ActionMode
     * @param item The item that was clicked
     * @return true if this callback handled the event, false if the standard MenuItem
     * invocation should continue.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int days;
        // Item to value: new gives 1, today 2, two_days 3, three_days 4 and week 8.
        switch (item.getItemId()) {
            case R.id.force_refresh_new:
                days = 1;
                break;
            case R.id.force_refresh_today:
                days = 2;
                break;
            case R.id.force_refresh_two_days:
                days = 3;
                break;
            case R.id.force_refresh_three_days:
                days = 4;
                break;
            case R.id.force_refresh_week:
                days = 8;
                break;
            default:
                // Unknown items are left for standard handling, and the mode stays open.
                return false;
        }
        // The scrape is requested before the mode is closed; finish then leads to
        // onDestroyActionMode clearing stock.actionMode.
        stock.scrapeDaysAgo(days);
        stock.actionMode.finish();
        return true;
    }

}
