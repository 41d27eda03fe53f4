/*
 * Copies the file named after the "LiveStock2" database from a "livestockdata" folder on external
 * storage over the app's own database file. The copy runs on a background thread, and the result
 * goes to onImportFinished on the UI thread. onImportFinished is empty here, so a subclass
 * overrides it to react to the result.
 */
package uk.co.valretix.android.livestock2;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

class ImportDataFileTask extends AsyncTask<String, Void, Boolean> {
	
	ImportDataFileTask(LiveStockAccount a) {
		account = a;
	}
	
	final LiveStockAccount account;
	
	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Boolean doInBackground(String... filenames) {
		return importData(filenames);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onImportFinished(result);
	}
	
	protected Boolean importData(String ... filenames) {
		File dbFile=account.getDatabasePath("LiveStock2");
		File exportDir = new File(Environment.getExternalStorageDirectory(), "livestockdata");
		// If the folder is missing, the task returns false without touching the database.
		if (!exportDir.exists()) { 
			return false;
		}
		else{
			// The source file has the same name as the database file.
			File file = new File(exportDir, dbFile.getName());
			try {
				// Creates the destination if it is absent. The FileOutputStream in copyFile then
				// truncates it before writing.
				dbFile.createNewFile();
				copyFile(file, dbFile);
				return true;
			} 
			catch (IOException e) {
				// A missing source file raises FileNotFoundException, which is an IOException, so
				// it is also logged and reported as false.
				Log.e("ImportDataFileTask", e.getMessage(), e);
				return false;
			}
		}

	}
	
	protected void onImportFinished(Boolean status) {
	}
	
	void copyFile(File src, File dst) throws IOException
	{
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = new FileOutputStream(dst).getChannel();
	    try
	    {
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    finally
	    {
	        if (inChannel != null)
	           inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
}
