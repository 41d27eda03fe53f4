/*
 * Opens a sitemail message when its list row is tapped, starting a background SitemailBodyTask for
 * that row's id.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class SitemailItemClickListener implements AdapterView.OnItemClickListener {
	
	final LiveStockSitemail sitemail;
	
	SitemailItemClickListener(LiveStockSitemail aSitemail) {
		sitemail = aSitemail;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Column 4 holds the message id and column 2 the subject. Rows with no entry or no id are
		// ignored, and a non-numeric id is only logged.
		if(sitemail.mailRows[position]!=null && sitemail.mailRows[position][4]!=null) {
			try {
				int msgId = Integer.parseInt(sitemail.mailRows[position][4]);
				sitemail.subjectText = sitemail.mailRows[position][2];
				sitemail.bodyTask = new SitemailBodyTask(sitemail,sitemail);
				sitemail.bodyTask.execute(new Integer[]{msgId});
			} catch (Exception e) {
				Log.d("Sitemail onClick",e.toString());
			}
			
		}
	}
}
