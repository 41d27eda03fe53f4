package uk.co.valretix.android.livestock2;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base loader for the sales lists: runs query() off the UI thread and hands the Cursor to the
 * fragment, closing the Cursor it replaces. Subclasses supply query().
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Object> {
	private Cursor cursor;

	public SimpleCursorLoader(Context context) {
		super(context);
	}

	/**
	 * Runs the database query; called on the loader's background thread.
	 */
	public abstract Cursor query();

	@Override
	public Object loadInBackground() {
		Cursor c = query();
		if (c != null) {
			// Fill the cursor window here rather than on the UI thread.
			c.getCount();
		}
		return c;
	}

	@Override
	public void deliverResult(Object data) {
		Cursor c = (Cursor) data;
		if (isReset()) {
			// A load that finishes after a reset is not wanted.
			if (c != null) {
				c.close();
			}
			return;
		}
		Cursor old = cursor;
		cursor = c;
		if (isStarted()) {
			super.deliverResult(c);
		}
		if (old != null && old != c && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Object data) {
		Cursor c = (Cursor) data;
		if (c != null && !c.isClosed()) {
			c.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
