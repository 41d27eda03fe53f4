/*
 * A compound view that inflates a label, a value text and an icon into itself and sets them up
 * from XML attributes in its own namespace. The constructor requires its Context to be an
 * Activity, because it inflates through the activity's LayoutInflater; any other Context makes the
 * cast fail. Attributes are read with raw getAttributeValue calls rather than styleable arrays, so
 * resource references are not resolved and colours must be strings that Color.parseColor accepts,
 * such as #RRGGBB. Saved state wraps the superclass state in a Bundle so that
 * onRestoreInstanceState can unwrap it.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LabelValueView extends LinearLayout {
	
	TextView labelView;
	TextView valueView;
	ImageView iconView;

	public LabelValueView(Context context) {
		// With null attrs the whole attribute block is skipped, so the background is not set and
		// the child views keep their layout defaults.
		this(context, null);
	}
	
	public LabelValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Throws ClassCastException when the view is built with a non-Activity Context.
		Activity act = (Activity) getContext();
		
		// load layout
		LayoutInflater inflater = act.getLayoutInflater();
		// attachToRoot is true, so the inflated children become children of this LinearLayout and
		// the findViewById calls below can reach them.
		inflater.inflate(R.layout.label_value, this, true);
	
		// find views
		labelView = (TextView) findViewById(R.id.label_value_label);
		valueView = (TextView) findViewById(R.id.label_value_value);
		iconView = (ImageView) findViewById(R.id.label_value_icon);
		
		// set view attrs
		if (attrs != null) {

			String label = attrs.getAttributeValue("http://schemas.android.com/res/uk.co.valretix.android.livestock2.labelvalueview", "label");
			// A missing label attribute clears the label text instead of keeping the layout's
			// text.
			if (label == null) {
				this.setLabelText("");
			} else {
				this.setLabelText(label);
			}

			String text = attrs.getAttributeValue("http://schemas.android.com/res/uk.co.valretix.android.livestock2.labelvalueview", "text");
			if (text == null) {
				this.setValueText("");
			} else {
				this.setValueText(text);
			}

			String labelColour = attrs.getAttributeValue("http://schemas.android.com/res/uk.co.valretix.android.livestock2.labelvalueview", "labelColour");
			if (labelColour == null) {
				// Default is opaque black in ARGB form.
				this.setLabelColour(0xff000000);
			} else {
				// parseColor throws IllegalArgumentException on an unrecognised string, which
				// fails the inflation of the whole layout.
				this.setLabelColour(Color.parseColor(labelColour));
			}

			String textColour = attrs.getAttributeValue("http://schemas.android.com/res/uk.co.valretix.android.livestock2.labelvalueview", "textColour");
			if (textColour == null) {
				// Default value colour is opaque blue.
				this.setTextColour(0xff0000ff);
			} else {
				this.setTextColour(Color.parseColor(textColour));
			}

			// The icon is hidden unless requested, while the label is shown unless turned off.
			boolean visibleIcon = attrs.getAttributeBooleanValue("http://schemas.android.com/res/uk.co.valretix.android.livestock2.labelvalueview", "visibleIcon", false);
			if (visibleIcon) {
				this.showIcon();
			} else {
				// GONE rather than INVISIBLE, so the hidden icon takes up no space in the row.
				this.hideIcon();
			}

			boolean visibleLabel = attrs.getAttributeBooleanValue("http://schemas.android.com/res/uk.co.valretix.android.livestock2.labelvalueview", "visibleLabel", true);
			if (visibleLabel) {
				this.showLabel();
			} else {
				this.hideLabel();
			}
			
			// The background is applied only when the view was inflated with attributes.
			Drawable bgDrawable = context.getResources().getDrawable(R.drawable.recessed_box2);

			setBackgroundDrawable(bgDrawable);

			
		}
	}

	public void setTextColour(int argb){
		valueView.setTextColor(argb);
	}

	public void setLabelColour(int argb){
		labelView.setTextColor(argb);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// unwrap the superclass state stored by onSaveInstanceState
		if (state instanceof Bundle) {
			// The key must match the one written in onSaveInstanceState; a state that is not a
			// Bundle is passed to the superclass unchanged.
			state = ((Bundle) state).getParcelable("uk.co.valretix.android.livestock2.labelvalueview.SUPERSTATE");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state must be stored so the framework can restore the LinearLayout's own
		// state.
		bundle.putParcelable("uk.co.valretix.android.livestock2.labelvalueview.SUPERSTATE", super.onSaveInstanceState());
		bundle.putString("uk.co.valretix.android.livestock2.labelvalueview.LABEL", this.getLabelText());
		bundle.putString("uk.co.valretix.android.livestock2.labelvalueview.TEXT", this.getValueText());
		bundle.putBoolean("uk.co.valretix.android.livestock2.labelvalueview.VISIBLEICON", this.isIconShown());
		bundle.putBoolean("uk.co.valretix.android.livestock2.labelvalueview.VISIBLELABEL", labelView.isShown());
		return bundle;
	}
	
	public void setLabelText(String text) {
		labelView.setText(text);
	}
	
	public String getLabelText() {
		// toString drops any styling spans the TextView holds.
		return labelView.getText().toString();
	}
	
	public void setValueText(String text) {
		valueView.setText(text);
	}

	public String getValueText() {
		return valueView.getText().toString();
	}

	public void showIcon() {
		iconView.setVisibility(View.VISIBLE);
	}

	public void hideIcon() {
		iconView.setVisibility(View.GONE);
	}
	
	public boolean isIconShown() {
		// isShown is true only when the icon and all of its ancestors are visible and attached, so
		// it can be false while the icon itself is VISIBLE.
		return iconView.isShown();
	}
	

	public void showLabel() {
		labelView.setVisibility(View.VISIBLE);
	}

	public void hideLabel() {
		labelView.setVisibility(View.GONE);
	}
	
	public boolean isIconVisible() {
		return iconView.isShown();
	}

	public void setImageResource(int imgResId) {
		iconView.setImageResource(imgResId);
	}

	/**
	 * Applies only to the value text; TextView.setTextSize takes the number as scaled pixels.
	 */
	public void setTextSize(int sp) {
		valueView.setTextSize(sp);
	}

	
}
