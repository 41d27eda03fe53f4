/*
 * Lets the user enter, test and store login credentials. onCreate fills the username and password
 * fields from the stored credentials and attaches a click listener to the test button. startLogin
 * checks both fields, shows a progress dialog and hands the values to a LoginThread;
 * finishWithSuccess sets RESULT_OK and closes the screen. The fields are written back to the
 * database whenever the activity is destroyed, provided both are non-empty. The options menu
 * navigates up to the main screen, clears the fields, or restores the database from an
 * external-storage backup when one exists.
 */
package uk.co.valretix.android.livestock2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class LiveStockAccount extends ActionBarActivity {
    /**
     * The username last entered on this screen.
     */
    public static String lastUsername = "";

    ProgressDialog progressDialog;

    LiveStockConnection accountHelper;
    private EditText usernameField;
    private EditText passwordField;
    /**
     * Set to this activity at the start of onCreate; startLogin reads string resources through it.
     */
    Context context;

    /**
     * Message handler for the login thread.
     */
    Handler handler = new LoginMessageHandler(this);

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_screen);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        // get handle to activity UI elements
        Button btnTest = (Button) findViewById(R.id.pw_Test);
        usernameField = (EditText) findViewById(R.id.pw_txtUsername);
        passwordField = (EditText) findViewById(R.id.pw_txtPassword);

        // If there's a username in the account object use that
        AccountCursor accounts = LiveStockDatabase.getInstance(this).getUserCredentials();
        // The password is restored only when a username is stored, so a password saved on its own
        // is never shown. The cursor is closed straight after, as only these two values are
        // needed.
        if (accounts.getUsername().length() > 0) {
            usernameField.setText(accounts.getUsername());
            if (accounts.getPassword().length() > 0) {
                passwordField.setText(accounts.getPassword());
            }
        }
        accounts.close();

        accountHelper = new LiveStockConnection(this);

        // set action button click handlers
        btnTest.setOnClickListener(new AccountButtonClickListener(this));
    }

    /**
     * Called when the activity is being discarded.
     */
    @Override
    public void onDestroy() {
        // Persists the field contents on every destroy, rotation included. When either field is
        // empty nothing is written, so the previously stored credentials stay as they were.
        saveCredentials();
        if (progressDialog != null) progressDialog.dismiss();
        Crouton.clearCroutonsForActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.account, menu);
        return(super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent mainIntent = new Intent(this, LiveStock.class);
                // CLEAR_TOP brings an existing LiveStock activity in this task to the front and
                // finishes those above it, this one included, instead of stacking a new main
                // screen.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
                handled = true;
                break;
            case R.id.menu_recover_db:
                recoverDatabase();
                handled = true;
                break;
            case R.id.menu_clear:
                // Only the on-screen fields are cleared. Because saveCredentials skips empty
                // fields, leaving the screen right after clearing does not erase the stored
                // credentials either.
                usernameField.setText("");
                passwordField.setText("");
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return(handled);
    }

    /**
     * Recover the database from the SD card.
     */
    private void recoverDatabase() {
        // The check is repeated at selection time, so if storage was unmounted or the backup
        // removed after the menu was prepared, nothing happens and the screen stays open.
        if(isExternalStorageMounted() && hasRecoverableBackup()) {
            new ImportDataFileTask(this).execute();
            //noinspection EmptyCatchBlock
            try {
                // Finishes after a fixed one-second pause on the UI thread; nothing here waits on
                // or checks the import task's outcome. An interrupt only ends the pause early.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            finish();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Uses the same test as recoverDatabase, so the item is disabled whenever storage is not
        // mounted or no backup file exists.
        if(isExternalStorageMounted() && hasRecoverableBackup()) {
            menu.findItem(R.id.menu_recover_db).setEnabled(true);
        } else {
            menu.findItem(R.id.menu_recover_db).setEnabled(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Start the process of logging in.
     */
    final void startLogin() {
        Resources res = context.getResources();
        String username = usernameField.getText().toString();
         String password = passwordField.getText().toString();

        // Both fields need at least one character, and whitespace counts, so a single space
        // passes. The dialog is indeterminate and not cancelable, so Back cannot dismiss it.
        if (username.length() >= 1 && password.length() >= 1) {
            // Open a dialog telling the user we're working (or failing at it).
            progressDialog = ProgressDialog.show(this, res.getString(R.string.dialog_talking_to_istock),
                    res.getString(R.string.dialog_preparing_to_login), true, false);
            // Set before the thread starts so the caller gets RESULT_CANCELED unless
            // finishWithSuccess later replaces it with RESULT_OK.
            setResult(Activity.RESULT_CANCELED);
            // Do all the work to log in in a thread so the UI can keep responding.
            Thread logonProcess = new LoginThread(this, username, password);
            // The thread gets the strings read above, so edits to the fields after this point do
            // not change the login in progress.
            logonProcess.start();
        } else {
            showMessage(MessageType.WARN,res.getString(R.string.error_user_and_pass_are_needed));
        }
    }

    /**
     * Everything's worked!
     */
    final void finishWithSuccess() {
        Log.i("LiveStockAccount","allDone");
        // Must precede finish for the caller to receive RESULT_OK.
        setResult(Activity.RESULT_OK);
        Crouton.clearCroutonsForActivity(this);
        finish();
    }

    final void showMessage(MessageType t, String s) {
        // MessageType.OK selects Style.CONFIRM and every other type selects Style.ALERT; show()
        // is then called on the result straight away.
        Crouton.makeText(this,s,t== MessageType.OK?Style.CONFIRM:Style.ALERT).show();
    }

    /**
     * Save the credentials to the database.
     */
    final Boolean saveCredentials() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        Boolean success;
        // Updated on every call, even when nothing is saved, so it can hold an empty string or a
        // username that was never stored.
        lastUsername = username;
        // Not enough data entered
        if (username.length() <= 0 || password.length() <= 0) {
            success = false;
        } else {
            LiveStockDatabase.getInstance(this).saveUserCredentials(username, password);
            success = true;
        }

        return (success);
    }

    /**
     * Called after a successful login test. finishWithSuccess has already closed the screen and
     * the fields keep what was entered, so onDestroy saves it; there is nothing to redraw.
     */
    final void updateViews() {
    }

    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state passes; MEDIA_MOUNTED_READ_ONLY gives false.
        return(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    public static boolean hasRecoverableBackup() {
        // Built only for its last path segment, LiveStock2, which names the backup file; the
        // internal database file itself is never checked.
        File f = new File(Environment.getDataDirectory()
                + "/data/uk.co.valretix.android.livestock2/databases/LiveStock2");
        File extLiveStockBackupDir = new File(Environment.getExternalStorageDirectory(), "livestockdata");
        boolean dirExists = extLiveStockBackupDir.exists();
        boolean fileReallyMightExist = false;
        if (dirExists) {
            File extLiveStockDb = new File(extLiveStockBackupDir, f.getName());
            fileReallyMightExist = extLiveStockDb.exists();
        }

        // True only when livestockdata exists under external storage and holds a file named
        // LiveStock2; the directory alone gives false.
        return(dirExists && fileReallyMightExist);
    }

}
