/*
 * Animator callbacks that swap which face of a CardRelativeLayout is visible. The front is shown
 * when a flip starts, and at the end the layout's showingFront flag picks which face is left
 * visible.
 */
package uk.co.valretix.android.livestock2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CardFlipListener extends AnimatorListenerAdapter {
	final CardRelativeLayout layout;
	CardFlipListener(CardRelativeLayout layout) {
		this.layout = layout;
	}
	@Override
	public void onAnimationStart(Animator animation) {
		layout.findViewById(R.id.back).setVisibility(View.INVISIBLE);
		layout.findViewById(R.id.front).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (layout.showingFront) {
			layout.findViewById(R.id.front).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.back).setVisibility(View.INVISIBLE);
		} else {
			// For the back face, the layout is also left turned to -90 degrees about its vertical
			// axis before the faces swap.
			layout.setRotationY(-90);
			layout.findViewById(R.id.front).setVisibility(View.INVISIBLE);
			layout.findViewById(R.id.back).setVisibility(View.VISIBLE);
		}
	}
}
