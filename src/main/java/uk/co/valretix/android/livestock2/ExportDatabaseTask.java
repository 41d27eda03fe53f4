package uk.co.valretix.android.livestock2;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Copies the app database to external storage in the background, at most once every four hours.
 */
class ExportDatabaseTask extends AsyncTask {
	
	final LiveStockService service;
	
	ExportDatabaseTask(LiveStockService aService) {
		service = aService;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return exportDatabase((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object aResult) {
		onExportFinished((Boolean)aResult);
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	protected Boolean exportDatabase(String... args) {
		
		Log.d("ExportDatabaseFileTask", "entry");

		// The live database file, in the package's databases folder.
		final File dbFile=service.getDatabasePath("LiveStock2");
		final File exportDir = new File(Environment.getExternalStorageDirectory(),"livestockdata");
		if (!exportDir.exists()) {
			exportDir.mkdirs();
		}

		final File file = new File(exportDir, dbFile.getName());
		Boolean moveFile = true;

		Log.d("ExportDatabaseFileTask", "checking if we should make a backup");

		if (file.exists()) {
			long nowStamp = System.currentTimeMillis();
			long dataStamp = file.lastModified(); 
			long timeSinceLastBackup = nowStamp - dataStamp;
			long dateCutoff = 1000 * 60 * 60 * 4; // 4 hours

			// Example: a backup that is 3 hours old is kept, while one that is 5 hours old is
			// replaced unless it is larger than the live database.
			if (timeSinceLastBackup < dateCutoff) {
				moveFile = false;
			} else if (dbFile.exists() && file.length() > dbFile.length()) {
				// extra sanity check: don't overwrite a backup that is
				// larger than the current database
				moveFile = false;
			}
		}

		if (moveFile) {
			Log.d("ExportDatabaseFileTask", "we should!");
			File tempFile = new File(exportDir, "tmp");
			

			try {
				// copy to a temp file, then rename it to the actual file,
				// so that a failed copy doesn't leave a broken backup
				Log.d("ExportDatabaseFileTask", "creating temp file");
				// The copy goes to a temporary file first, so an interrupted copy never truncates
				// the existing backup. The return value of renameTo is ignored.
				tempFile.createNewFile();
				Log.d("ExportDatabaseFileTask", "copying");
				copyFile(dbFile, tempFile);
				Log.d("ExportDatabaseFileTask", "renaming");
				tempFile.renameTo(file);
				Log.d("ExportDatabaseFileTask", "done!");
				return true;
			} catch (Exception e) {
				ErrorLog.logMessage(service.getApplicationContext(),e.toString());
				Log.e("ExportDataFileTask", e.getMessage(), e);
				return false;
			}

		} else {
			// Returns false both when the backup was skipped and when it failed.
			return false;
		}

	}
	
	protected void onExportFinished(Boolean b) {
	}

	
	/**
	 * Copy src to dst through file channels, closing both channels
	 * when done.
	 */
	void copyFile(File src, File dst) throws IOException {
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try {
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} finally {
			if (inChannel != null) {
				inChannel.close();
			}
			if (outChannel != null) {
				outChannel.close();
			}

		}
	}
}
