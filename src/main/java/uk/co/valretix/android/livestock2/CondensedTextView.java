/*
 * A TextView whose every constructor sets its typeface to the RobotoCondensed-Regular.ttf asset in
 * normal style, so each instance loads the font from the app's assets when it is created.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CondensedTextView extends TextView {

    public CondensedTextView(Context context) {
        super(context);
        applyCondensedFont();
    }

    public CondensedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCondensedFont();
    }

    public CondensedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCondensedFont();
    }

    private void applyCondensedFont(){
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "RobotoCondensed-Regular.ttf");
        this.setTypeface(tf, Typeface.NORMAL);
    }
}
