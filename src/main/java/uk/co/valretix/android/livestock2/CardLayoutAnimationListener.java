/*
 * Animation listener that holds a card layout; only the end-of-animation callback is overridden,
 * and its body is empty.
 */
package uk.co.valretix.android.livestock2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CardLayoutAnimationListener extends AnimatorListenerAdapter {
	
	final CardRelativeLayout layout;
	
	CardLayoutAnimationListener(CardRelativeLayout aLayout) {
		layout = aLayout;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
	}
}
