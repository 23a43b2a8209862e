/*
 * Lets the user pick a location-tracking command for the current device and sends it as an SMS
 * built from a stored message template. onCreateDialog builds the period list and inflates the
 * layout, and setupFrequencySpinner binds that list. Each frequency selection runs
 * setupCountSpinner, which rebuilds the count list for that period. The radio group enables both
 * spinners only for the periodic option. On the positive button, SendMessage reads the radio
 * choice and spinner positions, fills the TRACKING_SET or TRACKING_CANCEL template for the device
 * model, and hands the result to MainActivity.sendSMS; if the device has no password, a
 * PasswordDialog is shown instead.
 */
package com.bridara.gpstrackercontrol;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class LocationOptionDialog extends DialogFragment {

    // ---------- STATIC VARIABLES ---------- //
    private final static String TAG = "GPSTC.LocationOptionDialog";

    // ---------- PRIVATE VARIABLES ---------- //
    private Device currDevice;                  // The currently selected device
    private View thisView;                      // A reference to the Layout displayed in the dialog
    private List<TimePeriod> timePeriods;       // List of available time periods (second(s)/minute(s)/hour(s))
    /**
     * Rebuilt on every frequency change, its indexes match the count spinner's positions, and it
     * stays null until setupCountSpinner first runs.
     */
    private List<TimePeriod> countValues;       // List of available count values
    private GPSTCDataSource datasource;         // The database object

    // ---------- PUBLIC CONSTRUCTORS ---------- //
    public LocationOptionDialog() {}            // Empty constructor needed for when dialog is destroyed

    /**
     * After the fragment is recreated through the empty constructor both fields are null, and
     * onCreateDialog refills them.
     */
    public LocationOptionDialog(Device currDevice, GPSTCDataSource datasource) {
        this.currDevice = currDevice;
        this.datasource = datasource;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the datasource == null, rebuild the required data from the activity
        if (datasource == null) {
            // Requires the host activity to be MainActivity; the device is taken from the data
            // source's current selection.
            datasource = ((MainActivity) getActivity()).getDataSource();
            currDevice = datasource.getCurrDevice();
        }
        // Create our custom dialog, set the view
        CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
        // The order of this list matters: setupCountSpinner picks its count table by position 0 to
        // 4, and SendMessage reads the period back by spinner position. Values are seconds and
        // stay below 1000, so they fit the three-digit field.
        timePeriods = new ArrayList<>();
        timePeriods.add(new TimePeriod("30 Seconds", 30)); // Add the time periods, in seconds
        timePeriods.add(new TimePeriod("1 Minute", 60));
        timePeriods.add(new TimePeriod("2 Minutes", 120));
        timePeriods.add(new TimePeriod("3 Minutes", 180));
        timePeriods.add(new TimePeriod("4 Minutes", 240));
        // Kept in a field because the listeners and SendMessage look up views in it later.
        thisView = getActivity().getLayoutInflater().inflate(R.layout.dialog_locateoptions, null);
        // Populate the first spinner
        setupFrequencySpinner();
        // Events binding
        RadioGroup rdGroup = (RadioGroup) thisView.findViewById(R.id.rgLocate);
        rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int radioBtnId) {
                Spinner freqSpinner = (Spinner) thisView.findViewById(R.id.frequencypicker);
                Spinner countSpinner = (Spinner) thisView.findViewById(R.id.countpicker);
                // Only the periodic option enables the spinners; choosing once or cancel greys
                // them out but keeps their selections.
                countSpinner.setEnabled(radioBtnId == R.id.locateperiod);
                freqSpinner.setEnabled(radioBtnId == R.id.locateperiod);
            }
        });
        // Set Dialog attributes
        builder.setView(thisView);
        builder.setTitle("Location update command")
                .setPositiveButton("Send Message", new DialogInterface.OnClickListener() {
                    // With an empty stored password this click sends nothing and only opens the
                    // password dialog.
                    public void onClick(DialogInterface dialog, int id) {
                        // Fill the template and send the message
                        if (currDevice.getPassword().length() == 0) {
                            // Ask for a password and resend if necessary
                            PasswordDialog pd = new PasswordDialog();
                            pd.show(getFragmentManager(), "");
                        } else {
                            SendMessage(currDevice.getPassword());
                        }
                    }
                })
                .setNegativeButton("Cancel", null);
        return builder.show();
    }

    /**
     * When no radio button is checked, message stays empty, so nothing is sent and the dialog is
     * not dismissed here. For the set and cancel options, mf is used directly, so
     * getMessageFormatByType must return a template for the device model.
     */
    @SuppressLint("DefaultLocale")
    public void SendMessage(String password) {
        // Determine which option was selected and send the appropriate message
        RadioGroup rg = (RadioGroup) thisView.findViewById(R.id.rgLocate);
        int selectedID = rg.getCheckedRadioButtonId();
        MessageFormat mf = null;
        String message = "";
        if ((selectedID == R.id.locateperiod) || (selectedID == R.id.locateonce)) {
            String strPeriod, strDuration;
            // Are we sending an update in X seconds/minutes?
            if (selectedID == R.id.locateperiod) {
                // Get items from the UI
                Spinner freqSpinner = (Spinner) thisView.findViewById(R.id.frequencypicker);
                Spinner countSpinner = (Spinner) thisView.findViewById(R.id.countpicker);
                // Both lookups go by spinner position into the lists bound to these spinners, so
                // each list and its adapter must stay in step.
                int period = timePeriods.get(freqSpinner.getSelectedItemPosition()).getValue();
                int duration = countValues.get(countSpinner.getSelectedItemPosition()).getValue();
                // Zero-pads to three digits: 30 becomes "030", while 240 stays "240".
                strPeriod = String.format(Locale.US,"%03d",period);
                // 999 is the Until Cancelled entry, sent as "***" instead of a number.
                if (duration == 999) {
                    strDuration = "***";
                } else {
                    strDuration = String.format(Locale.US, "%03d", duration);
                }
            } else {
                // We're sending a one-time-only..
                strDuration = "001";
                // A one-time request uses the same template as periodic tracking, with interval
                // 001 and count 001.
                strPeriod = "001";
            }
            // Build the message
            mf = datasource.getMessageFormatByType("TRACKING_SET",currDevice.getModelID());
            message = mf.getMessageSendFormat();
            // String.replace swaps every occurrence; choosing 2 Minutes and 1 Hour fills
            // _INTERVAL_ with "120" and _COUNT_ with "030".
            message = message.replace("_INTERVAL_", strPeriod);
            message = message.replace("_COUNT_", strDuration);
            message = message.replace("_PASS_", password);
        }
        // or are cancelling all previous updates?
        if (selectedID == R.id.cancelprevious) {
            // Cancel uses its own template and fills only the password.
            mf = datasource.getMessageFormatByType("TRACKING_CANCEL",currDevice.getModelID());
            message = mf.getMessageSendFormat();
            message = message.replace("_PASS_", password);
        }
        // Did we successfully generate a message?
        if (message.length() > 0) {
            Log.i(TAG,"Sending Message");
            Log.i(TAG,message);
            ((MainActivity) getActivity()).sendSMS(currDevice.getPhoneNumber(),message,mf.getMessageTypeID());
            // The dialog closes only once a message has been handed to the activity.
            this.dismiss();
        }
    }

    /**
     * Binds timePeriods, so it must run after that list is built and the layout is inflated. The
     * spinner starts disabled until the radio group listener enables it for the periodic option.
     */
    public void setupFrequencySpinner() {
        // Setup the spinner to choose the timed-option period (seconds/minutes/hours)
        Spinner freqSpinner = (Spinner) thisView.findViewById(R.id.frequencypicker);
        // Setup the adapter and bind to spinner
        ArrayAdapter<TimePeriod> dataAdapter = new ArrayAdapter<>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, timePeriods);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        freqSpinner.setAdapter(dataAdapter);
        // Add event handler - trigger count spinner update
        freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Every selection rebuilds the count list, so countValues always follows the
                // chosen period.
                setupCountSpinner();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Intentionally blank
            }
        });
        // Disable by default
        freqSpinner.setEnabled(false);
    }

    /**
     * Builds one table per period position. Each entry's label is a total duration and its value
     * is how many reports at that period fill it. Entry 0 is always Until Cancelled (999), and a
     * position outside 0 to 4 leaves only that entry.
     */
    public void setupCountSpinner() {
        // Setup the spinner to choose the count number
        countValues = new ArrayList<>();
        Spinner freqSpinner = (Spinner) thisView.findViewById(R.id.frequencypicker);
        Spinner countSpinner = (Spinner) thisView.findViewById(R.id.countpicker);
        // Add the first value

        countValues.add(new TimePeriod("Until Cancelled", 999));
        // 30 Seconds
        if (freqSpinner.getSelectedItemPosition() == 0) {
            // Counts are duration divided by 30 s: 1 Minute is 60 / 30 = 2 reports, and 2 Hours is
            // 7200 / 30 = 240.
            countValues.add(new TimePeriod("1 Minute", 2));
            countValues.add(new TimePeriod("2 Minutes", 4));
            countValues.add(new TimePeriod("5 Minutes", 10));
            countValues.add(new TimePeriod("10 Minutes", 20));
            countValues.add(new TimePeriod("15 Minutes", 30));
            countValues.add(new TimePeriod("20 Minutes", 40));
            countValues.add(new TimePeriod("30 Minutes", 60));
            countValues.add(new TimePeriod("45 Minutes", 90));
            countValues.add(new TimePeriod("1 Hour", 120));
            countValues.add(new TimePeriod("1.5 Hours", 180));
            countValues.add(new TimePeriod("2 Hours", 240));
        }

        // 1 Minute
        if (freqSpinner.getSelectedItemPosition() == 1) {
            // At one-minute intervals the count equals the duration in minutes, so 4 Hours gives
            // 240.
            countValues.add(new TimePeriod("5 Minutes", 5));
            countValues.add(new TimePeriod("10 Minutes", 10));
            countValues.add(new TimePeriod("15 Minutes", 15));
            countValues.add(new TimePeriod("20 Minutes", 20));
            countValues.add(new TimePeriod("30 Minutes", 30));
            countValues.add(new TimePeriod("45 Minutes", 45));
            countValues.add(new TimePeriod("1 Hour", 60));
            countValues.add(new TimePeriod("1.5 Hours", 90));
            countValues.add(new TimePeriod("2 Hours", 120));
            countValues.add(new TimePeriod("3 Hours", 180));
            countValues.add(new TimePeriod("4 Hours", 240));
        }
        // 2 Minutes
        if (freqSpinner.getSelectedItemPosition() == 2) {
            // Duration divided by 120 s: 1 Hour gives 30, and 45 Minutes gives 22.5, listed as 23.
            countValues.add(new TimePeriod("10 Minutes", 5));
            countValues.add(new TimePeriod("20 Minutes", 10));
            countValues.add(new TimePeriod("30 Minutes", 15));
            countValues.add(new TimePeriod("45 Minutes", 23));
            countValues.add(new TimePeriod("1 Hour", 30));
            countValues.add(new TimePeriod("1.5 Hours", 45));
            countValues.add(new TimePeriod("2 Hours", 60));
            countValues.add(new TimePeriod("3 Hours", 90));
            countValues.add(new TimePeriod("4 Hours", 120));
            countValues.add(new TimePeriod("5 Hours", 150));
            countValues.add(new TimePeriod("6 Hours", 180));
        }
        // 3 Minutes
        if (freqSpinner.getSelectedItemPosition() == 3) {
            // Duration divided by 180 s: 10 Minutes gives 3.33, listed as 3, and 20 Minutes gives
            // 6.67, listed as 7.
            countValues.add(new TimePeriod("10 Minutes", 3));
            countValues.add(new TimePeriod("20 Minutes", 7));
            countValues.add(new TimePeriod("30 Minutes", 10));
            countValues.add(new TimePeriod("45 Minutes", 15));
            countValues.add(new TimePeriod("1 Hour", 20));
            countValues.add(new TimePeriod("1.5 Hours", 30));
            countValues.add(new TimePeriod("2 Hours", 40));
            countValues.add(new TimePeriod("3 Hours", 60));
            countValues.add(new TimePeriod("4 Hours", 80));
            countValues.add(new TimePeriod("5 Hours", 100));
            countValues.add(new TimePeriod("6 Hours", 120));
        }
        // 4 Minutes
        if (freqSpinner.getSelectedItemPosition() == 4) {
            // Duration divided by 240 s: 30 Minutes gives 7.5, listed as 7, and 1.5 Hours gives
            // 22.5, listed as 22.
            countValues.add(new TimePeriod("20 Minutes", 5));
            countValues.add(new TimePeriod("30 Minutes", 7));
            countValues.add(new TimePeriod("45 Minutes", 11));
            countValues.add(new TimePeriod("1 Hour", 15));
            countValues.add(new TimePeriod("1.5 Hours", 22));
            countValues.add(new TimePeriod("2 Hours", 30));
            countValues.add(new TimePeriod("3 Hours", 45));
            countValues.add(new TimePeriod("4 Hours", 60));
            countValues.add(new TimePeriod("5 Hours", 75));
            countValues.add(new TimePeriod("6 Hours", 90));
        }
        // Setup the adapter and bind to second spinner
        ArrayAdapter<TimePeriod> dataAdapter = new ArrayAdapter<>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item, countValues);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countSpinner.setAdapter(dataAdapter);
        // Keep the count spinner usable while the periodic option is selected
        RadioGroup rg = (RadioGroup) thisView.findViewById(R.id.rgLocate);
        // Re-applies the periodic-only rule after each rebuild, matching the radio group listener.
        countSpinner.setEnabled(rg.getCheckedRadioButtonId() == R.id.locateperiod);
    }
}
