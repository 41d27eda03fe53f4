/*
 * Toolbar that stretches any ActionMenuView child to the full width of the parent as it is added,
 * so the menu can spread across the whole bar. All other children are added unchanged.
 */
package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SplitToolbar extends Toolbar {	

	public SplitToolbar(Context context) {
		super(context);
	}

	public SplitToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplitToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public void addView(final View child, final ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView) {
            // The layout params are changed before super.addView so the toolbar lays out the menu
            // view at the new width.
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        super.addView(child, params);
    }

}
