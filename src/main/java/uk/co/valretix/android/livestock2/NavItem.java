/*
 * Mutable bean for one navigation entry: a title, a subtitle, an icon and a click listener. Each
 * field stays null until its setter is called, and each getter returns what was last set.
 */
package uk.co.valretix.android.livestock2;

import android.graphics.drawable.Drawable;
import android.view.View;

public class NavItem {  
    private String title;  
    private String subtitle;  
    private Drawable icon;  
    private View.OnClickListener clickListener;  
  
    public void setTitle(String title) {  
        this.title = title;  
    }  
  
    public void setSubtitle(String subtitle) {  
        this.subtitle = subtitle;  
    }  
  
    public String getTitle() {  
        return title;  
    }  
  
    public String getSubtitle() {  
        return subtitle;  
    }  
  
    public void setIcon(Drawable icon) {  
        this.icon = icon;  
    }  
  
    public Drawable getIcon() {  
        return icon;  
    }

	/**
	 * The listener is only stored here; whoever draws the entry must attach it to a view.
	 */
	public void setOnClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public View.OnClickListener getOnClickListener() {
		return clickListener;
	}
}
