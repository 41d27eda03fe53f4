/*
 * On click, replaces a list row's compact content with an expanded card inflated from
 * image_downloads_card. The card reuses the row's thumbnail and title and fills a table with sales
 * from LiveStockDatabase.getSalesForImage. The clicked view's tag must hold the image id String.
 * Its parent must be a RelativeLayout whose child 0 is an ImageView and child 2 a TextView.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * View.OnClickListener that replaces a condensed view of a downloads list
 * entry with a fuller one from image_downloads_card.xml. Sets a
 * ThumbnailClickListener in turn.
 * 
 */
class ListRowExpander implements View.OnClickListener {
	
	ListRowExpander(SalesListView dlv, LiveStockDatabase ld) {
		host = dlv;
		database = ld;
	}
	
	/** SalesListView that this ListRowExpander belongs to. */
	final SalesListView host;
	
	/** LiveStockDatabase that this ListRowExpander uses to find sales records. */
	final LiveStockDatabase database;
	
	public void onClick(View view) {
		
		Context c = view.getContext();
		String iid = (String) view.getTag();
		
		RelativeLayout rlrow = (RelativeLayout)view.getParent();
		// The thumbnail and label must be taken before removeAllViews below, because that call
		// detaches them from the row.
		ImageView thumb = (ImageView)rlrow.getChildAt(0);
		TextView label = (TextView)rlrow.getChildAt(2);
		
		
		LayoutInflater vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View v = vi.inflate(R.layout.image_downloads_card, null);
	
		TableLayout salesTable = (TableLayout)v.findViewById(R.id.saleslist);
		
		((ImageView)v.findViewById(R.id.saleslist_thumb)).setImageDrawable(thumb.getDrawable());
		((ImageView)v.findViewById(R.id.saleslist_thumb)).setOnClickListener(new ThumbnailClickListener(this));
		((TextView)v.findViewById(R.id.saleslist_title)).setText(label.getText());
		((TextView)v.findViewById(R.id.saleslist_title)).setBackgroundDrawable(label.getBackground());
		
		// find sales details and list up to 10 of them
		SaleCursor dlc = database.getSalesForImage(iid);
		// Stops at ten rows, or earlier when moveToPosition returns false past the end. Three
		// sales give rows 0 to 2, and no sales leave the table empty.
		for (int i = 0; i < 10 && dlc.moveToPosition(i); i++) {
				
			TableRow tr = new TableRow(c);
			
			TextView salesDate = new TextView(c);
			salesDate.setText(dlc.getDate() + " ");
			tr.addView(salesDate);
			
			TextView salesSize = new TextView(c);
			salesSize.setText(dlc.getSize() + " ");
			tr.addView(salesSize);	
			
			TextView salesUnits = new TextView(c);
			// Redeemed credits get an "RCs" suffix, and the royalty gets a "$" prefix.
			salesUnits.setText(dlc.getRedeemedCredits() + "RCs ");
			tr.addView(salesUnits);
			
			TextView salesRoyalty = new TextView(c);
			salesRoyalty.setText("$" + dlc.getRoyalty());
			tr.addView(salesRoyalty);
			
			salesTable.addView(tr);
		}
		// The rows have already been copied into TextViews, so the cursor can be closed before the
		// card is shown.
		dlc.close();
		
		// This also removes the clicked view, so this listener cannot expand the same row twice.
		rlrow.removeAllViews();
		rlrow.addView(v);
		
		// Only the sales table is animated, and the thumbnail and title appear at once.
		Animation anim = AnimationUtils.loadAnimation(c, R.anim.stretch_listrow);
		salesTable.startAnimation(anim);
		
	}
}
