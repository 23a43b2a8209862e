/*
 * Lets the user set or cancel a movement alert on the current device by SMS. The dialog offers
 * three radio choices, and the distance spinner is enabled only for the custom one. On Send, the
 * command goes out with the device's stored password. If no password is stored, a PasswordDialog
 * is shown first and MainActivity later calls SendMessage with the typed passcode, which relies on
 * this dialog still being open under the tag MOD. SendMessage fills in the device model's message
 * format and passes the result to MainActivity.sendSMS.
 */
package com.bridara.gpstrackercontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class MovementOptionDialog extends DialogFragment {

	private View thisView;
	private Device currDevice;
	private GPSTCDataSource datasource;
	private List<Integer> distances;

	private static final String TAG = "GPSTC.MovementOptionDialog";

	/**
	 * Used when the framework recreates the fragment; onCreateDialog then fetches the data source
	 * and device from MainActivity.
	 */
	public MovementOptionDialog ()
	{
	
	}
	
	public MovementOptionDialog (Device currDevice, GPSTCDataSource ds)
	{
		this.currDevice = currDevice;
		datasource = ds;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A null data source means the no-argument constructor was used, so both fields are
		// reloaded from the host activity.
		if (datasource == null)
		{
			datasource = ((MainActivity)getActivity()).getDataSource();
			currDevice = datasource.getCurrDevice();
		}
		
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());

		// Load distances array
		distances = new ArrayList<Integer>();
		distances.add(50);
		distances.add(100);
		distances.add(150);
		distances.add(250);
		distances.add(300);
		distances.add(350);
		distances.add(400);
		distances.add(450);
		distances.add(500);
		distances.add(600);
		distances.add(700);
		distances.add(800);
		distances.add(900);
		distances.add(1000);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		thisView = inflater.inflate(R.layout.dialog_movementoptions, null);

		// Setup Distance Spinner
		setupDistanceSpinner();

		RadioGroup rdGroup = (RadioGroup) thisView.findViewById(R.id.rgMove);

		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				Spinner distanceSpinner = (Spinner) thisView.findViewById(R.id.distancepicker);
				// The spinner is enabled only while the custom choice is checked, and any other
				// choice disables it again.
				distanceSpinner.setEnabled(checkedId == R.id.movementcustom);
			}

		});

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builder.setView(thisView);

		// Add action buttons
		builder.setTitle("Movement command").setPositiveButton("Send Message", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// An empty stored password means the user must type one; that value reaches
				// SendMessage through MainActivity.onDialogPositiveClick.
				if (currDevice.getPassword().length() == 0) {
					PasswordDialog pd = new PasswordDialog();
					pd.show(getFragmentManager(), "");
				} else {
					SendMessage(currDevice.getPassword());
				}
			}
		}).setNegativeButton("Cancel", null);

		return builder.show();
	}

	@SuppressLint("DefaultLocale")
	public void SendMessage(String password) {

		RadioGroup rg = (RadioGroup) thisView.findViewById(R.id.rgMove);
		int selectedID = rg.getCheckedRadioButtonId();
		MessageFormat mf = null;
		String message = "";

		// Both set choices use the MOVEMENT_SET format and differ only in the distance inserted.
		if (selectedID == R.id.movementcustom || selectedID == R.id.movementdefault) {

			String strDistance;

			if (selectedID == R.id.movementcustom) {

				Spinner distanceSpinner = (Spinner) thisView.findViewById(R.id.distancepicker);
				int distance = distances.get(distanceSpinner.getSelectedItemPosition());

				// Zero-padded to four digits: 50 becomes 0050 and 1000 stays 1000.
				strDistance = String.format(Locale.US, "%04d", distance);
			} else {
				strDistance = "0200";
			}

			mf = datasource.getMessageFormatByType("MOVEMENT_SET", currDevice.getModelID());
			// The _DISTANCE_ and _PASS_ placeholders in the model's format are replaced by plain
			// text substitution.
			message = mf.getMessageSendFormat().replace("_DISTANCE_", strDistance).replace("_PASS_", password);
		}
		
		if (selectedID == R.id.cancelmovement) {
			mf = datasource.getMessageFormatByType("MOVEMENT_CANCEL", currDevice.getModelID());
			message = mf.getMessageSendFormat().replace("_PASS_", password);
		}
		
		// An empty message, as when no radio button is checked, sends nothing and leaves the
		// dialog open.
		if (message.length() > 0) {
			Log.i(TAG, "Sending Message");
			Log.i(TAG, message);
			((MainActivity)getActivity()).sendSMS(currDevice.getPhoneNumber(), message, mf.getMessageTypeID());
			dismiss();
		}

	}

	public void setupDistanceSpinner() {
		Spinner distSpinner = (Spinner) thisView.findViewById(R.id.distancepicker);

		// Creating adapter for spinner
		ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, distances);

		// Drop down layout style
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		distSpinner.setAdapter(dataAdapter);

		// Starts disabled because no choice has enabled it yet; the check listener turns it on
		// only for the custom choice.
		distSpinner.setEnabled(false);
	}

}
