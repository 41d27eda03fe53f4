/*
 * A FrameLayout that turns like a card: flip() toggles showingFront and, on API levels above 14,
 * rotates the whole layout about the Y axis out to 90 degrees and back to 0, with listeners on
 * each half and on the whole set. On older levels it instead swaps the visibility of the
 * R.id.front and R.id.back children. Every constructor runs initViews, which on API levels above
 * 10 sets a camera distance of 8000 to limit perspective distortion during the rotation.
 */
package uk.co.valretix.android.livestock2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

public class CardRelativeLayout extends FrameLayout {

	private final int cameraDistance = 8000;
	private final int flipDuration = 300;

	private View frontView;
	private View backView;

	/**
	 * Starts true; toggleSide inverts it, and flip() reads the new value to choose the animation
	 * order or which child to show.
	 */
	boolean showingFront = true;

	public CardRelativeLayout(Context context) {
		super(context);
		initViews(context);
	}

	public CardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public void initViews(Context context) {
		if (Build.VERSION.SDK_INT > 10)
			this.setCameraDistance(8000);
		frontView = findViewById(R.id.front);
		backView = findViewById(R.id.back);
	}

	public void toggleSide() {
		showingFront = !showingFront;
	}

	public void flip() {
		// Toggle side
		toggleSide();

		// Both orderings below rotate to 90 degrees first and back to 0 second, because each
		// single-value holder animates from the current rotation; they differ only in which
		// listener is attached to which half. AnimatorSet.setDuration applies to each child, so a
		// full flip takes twice flipDuration, 600 ms.
		if (Build.VERSION.SDK_INT > 14) {
			PropertyValuesHolder p1 = PropertyValuesHolder.ofFloat(
					View.ROTATION_Y, showingFront ? 0f : 90f);
			PropertyValuesHolder p2 = PropertyValuesHolder.ofFloat(
					View.ROTATION_Y, !showingFront ? 0f : 90f);

			ObjectAnimator flipAnimation1 = ObjectAnimator
					.ofPropertyValuesHolder(this, p1);
			ObjectAnimator flipAnimation2 = ObjectAnimator
					.ofPropertyValuesHolder(this, p2);

			flipAnimation1.addListener(new CardFlipListener(this));
			flipAnimation2.addListener(new CardBackFlipListener(this));

			AnimatorSet flipAnimation = new AnimatorSet();
			flipAnimation.setDuration(flipDuration);

			// Flip
			if (showingFront) {
				flipAnimation.playSequentially(flipAnimation2,
						flipAnimation1);
			} else {
				flipAnimation.playSequentially(flipAnimation1,
						flipAnimation2);
			}
			flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			flipAnimation.addListener(new CardLayoutAnimationListener(this));
			flipAnimation.start();
		} else {
			// Without animation, the side picked by the already toggled showingFront becomes
			// visible and the other turns INVISIBLE, so it keeps its layout space.
			if (showingFront) {
				findViewById(R.id.front).setVisibility(VISIBLE);
				findViewById(R.id.back).setVisibility(INVISIBLE);
			} else {
				findViewById(R.id.front).setVisibility(INVISIBLE);
				findViewById(R.id.back).setVisibility(VISIBLE);
			}
		}
	}
}
