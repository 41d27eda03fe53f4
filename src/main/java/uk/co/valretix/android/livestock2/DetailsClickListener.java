/*
 * Opens the fragment's fullscreen view whenever the view this listener is attached to is clicked.
 */
package uk.co.valretix.android.livestock2;

import android.view.View;

class DetailsClickListener implements View.OnClickListener {

	final ImageDetailsFragment fragment;

	DetailsClickListener(ImageDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.openFullscreen();
	}
}
