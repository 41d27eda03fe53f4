/*
 * Inflates a menu resource and, when alwaysAction is set, promotes every item that already asks
 * for an action-bar slot to SHOW_AS_ACTION_ALWAYS.
 */
package uk.co.valretix.android.livestock2;

import android.os.Build;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class MenuHelper {
    public static void inflateMenu(MenuInflater inflater, int menuRes, Menu menu, boolean alwaysAction){
        inflater.inflate(menuRes, menu);
        if(alwaysAction){
            for (int i = 0, size = menu.size(); i < size; i++) {
                MenuItem item = menu.getItem(i);
                // The cast assumes the inflated items are support-library MenuItemImpl objects;
                // requestsActionButton reports whether the item was declared to show as an action.
                MenuItemImpl itemImpl = (MenuItemImpl) item;

                boolean showAsAction = itemImpl.requestsActionButton();
                // setShowAsAction needs API 11, hence the version check.
                if (showAsAction && Build.VERSION.SDK_INT >= 11) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }
        }
    }
}
