/*
 * Hosts ImageDetailsFragment in the image_detail_container layout and serves as its TextCallback.
 * Each onResume hands the launching intent's extras to the fragment's loadFromArguments, so the
 * details reload whenever the activity returns to the foreground. showMessage puts the text the
 * fragment builds into the activity title. showTitledMessage starts ImageSales with the image id
 * and title as imageId and imageTitle extras. The Up button restarts LiveStock with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package uk.co.valretix.android.livestock2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class ImageDetails extends ActionBarActivity implements TextCallback {

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_container);
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageDetailsFragment detailsFragment = (ImageDetailsFragment) getSupportFragmentManager().findFragmentById(
				R.id.details_fragment);
		Bundle args = getIntent().getExtras();
		detailsFragment.loadFromArguments(args);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button.
		case android.R.id.home:
			Intent upIntent = new Intent(this, LiveStock.class);
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(upIntent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	// Callback:
	@Override
	public void showMessage(String message) {
		this.setTitle(message);
	}

	@Override
	public void showTitledMessage(String imageId, String imageTitle) {
		Intent intent = new Intent(this, ImageSales.class);
		intent.putExtra("imageId", imageId);
		intent.putExtra("imageTitle", imageTitle);
		this.startActivity(intent);
	}

}
