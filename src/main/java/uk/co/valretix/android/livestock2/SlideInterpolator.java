package uk.co.valretix.android.livestock2;

import android.view.animation.Interpolator;

/**
 * Easing for the popup's sliding item track: it runs a little past its place and then settles
 * back, following 1.2 - (1.55t - 1.1)^2, which is 0 at the start and 1 at the end.
 */
class SlideInterpolator implements Interpolator {

	final QuickActionPopup popup;

	SlideInterpolator(QuickActionPopup popup) {
		this.popup = popup;
	}

	@Override
	public float getInterpolation(float t) {
		final float inner = (t * 1.55f) - 1.1f;
		return 1.2f - inner * inner;
	}
}
