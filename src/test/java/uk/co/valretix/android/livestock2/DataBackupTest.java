/*
 * Checks ExportDatabaseTask, which copies the live LiveStock2 database to livestockdata/LiveStock2
 * on external storage, and the restore run from LiveStockAccount's recover menu item. Each test
 * starts without a database, with external storage reported as mounted and AsyncTask work run
 * inline, so execute(...).get() returns at once. The export test sets the backup's size and
 * modified time by hand to reach each case: a recent backup is kept, a larger one is never
 * overwritten, and only an old, not larger one is replaced.
 */
package uk.co.valretix.android.livestock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The backup of the database to external storage after an update run, and its restore from the account screen. */
@RunWith(RobolectricTestRunner.class)
public class DataBackupTest {

	private static final long FIVE_HOURS = 5 * 60 * 60 * 1000L;

	private Context context;
	private File live, backup;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		DataStoreTest.resetDatabase(context);
		// Runs AsyncTask background work on the calling thread, so get() does not wait on another
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only the location of the file; it exists once a test first uses the database.
		live = context.getDatabasePath("LiveStock2");
		backup = new File(new File(Environment.getExternalStorageDirectory(), "livestockdata"), "LiveStock2");
	}

	/** As the service's handler starts it at the end of an update run. */
	private Object export() throws Exception {
		// The task takes the service as its context, as it does at the end of an update run.
		LiveStockService service = Robolectric.buildService(LiveStockService.class).create().get();
		return new ExportDatabaseTask(service).execute(new String[] {}).get();
	}

	/**
	 * setLength truncates or zero-pads the file. The modified time is set after closing, since the
	 * write would otherwise update it.
	 */
	private static void resize(File f, long length, long modified) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(length);
		raf.close();
		f.setLastModified(modified);
	}

	@Test
	public void backsUpTheLiveDatabaseAtMostEveryFourHoursAndNeverOverALargerBackup() throws Exception {
		// Saving metadata creates the live database file, so the first export has something to
		// copy.
		LiveStockDatabase.getInstance(context).saveMetadata("statsReload", "2024-03-05");
		assertEquals(true, export());
		assertTrue(Files.readAllBytes(live.toPath()).length > 0);
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(live.toPath()), Files.readAllBytes(backup.toPath())));

		// A backup one minute old is kept even though it is smaller than the live file.
		resize(backup, 100, System.currentTimeMillis() - 60 * 1000L);
		assertEquals(false, export());
		assertEquals(100, backup.length());

		// A backup five hours old but 4096 bytes larger than the live file is left as it is.
		resize(backup, live.length() + 4096, System.currentTimeMillis() - FIVE_HOURS);
		assertEquals(false, export());
		assertEquals(live.length() + 4096, backup.length());

		// An old backup that is not larger than the live file is overwritten, after which the two
		// lengths match.
		resize(backup, 100, System.currentTimeMillis() - FIVE_HOURS);
		assertEquals(true, export());
		assertEquals(live.length(), backup.length());
	}

	@Test
	public void noBackupWithoutALiveDatabase() throws Exception {
		// No database has been used yet, so there is no live file; export returns false and
		// creates nothing.
		assertEquals(false, export());
		assertFalse(backup.exists());
	}

	@Test
	public void restoresTheBackupFromTheAccountScreenMenu() throws Exception {
		LiveStockDatabase db = LiveStockDatabase.getInstance(context);
		db.saveMetadata("statsReload", "2024-03-05");
		backup.getParentFile().mkdirs();
		Files.copy(live.toPath(), backup.toPath());
		// The backup holds the earlier statsReload value and only the live database gets the later
		// one, so reading the earlier value back proves the restore happened.
		db.saveMetadata("statsReload", "2024-03-09");

		LiveStockAccount account = Robolectric.buildActivity(LiveStockAccount.class).setup().get();
		shadowOf(account).clickMenuItem(R.id.menu_recover_db);
		// The account screen finishes after a successful restore.
		assertTrue(account.isFinishing());
		assertEquals("2024-03-05", db.getMetadata("statsReload"));
	}

	@Test
	public void restoreWithoutABackupFileLeavesTheDatabase() throws Exception {
		LiveStockDatabase db = LiveStockDatabase.getInstance(context);
		db.saveMetadata("statsReload", "2024-03-09");
		// The folder exists but holds no backup file.
		backup.getParentFile().mkdirs();

		LiveStockAccount account = Robolectric.buildActivity(LiveStockAccount.class).setup().get();
		shadowOf(account).clickMenuItem(R.id.menu_recover_db);
		// Without a backup file the screen stays open, and a direct import run reports false.
		assertFalse(account.isFinishing());
		assertEquals(false, new ImportDataFileTask(account).execute().get());
		assertEquals("2024-03-09", db.getMetadata("statsReload"));
	}
}
