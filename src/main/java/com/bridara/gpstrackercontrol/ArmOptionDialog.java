/*
 * Shows a dialog that reports the arm state found in the device's most recent received arm or
 * disarm reply, and lets the user send an arm or disarm SMS to the tracker. Each button first
 * records the chosen action in isArm. It then either sends at once with the stored password or
 * opens a PasswordDialog when none is stored. SendMessage builds the text from the model's ARM or
 * DISARM send format and hands it to the hosting MainActivity to send.
 */
package com.bridara.gpstrackercontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageFormat;

@SuppressLint("DefaultLocale") 
public class ArmOptionDialog extends DialogFragment {
	/**
	 * These are the values returned by GPSTCDataSource.getLastArmDisarmMessageLog, and
	 * onCreateDialog switches on them to pick the message.
	 */
	public static final int ARMED_STATE = 1;
	public static final int DISARMED_STATE = 2;
	public static final int UNKNOWN_STATE = 3;
	
	/**
	 * Set by whichever button was pressed and read later by SendMessage, so it must be set before
	 * any call to SendMessage.
	 */
	private boolean isArm;
	private Device currDevice;
	private GPSTCDataSource datasource;
	private View thisView;
	private static final String TAG = "GPSTC.ArmOptionDialog";

	//Required for fragment to inflate from UI
	public ArmOptionDialog(){};
	
	/**
	 * Used when the caller already holds the device and an open data source, in which case
	 * onCreateDialog skips loading them.
	 */
	public ArmOptionDialog(Device currDevice, GPSTCDataSource ds) {
		this.currDevice = currDevice;
		datasource = ds;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());

		//Take the activity's data source if the default constructor was called i.e. inflated from UI
		if (datasource == null) {
			// Requires the hosting activity to be MainActivity; the current device read here is
			// the Device row with the highest _id.
			datasource = ((MainActivity) getActivity()).getDataSource();
			currDevice = datasource.getCurrDevice();
		}

		thisView = getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null);

		TextView msg = (TextView) thisView.findViewById(R.id.messageTextView);
		
		String startChunk = "The last message log shows the device is ";
		String endChunk = ".\n\nThis may have been changed via a remote fob or SMS sent from another mobile.";
		
		switch(datasource.getLastArmDisarmMessageLog(currDevice.getId())) {
			case ARMED_STATE: 
				Spannable WordtoSpan = new SpannableString(startChunk+"ARMED"+endChunk);
			    // The colour covers only the state word. The prefix is 41 characters long, so
			    // ARMED is coloured from 41 to 46, and DISARMED below from 41 to 49.
			    WordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), startChunk.length(), (startChunk+"ARMED").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    msg.setText(WordtoSpan);
			    break;
			case DISARMED_STATE:
				Spannable WordtoSpan2 = new SpannableString(startChunk+"DISARMED"+endChunk);
			    WordtoSpan2.setSpan(new ForegroundColorSpan(Color.GREEN), startChunk.length(), (startChunk+"DISARMED").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    msg.setText(WordtoSpan2);
			    break;
			case UNKNOWN_STATE:
				msg.setText("The state of this device is UNKNOWN as there are no Arm/Disarm messages logged.");
				break;
		}
		
		builder.setView(thisView);

		builder
		.setTitle("Arm/Disarm tracker")
		.setPositiveButton("Arm Tracker",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				isArm=true;
				// An empty stored password hands over to PasswordDialog instead of sending an SMS
				// with no password.
				if (currDevice.getPassword().length() == 0) {
					PasswordDialog pd = new PasswordDialog();
					pd.show(getFragmentManager(), "");
				} else {
					SendMessage(currDevice.getPassword());
				}
			}
		})
		.setNegativeButton("Disarm Tracker",  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				isArm=false;
				
				if (currDevice.getPassword().length() == 0) {
					PasswordDialog pd = new PasswordDialog();
					pd.show(getFragmentManager(), "");
				} else {
					SendMessage(currDevice.getPassword());
				}
			}
		});

		// Return the AlertDialog
		return builder.show();
	}

	@SuppressLint("DefaultLocale")
	public void SendMessage(String password) {
		MessageFormat mf;
		if (isArm) {
			mf = datasource.getMessageFormatByType("ARM", currDevice.getModelID());
		} else {
			mf = datasource.getMessageFormatByType("DISARM", currDevice.getModelID());
		}
		
		// Every _PASS_ placeholder is replaced; for example, a send format "CMD_PASS_" with
		// password 1234 gives "CMD1234".
		String message = mf.getMessageSendFormat().replace("_PASS_", password);
		
		// An empty result sends nothing and skips the dismiss call.
		if (message.length()>0) {
		 	Log.i(TAG, "Sending Message");
			Log.i(TAG, message);

			((MainActivity) getActivity()).sendSMS(currDevice.getPhoneNumber(),message, mf.getMessageTypeID());
			   
			this.dismiss();
		}
	}
}
