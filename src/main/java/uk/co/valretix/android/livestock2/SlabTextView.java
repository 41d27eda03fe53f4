/*
 * TextView that loads the RobotoSlabB.ttf asset and applies it from every constructor, so views
 * built from XML and in code get the same face.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SlabTextView extends TextView {
	
	public SlabTextView(Context context) {
	    super(context);
	    applyCustomFont();
	}

	public SlabTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    applyCustomFont();
	}

	public SlabTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    applyCustomFont();
	}

	private void applyCustomFont() {
	    // Font path relative to assets folder
	    String customFont = "RobotoSlabB.ttf" ;
	    // Each instance loads the typeface from the assets again; nothing caches it between views.
	    Typeface tf = Typeface.createFromAsset(getContext().getAssets(), customFont);
	    setTypeface(tf, Typeface.NORMAL);
	}
	
}
