/*
 * Shows a list of site mail and opens single messages in a dialog. onStart launches a new
 * SitemailListTask with this activity each time the screen starts. populateList turns mailRows
 * into list entries after stripping HTML. showBody stores a message body and opens dialog 3.
 * onCreateDialog builds the two progress dialogs and the message dialog, and progressDialog always
 * points at the latest progress dialog, so populateList and showBody can cancel it before showing
 * their results.
 */
package uk.co.valretix.android.livestock2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveStockSitemail extends ActionBarActivity 
{
	/**
	 * Each row is read as state, sender, subject and date at indexes 0 to 3.
	 */
	String mailRows[][];
	String subjectText;
	String bodyText;
	private ProgressDialog progressDialog;
	private SitemailListTask fetchTask;
	SitemailBodyTask bodyTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sitemail_list);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// A new task runs on every start, so returning to the screen fetches the list again.
		fetchTask = new SitemailListTask(this, this);
		fetchTask.execute();
	}
	
	@Override
	protected Dialog onCreateDialog(int p_id) 
	{
		// These ids match the numbers passed to showDialog; showBody opens the message dialog with
		// 3.
		final int FETCH_DIALOG = 1;
		final int FETCH_DIALOG_CONTENT = 2;
		final int MESSAGE_DIALOG = 3;
		Dialog dialog = null;
		
		AlertDialog.Builder builder;
		switch (p_id)
		{
		case FETCH_DIALOG:
			// Progress while the message list is fetched
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.dialog_talking_to_istock);
			progressDialog.setMessage(getString(R.string.dialog_fetching_sitemail_details));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		case FETCH_DIALOG_CONTENT:
			// Progress while a message's content is fetched
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.dialog_talking_to_istock);
			progressDialog.setMessage(getString(R.string.dialog_fetching_sitemail_content));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			dialog = progressDialog;
			break;
		case MESSAGE_DIALOG:
			// Shows a message, with whitespace collapsed and div/bold tags stripped
			builder = new AlertDialog.Builder(this);
			// Missing text is replaced with red bold HTML naming the gap, so the calls below never
			// run on null.
			if (bodyText == null) bodyText = "<b><font color='#ff0000'>***" + getString(R.string.sitemail_no_text) + "***</font></b>";
			if (subjectText == null) subjectText = "<b><font color='#ff0000'>***" + getString(R.string.sitemail_no_subject) + "***</font></b>";
			// Runs of whitespace become one space before tags are stripped. The body pattern
			// removes opening and closing div tags such as "<div class='m'>" and "</div>", and
			// Html.fromHtml renders what is left. The title pattern removes "<b>" and "</b>", and
			// the title is set as plain text, so any other tag stays visible there.
			builder.setMessage(Html.fromHtml(bodyText.trim()
					.replaceAll("\\s+", " ")
					.replaceAll("<[^ ]?div[^>]*>", "")
					))
					.setTitle(subjectText
							.replaceAll("\\s+", " ")
							.replaceAll("<[^ ]?b>", "")
							)
					.setCancelable(false)
					.setPositiveButton("OK", new SitemailDialogClickListener(this));
					
			dialog = builder.create();
			break;
		}
		
		return dialog;
	}
	
    final void showBody(String bodyText)
    {
    	// The field is null if no progress dialog was ever created, hence the check.
    	if (progressDialog != null)  progressDialog.cancel();
    	this.bodyText = bodyText;
		try
		{
	    	// Exceptions from showDialog are only logged, so a failure leaves neither the message
	    	// nor a progress indicator on screen.
	    	showDialog(3);
		}
		catch (Exception e)
		{
			Log.e("LiveStockSitemail", e.toString());
		}
    }
	
	final void populateList()
	{
		if (progressDialog != null)  progressDialog.cancel();
		
		ListView lv = (ListView) findViewById(R.id.mailTable);
	    // The listener is attached before the empty check below, so it is set even when there are
	    // no rows.
	    lv.setOnItemClickListener(new SitemailItemClickListener(this));

		String[] from = new String[]{"state", "from", "subject", "date"};
		int[] to = new int[]{R.id.maillist_state, R.id.maillist_from, R.id.maillist_subject, R.id.maillist_date};
	    
		List<Map<String,?>> mailData = new ArrayList<Map<String,?>>();

		String state;
		String from_;
		String subject;
		String date;
		
		// With no rows the method returns before setting an adapter, so the list keeps whatever it
		// showed before.
		if (mailRows == null) return;
		for (int i = 0; i < mailRows.length; i++) 
		{
			// A row needs a non-empty state at index 0; null rows and rows with an empty state are
			// left out entirely.
			if (mailRows[i] == null || mailRows[i][0] == null || mailRows[i][0].length() <= 0) continue;
			
			Map<String, Object> map = new HashMap<String, Object>();
			state = mailRows[i][0];
			map.put("state", "(" + state + ")");
			try
			{
				// Each cell is cleaned in its own try, so a null cell or a row shorter than four
				// entries gives a placeholder instead of dropping the row; for example, "<a
				// href='x'>Bob</a>" becomes "Bob".
				from_ = mailRows[i][1].replaceAll("<[^>]+>", "").trim();
			}
			catch (Exception e)
			{
				from_ = "*" + getString(R.string.sitemail_unknown_sender) + "*";
			}
			map.put("from", from_);
			try
			{
				// After tags are removed, the first run of repeated prefixes collapses, so "RE:
				// RE: Hello" becomes "RE: Hello".
				subject = mailRows[i][2].replaceAll("<[^>]+>", "")
						.replaceFirst("(\\bRE:\\s)+", "RE: ")
						.trim();
			}
			catch (Exception e)
			{
				subject = "*" + getString(R.string.sitemail_unknown_subject) + "*";
			}
			map.put("subject", subject);
			try
			{
				// Non-breaking space entities become plain spaces, so "3&nbsp;days" gives "3
				// days".
				date = mailRows[i][3].replaceAll("&nbsp;", " ").trim();
			}
			catch (Exception e)
			{
				date = "*" + getString(R.string.sitemail_unknown_date) + "*";
				Log.d("mail date", e.toString());
			}
			map.put("date", date);
			mailData.add(map);
		}
		// Show the messages in the list
		SimpleAdapter adapter = new SimpleAdapter(this, mailData, R.layout.sitemail_listrow, from, to);
		lv.setAdapter(adapter);		
	}

}
