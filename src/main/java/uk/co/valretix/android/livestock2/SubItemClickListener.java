/*
 * Opens image details for a tapped row of a cursor-backed list, identifying the image by its
 * 1-based position under imgSubRow, in the detail column or in a new ImageDetails activity.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;

class SubItemClickListener implements AdapterView.OnItemClickListener {
    final LiveStock stock;

    SubItemClickListener(LiveStock stock) {
        this.stock = stock;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Records the tapped position before the details are shown.
        stock.setSelectedRow(position);
        // Assumes the list's adapter is a support CursorAdapter; any other adapter type throws
        // ClassCastException here.
        Cursor cursor = ((CursorAdapter) adapterView.getAdapter()).getCursor();
        cursor.getInt(1);
        Bundle args = new Bundle();
        // 1-based: position 0 is sent as 1. portRow is always -1.
        args.putInt("imgSubRow", position + 1);
        args.putInt("portRow", -1);
        // With a detail column, the details open in place; otherwise a separate ImageDetails
        // activity is started with the same arguments.
        if (stock.hasDetailColumn) {
            stock.showDetailColumn(args);
        }
        else {
            Context appContext = adapterView.getContext();
            Intent intent = new Intent (appContext, ImageDetails.class);
            intent.putExtras(args);
            stock.startActivity(intent);
        }
    }
}
