/*
 * Opens image details for a tapped download row, either in the side detail column or in a new
 * ImageDetails activity, depending on stock.hasDetailColumn.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class PortItemClickListener implements AdapterView.OnItemClickListener {
    final LiveStock stock;

    PortItemClickListener(LiveStock stock) {
        this.stock = stock;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Records the tapped position before the details are shown.
        stock.setSelectedRow(position);
        int imageId =
                stock.dataStore.getImageIdForDownloadRow(id);
        Bundle args = new Bundle();
        // -1 in portRow is always sent, alongside the image key.
        args.putInt("portRow", -1);
        // A positive image id is sent directly; otherwise the details screen gets the 1-based row,
        // so position 0 is sent as imgDlRow 1.
        if (imageId > 0) {
            args.putInt("imgId", imageId);
        }
        else {
            args.putInt("imgDlRow", position + 1);
        }
        if (stock.hasDetailColumn) {
            stock.showDetailColumn(args);
        }
        else {
            Context appContext = adapterView.getContext();
            Intent intent = new Intent(appContext, ImageDetails.class);
            intent.putExtras(args);
            stock.startActivity(intent);
        }
    }
}
