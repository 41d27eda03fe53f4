/*
 * Animation listener that swaps which face of a card layout is visible during a flip, choosing by
 * the card's showingFront flag, which it reads but never changes.
 */
package uk.co.valretix.android.livestock2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class CardBackFlipListener extends AnimatorListenerAdapter {

	// Before physical flip.
	@Override
	public void onAnimationStart(Animator anim) {
		card.findViewById(R.id.front).setVisibility(View.INVISIBLE);
		// When the card should end on its back, it starts edge-on at -90 degrees before the back
		// face is shown.
		if (! card.showingFront)
			card.setRotationY(-90f);
		card.findViewById(R.id.back).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAnimationEnd(Animator anim) {
		if (! card.showingFront) { // Card is now flipped over.
			    card.findViewById(R.id.front).setVisibility(View.INVISIBLE);
				card.findViewById(R.id.back).setVisibility(View.VISIBLE);
		}
		else {
			card.setRotationY(-90f);
			card.findViewById(R.id.front).setVisibility(View.VISIBLE);
			card.findViewById(R.id.back).setVisibility(View.INVISIBLE);
		}
	}

	CardBackFlipListener(CardRelativeLayout card) {
		super();
		this.card = card;
	}

	final CardRelativeLayout card;

}
