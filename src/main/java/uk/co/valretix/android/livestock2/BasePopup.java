/*
 * Wraps a PopupWindow tied to an anchor view. The constructor builds the window and its touch
 * interceptor, then calls the init hook. show configures the window around a content view set
 * earlier through setContentView. dismissDelayed hands dismissal to a runnable posted shortly
 * afterwards.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

    protected final View anchorView;
    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;

    private Drawable background = null;
    private View contentView;

    /**
     * One runnable instance is reused, so every dismissDelayed call posts the same object.
     */
    Runnable dismissRunnable = new DismissPopupRunnable(this);
            
    
    public BasePopup (View anchor) {
    	this.anchorView = anchor;
    	popupWindow = new PopupWindow( anchor.getContext() );
    	popupWindow.setTouchInterceptor( new PopupOutsideTouchListener(this) );
    	windowManager = (WindowManager) anchor.getContext().getSystemService("window");
    	// Runs from the superclass constructor, so an overriding init in a subclass still sees
    	// that subclass's own fields at their default values.
    	init();
    }

    protected void init () {}
    
    protected void onPrepare () {}
    
    protected void show ()
    {
		// Calling show before setContentView fails here, before any window setting has been
		// changed.
		if (this.contentView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		
		onPrepare();
		if (background == null) {
			// When no background has been set, an empty BitmapDrawable is installed instead of
			// leaving the window without one.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}
		
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
    }
    
    public void setContentView (View aContentView)
    {	
	this.contentView = aContentView;
	popupWindow.setContentView( aContentView );
    }

    /**
     * Posts dismissRunnable 10 ms later on the calling thread's Handler, which needs that thread to
     * have a Looper.
     */
    public void dismissDelayed()
    {
		new Handler().postDelayed(this.dismissRunnable, 10L);
    }

}
