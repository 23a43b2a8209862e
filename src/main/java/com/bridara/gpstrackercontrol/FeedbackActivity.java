/*
 * A feedback form whose onCreate fills a table and two parallel lists from its own data source:
 * messageList holds the digit-masked texts to send, and ids holds the matching row ids.
 * sendMessages validates the fields, shows a blocking spinner and starts PostJSON off the UI
 * thread. The result comes back through processResult, which dismisses the spinner and either
 * reports failure or marks the sent rows so that later getUnknownMessages calls skip them.
 */
package com.bridara.gpstrackercontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects feedback fields and, when ticked, the current device's unrecognised messages, posts them
 * as JSON, and on success marks those messages so they are not offered again.
 */
public class FeedbackActivity extends Activity {
	private EditText emailEdit, descriptionEdit, commentsEdit;
	private CheckBox sendUnknownCheck;
	private GPSTCDataSource datasource;
	/**
	 * Texts of the unknown messages in table order; entry i pairs with the row id at index i of
	 * ids.
	 */
	private JSONArray messageList;
	/**
	 * Row ids that updateFeedbackMessages marks after a successful post.
	 */
	private List<Long> ids;
	private Device currentDevice;
	private static final String TAG = "GPSTC.FeedbackActivity";
	private ProgressDialog mDialog;
	/**
	 * Kept so that onDestroy can cancel a post that is still running.
	 */
	private AsyncTask<JSONObject, Void, Boolean> postTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		emailEdit = (EditText) findViewById(R.id.feedbackEmail);
		descriptionEdit = (EditText) findViewById(R.id.trackerDesc);
		commentsEdit = (EditText) findViewById(R.id.comments);
		sendUnknownCheck = (CheckBox) findViewById(R.id.unknownMsgsCheck);
		messageList = new JSONArray();

		// This activity opens its own data source rather than using MainActivity's, and onDestroy
		// closes it.
		datasource = new GPSTCDataSource(getApplicationContext());
		datasource.open();
		
		ids = new ArrayList<Long>();
		
		currentDevice = datasource.getCurrDevice();
		
		// An empty list leaves the table blank and messageList empty, so ticking the box then
		// sends an empty array.
		List<MessageLog> messages = datasource.getUnknownMessages(currentDevice.getId());
		if (messages.size()>0) {
			ListIterator<MessageLog> li = messages.listIterator();

			TableLayout table = (TableLayout) findViewById(R.id.dataTable);
			MessageLog message;
			while(li.hasNext()) {
				message = li.next();
				// Adds one single-cell row per message, in the order the query returns them.
				TableRow tr = new TableRow(getApplicationContext());
				
				TextView text = new TextView(getApplicationContext());
				text.setText(message.getMessageText());
				messageList.put(message.getMessageText());
				ids.add(message.getId());
				
				tr.addView(text);
				table.addView(tr);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_settings, menu);
		return true;
	}

	/**
	 * This is overriden to ensure that any connection to the database is
	 * closed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(false) does not interrupt a request already in flight; only the result is
		// dropped.
		if (postTask != null)
			postTask.cancel(false);
		datasource.close();
	}

	@SuppressLint("NewApi")
	public void sendMessages(View view) {	    
		// A light red background used to flag an email that fails the pattern.
		int errorColor = Color.rgb(255, 181, 181);
		
		String email = emailEdit.getText().toString().trim();
		String deviceDescription = descriptionEdit.getText().toString().trim();
		String comments = commentsEdit.getText().toString().trim();
		boolean sendMessages = sendUnknownCheck.isChecked();
		
		// All three text fields empty stops here, even when the messages box is ticked.
		if (email.length() == 0 && comments.length() == 0 && deviceDescription.length() == 0) {
            Toast.makeText(getBaseContext(), "Please complete at least one field", Toast.LENGTH_LONG).show();
		}
		// Perform email check if provided
		else if (email.length() != 0 && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			// An email that is present but fails the pattern only colours the field, and nothing
			// is sent.
			emailEdit.setBackgroundColor(errorColor);
		} else if (Patterns.EMAIL_ADDRESS.matcher(email).matches() ||
				comments.length() > 0 ||
				deviceDescription.length() > 0 ||
				sendMessages
				) {
			// Reaching here means at least one text field is filled and any email matches, so the
			// condition above holds. Empty fields are still sent as empty strings, and messages is
			// an empty array when the box is unticked.
			JSONObject obj = new JSONObject();
			try {
				obj.put("email", email);
				obj.put("deviceDescription", deviceDescription);
				obj.put("comments", comments);
				obj.put("messages", sendMessages ? messageList : new JSONArray());

				// The whole payload, including the email and message texts, is written to the log.
				Log.i(TAG, obj.toString());

				mDialog = new ProgressDialog(this);
				mDialog.setMessage("Please wait...");
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The spinner cannot be cancelled, so it stays until processResult dismisses it.
				mDialog.setCancelable(false);
				mDialog.show();

				// The post runs off the UI thread, and the outcome comes back through
				// processResult unless onDestroy cancelled it first.
				postTask = new PostJSON(this).execute(obj);

			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}

	public void processResult(boolean success) {
		// mDialog is the spinner created by the sendMessages call that started this post.
		mDialog.dismiss();

		// On failure the form stays filled so the user can submit again. The checkbox is read
		// again when the reply arrives, not when the post was started.
		if (!success) {
			Toast.makeText(getBaseContext(), "Submission failed, please try again",
					Toast.LENGTH_LONG).show();
		} else {
			// Update selected messages with typeID as -2 to 
			// indicate they have been provided to developer as feedback
			if (sendUnknownCheck.isChecked())
				datasource.updateFeedbackMessages(ids);
			Toast.makeText(getBaseContext(), "Your feedback has been sent.", Toast.LENGTH_LONG).show();
			// Finishing leads to onDestroy, which closes the data source.
			finish();
		}
	}

	public class PostJSON extends AsyncTask<JSONObject, Void, Boolean> {
		/**
		 * The activity that receives the result on the UI thread.
		 */
		FeedbackActivity act;

		public PostJSON(FeedbackActivity a) {
			act = a;
		}

		@Override
		protected Boolean doInBackground(JSONObject... params) {

			// Only the first argument is posted.
			JSONObject obj = params[0];

			HttpClient httpclient = new DefaultHttpClient();
			// The system property feedback.url points the post elsewhere, e.g. at the replacement
			// server in stubs/.
			HttpPost httppost = new HttpPost(System.getProperty("feedback.url", "http://feedback.example/feedback.php"));

			try {
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();

				// The JSON is sent as a single URL-encoded form field named json.
				pairs.add(new BasicNameValuePair("json", obj.toString()));

				httppost.setEntity(new UrlEncodedFormEntity(pairs));
				HttpResponse response = httpclient.execute(httppost);
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));
				// Only the first line of the reply is read. Success needs it to be exactly ok, so
				// any other text, an empty body or a network exception gives false.
				String responseText = reader.readLine();
				Log.i("asyncjson", responseText);

				return ("ok".equals(responseText));

			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
			// Reached after either caught exception; those errors are not logged.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			Log.i(TAG, "In onPostExecute status: " + success);
			// Runs on the UI thread, so processResult may update views and show toasts.
			act.processResult(success);
		}
	}
}
