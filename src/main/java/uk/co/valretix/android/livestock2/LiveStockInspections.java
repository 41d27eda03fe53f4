package uk.co.valretix.android.livestock2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import com.nostra13.universalimageloader.core.ImageLoader;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/**
 * Displays information about recently-inspected files.
 */
public class LiveStockInspections extends ActionBarActivity {
    // Information about connection to iStock website
    LiveStockConnection inspectionAdapter;
    // Information about connection to local database
    LiveStockDatabase database;
    // Progress dialog
    ProgressDialog progressDialog;
    Context context;
    // Data rows for the inspections
    String [][] inspectionRows;
    // Image loader
    ImageLoader imageLoader;
    LayoutInflater inflater;
    // Screen density
    private float density = 1;
    // True while inspections are being loaded
    boolean loading = false;
    // Handles progress messages
    Handler handler = new InspectionsHandler(this);
    // Base font
    Typeface typeface;

    /**
     * Initialisation when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView, or the call
        // throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        context = this;
        inspectionAdapter = new LiveStockConnection(context);
        database = LiveStockDatabase.getInstance(context);
        density = context.getResources().getDisplayMetrics().density;

        // Display the "Home as up" affordance
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Fonts
        try {
            // If the font asset is missing or unreadable, typeface is null and users of it must
            // allow for that.
            typeface = Typeface.createFromAsset(getAssets(), "RobotoSlabB.ttf");
        } catch (Exception e) {
            typeface = null;
        }

        setTitle("Recent Inspections");
        setContentView(R.layout.inspections);

        inflater = this.getLayoutInflater();
        // Shared loader instance; it is given a configuration each time this activity is created.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderFactory.createImageLoader(this));

        // true only sends message 0 to the handler; no load thread is started from onCreate.
        refreshInspections(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.inspections, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the activity is still valid.
        Crouton.cancelAllCroutons();
        
        super.onDestroy();
    }

    /** 
     * Handles option menu choices.
     * 
     * @return true if item could be handled, other false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Refresh passes false, which is the only path that starts a load thread.
        case R.id.menu_refresh_insp:
            // Reload the inspections
            refreshInspections(false);
            break;

            // Respond to the action bar's Up/Home button
        case android.R.id.home:
            Intent upIntent = new Intent(this, LiveStock.class);
            // Return to the main screen, clearing the activities above it
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
            break;
        default:
            return (super.onOptionsItemSelected(item));
        }

        return(true);
    }

    /* Shows progress and, unless only progress is wanted, starts loading
     * the Recent Inspections data in the background.
     */
    private void refreshInspections(boolean showProgress) {
        // Message 0 when only showing progress, 2 when a refresh is asked for.
        handler.sendEmptyMessage(showProgress?InspectionsLoadThread.SUCCESS:InspectionsLoadThread.DONE);
        // The loading flag stops a second thread starting while one is running; the load thread is
        // expected to clear it.
        if (!loading && !showProgress) {
            loading = true;
            Thread t = new InspectionsLoadThread(this);
            t.start();
        }
    }

    
    /** 
     * Returns the human-readable name for a specific type of 
     * iStockphoto file.
     * 
     * @param type single-character type code.
     * 
     * @return human-readable type name.
     */
    protected String typeLabel(String type) {
        String theType = "";
        // Exact single-character codes; unmatched codes, including different case, give an empty
        // label.
        if (type.contentEquals("y"))
            theType = this.getString(R.string.label_vetta);
        else if (type.contentEquals("d"))
            theType = this.getString(R.string.label_dollar_bin);
        else if (type.contentEquals("+"))
            theType = this.getString(R.string.label_exclusive_plus);
        else if (type.contentEquals("A"))
            theType = this.getString(R.string.label_agency);
        else if (type.contentEquals("n"))
            theType = this.getString(R.string.label_signature);

        return theType;
    }
}
