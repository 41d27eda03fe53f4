/*
 * Hosts ImageSalesFragment and, on every resume, passes the imageId and imageTitle extras from the
 * launching intent to its setImageDetails. The activity title changes only when an imageTitle
 * extra is present, so the layout's default title stays otherwise. The Up button returns to
 * LiveStock with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above it in the task.
 */
package uk.co.valretix.android.livestock2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class ImageSales extends ActionBarActivity {

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_details_container);

		final ActionBar actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageSalesFragment salesFragment = (ImageSalesFragment) getSupportFragmentManager().findFragmentById(
				R.id.sales_fragment);
		Intent theIntent = getIntent();
		String imageId = theIntent.getStringExtra("imageId");
		String imageTitle = theIntent.getStringExtra("imageTitle");
		salesFragment.setImageDetails(imageId, imageTitle);
		if (imageTitle != null)
			setTitle(imageTitle);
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

}
