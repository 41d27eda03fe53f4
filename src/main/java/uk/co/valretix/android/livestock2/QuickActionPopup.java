package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Popup that lists NavItem rows under an arrow pointing at the anchor view. Items are inflated on
 * each showAtAnchor() call, not when they are added.
 */
public class QuickActionPopup extends BasePopup {
	private final View root;
	private final ImageView arrowUp;
	private final ImageView arrowDown;
	private final LayoutInflater inflater;
	private final Context context;
	
	private ViewGroup tracks;
	
	private Animation slideAnimation;
	
	private int orientation;
	
	private ArrayList items = new ArrayList();
	private int popupMode;
	
	private boolean animateOnShow;
	
	public QuickActionPopup(View anchor) {
		super(anchor);
            
        context 	= anchor.getContext();
		inflater 	= (LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		root		= (ViewGroup) inflater.inflate(R.layout.quickaction, null);
		
		arrowDown 	= (ImageView) root.findViewById(R.id.arrow_down);
		arrowUp 	= (ImageView) root.findViewById(R.id.arrow_up);
		
		// Orientation 1 places the popup below the anchor. Only 0 places it above.
		setOrientation(1);

		setContentView(root);
		
	    slideAnimation = AnimationUtils.loadAnimation(anchor.getContext(), R.anim.rail);
	    slideAnimation.setInterpolator(new SlideInterpolator(this));
		
	    tracks = (ViewGroup)root.findViewById(R.id.tracks);
	    
		// pick the animation from the arrow position
		popupMode = 4;
		
		animateOnShow = true;
	} // constructor
	
	
	public void setPopupMode(int mode) {
		popupMode = mode;
	}
	
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	

	public void addItem(NavItem action) {
		items.add(action);
	}
	
	
	/**
	 * Rows go in from child index 1, so child 0 of the tracks group stays ahead of them. Each call
	 * appends a fresh set of rows, so calling showAtAnchor() twice duplicates the items.
	 */
	private void addItemViews() {
		int index = 1;
		
		for (int i = 0; i < items.size(); i++) {
			
	        View container = createActionView(
	        		((NavItem)items.get(i)).getTitle(), 
	        		((NavItem)items.get(i)).getSubtitle(), 
	        		((NavItem)items.get(i)).getIcon(), 
	        		((NavItem)items.get(i)).getOnClickListener());
			
			container.setFocusable(true);
			container.setClickable(true);

			tracks.addView(container, index);
			
			index++;
			
		}
	}
	
	
	public void showAtAnchor() {		
		show();

		int[] location 		= new int[2];
		
		anchorView.getLocationOnScreen(location);

		Rect anchorRect 	= new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] 
		                + anchorView.getHeight());

		//make sure we've created the root to get the width
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// WRAP_CONTENT passed as a raw measure spec, so the measured size is only approximate.
		// rootWidth and rootHeight are read straight after this.
		root.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootWidth 		= root.getMeasuredWidth();
		int rootHeight		= root.getMeasuredHeight();

		int screenWidth 	= windowManager.getDefaultDisplay().getWidth();
		boolean onTop		= (orientation == 0) ? true : false;

		// The popup is always centred horizontally. Only the arrow follows the anchor, e.g. a
		// screen of 480 and a popup of 300 give xPos 90.
		int xPos 			= ((screenWidth - rootWidth) / 2);
		int yPos			= (onTop) ? (anchorRect.top - rootHeight) : anchorRect.bottom;
		int arrowPos		= (onTop) ? R.id.arrow_down : R.id.arrow_up;
		
		// not enough room above the anchor, so show below it
		if (onTop && rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom;
			onTop = false; 
			arrowPos = R.id.arrow_up;
		}

		//position arrow.
		positionArrow(arrowPos, anchorRect.centerX());
		
		// Must run after measuring, because it reads the arrow's measured width.
		applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		// setup action buttons
		addItemViews();

		// Screen coordinates from getLocationOnScreen are passed directly with NO_GRAVITY.
		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);

		if (animateOnShow) {
			tracks.startAnimation(slideAnimation);
		}

	}
	
	
	
	/**
	 * Set animation style
	 * 
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
	 *		  and vice versa
	 */
	private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		// This is the x of the arrow's left edge. The quarter bands below compare that edge, not
		// the anchor centre.
		int arrowPos = requestedX - arrowUp.getMeasuredWidth()/2;

		switch (popupMode) {
		case 1: // grow from left
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			break;

		case 2: // grow from right
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			break;
			
		case 3: // grow from center
			popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			break;

		case 4: // follow the arrow position
			// Bands for a screen of 480: 120 or less is left, 121 to 359 is centre, and anything
			// else is right.
			if (arrowPos <= screenWidth/4) {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth/4 && arrowPos < screenWidth/4 * 3) {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
			} else {
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
			}
			
			break;
		}
	}
	
	
	/**
	 * Create action button
	 * 
	 * @param title	Button's text
	 * @param subtitle	Button's second line of text
	 * @param icon	Button's icon
	 * @return Action button
	 */
	private View createActionView(String title, String subtitle, Drawable icon, View.OnClickListener listener) {
		LinearLayout container  = (LinearLayout)inflater.inflate(R.layout.action_item, null);
		ImageView img 			= (ImageView)container.findViewById(R.id.icon);
		TextView titleView		= (TextView)container.findViewById(R.id.title);
		TextView subtitleView	= (TextView)container.findViewById(R.id.title2);
		
		// A null icon, title or subtitle collapses its view with GONE, so it takes up no space.
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		
		if (title != null) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
		
		if (subtitle != null) {
			subtitleView.setText(subtitle);
		} else {
			subtitleView.setVisibility(View.GONE);
		}
		
		if (listener != null) container.setOnClickListener(listener);

		return container;
	}
	
	
	
	/**
	 * Set arrow pointer
	 * 
	 * @param which id of the arrow to show
	 * @param requestedX distance from left screen
	 */
	private void positionArrow(int which, int requestedX) {
		// Both arrows are assumed to share the up arrow's width.
		final int arrowWidth = arrowUp.getMeasuredWidth();

		View showArrow = (which == R.id.arrow_up) ? arrowUp : arrowDown;
		View hideArrow = (which == R.id.arrow_up) ? arrowDown : arrowUp;

		showArrow.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

		// The margin is relative to the popup's left edge, yet requestedX is a screen x. The two
		// line up only when the popup starts at x 0.
		param.leftMargin = requestedX - arrowWidth / 2; 

		hideArrow.setVisibility(View.INVISIBLE);
	}


}
