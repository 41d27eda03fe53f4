/*
 * Builds one two-sided card page for each row of the sales cursor. The front shows the thumbnail,
 * title, date and download count, and the back lists up to 50 sales of the same image. Thumbnails
 * load through the gallery's image loader, and a ThumbnailLoadListener colours the card when the
 * bitmap arrives. Each page is tagged with its position for getPageView and keyed by row id in
 * viewPositions. The cursor must be non-null before any page is instantiated.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

class SalesGalleryAdapter extends PagerAdapter {
	final SalesGallery gallery;
    protected Context context;
    protected Cursor cursor;
    protected boolean hasCursor;

    /**
     * Maps each live page view to its row _id; instantiateItem adds entries and destroyItem
     * removes them.
     */
    protected HashMap viewPositions = new HashMap();
    /**
     * Maps row ids to current positions; while it is null, getItemPosition returns POSITION_NONE
     * for every page.
     */
    protected SparseIntArray positionIds;
    protected int idColumn;
   
	
	public SalesGalleryAdapter(SalesGallery gallery, Context context, Cursor cursor) {
		super();
		this.gallery = gallery;
        boolean cursorPresent = (cursor != null);
        this.cursor = cursor;
        this.hasCursor = cursorPresent;
        this.context = context;
        // -1 marks a missing cursor, and getCount then returns 0.
        idColumn = cursorPresent ? cursor.getColumnIndexOrThrow(BaseColumns._ID) : -1;
	} // constructor
	
	
	@Override
    public int getItemPosition(Object key) {
        // The page view's stored row id is translated through positionIds. If either lookup is
        // missing, POSITION_NONE tells the pager the page is gone.
        Integer pos = (Integer)viewPositions.get(key);
        if(pos != null && positionIds != null) {
            return positionIds.get(pos, POSITION_NONE);
        } else {
            return POSITION_NONE;
        }
    }	
	
	
    public View getPageView(ViewPager pager, int position) {
    	// Finds the Integer position tag that instantiateItem sets, and returns null when no
    	// attached page carries it.
    	return pager.findViewWithTag(new Integer(position));
    	
    }

	
	@Override
    public void destroyItem(ViewGroup parent, int position, Object object) {
        viewPositions.remove(object);
        parent.removeView((View)object);
    }
	

	@Override
	public Object instantiateItem(final ViewGroup parent, final int position) {
    	
		 if (!hasCursor) {
	            throw new IllegalStateException("this should only be called when the cursor is valid");
	        }
	        if (!cursor.moveToPosition(position)) {
	            throw new IllegalStateException("couldn't move cursor to position " + position);
	        }

		int id = cursor.getInt(idColumn);

		final View page = gallery.getLayoutInflater().inflate(R.layout.sales_gallery_page, parent, false);
		
		final ImageView thumb 			= (ImageView)page.findViewById(R.id.thumb);
		final TextView titleView 		= (TextView)page.findViewById(R.id.title);
		final TextView titleBackView	= (TextView)page.findViewById(R.id.titleBack);
		final TextView dateView 		= (TextView)page.findViewById(R.id.date);
		final TextView dlsView			= (TextView)page.findViewById(R.id.dls);
		
		final RelativeLayout front 		= (RelativeLayout)page.findViewById(R.id.front);
		
		final RelativeLayout back 		= (RelativeLayout)page.findViewById(R.id.back);
		
		// Column 1 holds the image id, which feeds both the thumbnail URL and the sales lookup for
		// the back.
		final String imageId				= cursor.getString(1);
		
		String url = ThumbnailUrls.buildThumbnailUrl(imageId, "2");
		
		final ActionBar bar = gallery.getSupportActionBar();

		// Load the thumbnail; the listener colours the card from its palette
		
		gallery.imageLoader.displayImage(url, thumb, new ThumbnailLoadListener(this, position, bar, back, titleView, dateView, dlsView, front));

		
		final String dls = cursor.getString(3);
		// The label is singular only when the count text is exactly "1": "1 DL", but "3 DLs".
		dlsView.setText(dls + " DL" + ((dls.compareTo("1") == 0) ? "" : "s"));
		
		String title = cursor.getString(5);
		titleView.setText(title);
		titleBackView.setText(title);
		
		String date = cursor.getString(4);
		// When the ISO date fails to parse, the raw text is shown instead.
		try {
			Date gmtDate = gallery.isoDateFormat.parse(date);
			date = gallery.dateFormat.format(gmtDate);
		} catch (ParseException e) {
    		Log.e("LiveStock", e.toString());
    	} 
		dateView.setText(date);
		
		
		View helper = page.findViewById(R.id.helper);
		
		// Only the first page built while helpSeen is false shows the help overlay, because the
		// flag is set straight after.
		helper.setVisibility((gallery.helpSeen) ? View.GONE : View.VISIBLE);
		
		gallery.helpSeen = true;
		
		viewPositions.put(page, new Integer(id));
		
		LinearLayout ll = (LinearLayout)page.findViewById(R.id.listBack);
		
		// Up to 50 sales of this image fill the card's back, with one inflated row each.
		SaleCursor result = gallery.salesDb.getSalesForImageWithNonIs(imageId, 50);
	
		for (int i = 0; i < result.getCount(); i++) {
			result.moveToPosition(i);
			
			date = result.getString(2);
			String size = result.getString(3);
			String royalty = result.getString(4);
			final int rcs = result.getInt(5);
			
			try {
				Date gmtDate = gallery.isoDateFormat.parse(date);
				date = gallery.dateFormat.format(gmtDate);
			} catch (ParseException e) {
	    		Log.e("SalesGallery card back", e.toString());
	    	} // try

			// convert cents figures to dollars
			
			String niceSize = null;
			
			// Size codes 0, 1 and 2 carry a royalty in cents that formatMoney converts. "-EL-" is
			// shown as it is, and any other code counts as a credit sale with the royalty left
			// unchanged.
			switch (size) {
			case "0":
				niceSize = "Getty";
				royalty = formatMoney(royalty);
				break;
				
			case "1":
				niceSize = "Partner Prog";
				royalty = formatMoney(royalty);
				break;
				
			case "2":
				niceSize = "Subscription";
				royalty = formatMoney(royalty);
				break;
				
			case "-EL-":
				niceSize = size;
				break;
				
			default:
				niceSize = "Credit Sale";
				break;
			
			} // switch
			
			LinearLayout sale = (LinearLayout)gallery.getLayoutInflater().inflate(R.layout.sales_gallery_sale_row, null);
			TextView tv = (TextView)sale.findViewById(R.id.sgsr_date);
			tv.setText(date);
			tv = (TextView)sale.findViewById(R.id.sgsr_size);
			tv.setText(niceSize);
			tv = (TextView)sale.findViewById(R.id.sgsr_royalty);
			tv.setText("$"+royalty);
			tv = (TextView)sale.findViewById(R.id.sgsr_rcs);
			tv.setText(rcs+"RCs");
			
			ll.addView(sale);
			
		}
		
		result.close();

	        
        parent.addView(page);

        page.setOnClickListener(new CardClickListener(this));

        // getPageView searches for this tag.
        page.setTag(new Integer(position));
        
        return page;

	}

	
	
	
	/**
	 * Divides cents by 100 and keeps two decimals, so "1234" gives "12.34"; text that does not
	 * parse as a number is returned unchanged.
	 */
	private String formatMoney(String cents) {
		 try {
			double dollars = Double.parseDouble(cents)/100;
			cents = String.format("%.2f", dollars);
		} catch (NumberFormatException e) {
		}
		 
		 return cents;
	}
	
	@Override
	public int getCount() {
		return (hasCursor) ? cursor.getCount() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == ((CardRelativeLayout)object));
	}
}
