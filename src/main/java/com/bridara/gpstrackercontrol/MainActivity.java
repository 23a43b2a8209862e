/*
 * Shows a map of a tracked device's recent positions and sends the device SMS commands chosen from
 * option dialogs. onCreate opens the data source, loads the current device and registers one
 * receiver for two broadcast actions: a location update redraws the map, and an information
 * broadcast turns a logged message into a toast. The location, arm and movement dialogs are shown
 * under fixed tags so that onDialogPositiveClick can find whichever one is open and hand it the
 * entered password. Each dialog then calls sendSMS, which logs the command before sending it. The
 * current device is reloaded after the settings screen returns a device id.
 */
package com.bridara.gpstrackercontrol;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.MessageLog;
import com.bridara.gpstrackercontrol.DBClasses.MessageType;
import com.bridara.gpstrackercontrol.DBClasses.PositionMarker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MainActivity extends FragmentActivity implements PasswordDialog.PasswordDialogListener {

	/**
	 * Null until the map fragment returns a map; setUpMapIfNeeded tries again on each resume while
	 * it stays null.
	 */
	private GoogleMap mMap;
	private GPSTCDataSource datasource;
	/**
	 * Registered in onCreate for both LOCATION_INTENT and INFO_INTENT, and unregistered once in
	 * onDestroy.
	 */
	private BroadcastReceiver connectionReceiver;
	/**
	 * Created by the first sendSMS call, so it may still be null when onDestroy runs, which is why
	 * onDestroy checks it.
	 */
	private BroadcastReceiver sentReceiver;
	private static final String TAG = "GPSTC.MainActivity";
	
	/**
	 * Static, set true in onResume and false in onPause, so it can be read without a reference to
	 * the activity.
	 */
	static boolean isForeground = false;

	/**
	 * Action strings matched against incoming broadcasts in connectionReceiver; senders must use
	 * exactly the same text.
	 */
	static String LOCATION_INTENT = "com.bridara.gpstrackerconrol.LOCATION_UPDATE";
	static String INFO_INTENT = "com.bridara.gpstrackerconrol.INFORMATION";
	
	/**
	 * An id of -1 means no device is selected, and the command menu items are then not enabled by
	 * this class.
	 */
	private Device currDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		datasource = new GPSTCDataSource(getApplicationContext());
		datasource.open();

		// Loaded before setUpMapIfNeeded, because updateMap reads this device's id when the first
		// layout pass fires.
		currDevice = datasource.getCurrDevice();

		setUpMapIfNeeded();

		// One receiver serves both actions, and the action string picks the branch.
		connectionReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				Log.i(TAG, intent.getAction());
				if (intent.getAction().equals(LOCATION_INTENT)) {
					// handle location
					String description = intent.getStringExtra("mtDescription");

					// Redraws from the database rather than from the intent, which carries only a
					// description for the toast.
					updateMap();

					Toast.makeText(getBaseContext(), description + ", map Updated", Toast.LENGTH_SHORT).show();

				} else if (intent.getAction().equals(INFO_INTENT)) {
					// handle information
					long logID = intent.getLongExtra("LogID", -1);
					// Stays empty when the LogID extra is missing (default -1) or the lookup finds
					// no row, in which case an empty toast is still shown.
					String toastMessage = "";
					Log.i(TAG, "Intent LogID: " + logID);
					if (logID > 0) {
						// get the message
						MessageLog mess = datasource.getMessageByID(logID);
						// An id of 0 or less from getMessageByID is treated as no row found.
						if (mess.getId() > 0) {
							Log.i(TAG, "Found message with MessageType: " + mess.getMessageTypeID());
							// Get the message type
							if (mess.getMessageTypeID() == -1) {
								toastMessage = "Unknown message: " + mess.getMessageText();
							} else {
								MessageType mt = datasource.getMessageTypeByID(mess.getMessageTypeID());
								toastMessage = mt.getDescription();
							}
						}
					}
					Toast.makeText(getBaseContext(), toastMessage, Toast.LENGTH_LONG).show();
				}

			}

		};
		
		// The same receiver instance is registered twice, once per filter; the single
		// unregisterReceiver call in onDestroy removes both registrations.
		registerReceiver(connectionReceiver, new IntentFilter(INFO_INTENT));
		registerReceiver(connectionReceiver, new IntentFilter(LOCATION_INTENT));
	}
	
	/**
	 * Gives dialogs that were recreated without constructor arguments access to this activity's
	 * data source, opening a new one if none exists yet.
	 */
	public GPSTCDataSource getDataSource() {
		if (datasource == null) {
			datasource = new GPSTCDataSource(getApplicationContext());
			datasource.open();
		}
		return datasource;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		setUpMapIfNeeded();
	}
	
	@Override
	public void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
		if (sentReceiver != null)
			unregisterReceiver(sentReceiver);
		// Closed after the receivers are unregistered, so no broadcast can query it once it is
		// closed.
		datasource.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Command items are enabled only when a device is selected; nothing here disables them
		// again.
		if (currDevice.getId() != -1) {
			menu.findItem(R.id.locate).setEnabled(true);
			menu.findItem(R.id.menu_arm).setEnabled(true);
			menu.findItem(R.id.menu_move).setEnabled(true);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so the items become enabled after
		// invalidateOptionsMenu follows a device change in settings.
		if (currDevice.getId() != -1) {
			menu.findItem(R.id.locate).setEnabled(true);
			menu.findItem(R.id.menu_arm).setEnabled(true);
			menu.findItem(R.id.menu_move).setEnabled(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			// Request code 1 is also used for the feedback screen; onActivityResult acts only when
			// a deviceID extra other than -1 comes back.
			startActivityForResult(intent, 1);
			break;
		case R.id.locate:
			// Dialogs get the current device and data source here; their tags LOD, AOD and MOD are
			// what onDialogPositiveClick looks up.
			LocationOptionDialog lod = new LocationOptionDialog(currDevice, datasource);
			lod.show(getSupportFragmentManager(), "LOD");
			break;
		case R.id.menu_arm:
			ArmOptionDialog aod = new ArmOptionDialog(currDevice, datasource);
			aod.show(getSupportFragmentManager(), "AOD");
			break;
		case R.id.menu_move:
			MovementOptionDialog mod = new MovementOptionDialog(currDevice, datasource);
			mod.show(getSupportFragmentManager(), "MOD");
			break;
		case R.id.menu_about:
			// Open the OPEN SOURCE LICENCES
			String LicenseInfo = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(getApplicationContext());
			AlertDialog.Builder LicenseDialog = new AlertDialog.Builder(this);
			LicenseDialog.setPositiveButton("Dismiss", null);
			LicenseDialog.setTitle("Legal Notices");
			LicenseDialog.setMessage(LicenseInfo);
			LicenseDialog.show();
			break;

		case R.id.menu_feedback:
			Intent FBintent = new Intent(this, FeedbackActivity.class);
			startActivityForResult(FBintent, 1);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;

		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				long deviceID = data.getLongExtra("deviceID", -1);
				Log.i(TAG, "" + deviceID);
				if (deviceID != -1) {
					// The device is re-read as the data source's current device; the returned id
					// only signals that a choice was made.
					currDevice = datasource.getCurrDevice();
					ActivityCompat.invalidateOptionsMenu(this);
				}
			}
		}
	}

	/**
	 * Obtains the map from the map fragment if it has not been obtained yet,
	 * and sets it up once it is available.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// getMap can return null, in which case setUpMap is skipped and the next onResume
			// tries again.
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Drawing waits for the first layout pass, because fitting the camera to bounds needs the
		// map view to have a size.
		final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();

		Log.i(TAG, "In setupmap");

		if (mapView.getViewTreeObserver().isAlive()) {
			Log.i(TAG, "We're alive");
			mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressWarnings("deprecation")
				// We use the new method when supported
				@SuppressLint("NewApi")
				// We check which build version we are using.
				@Override
				public void onGlobalLayout() {
					updateMap();
					// Remove listener
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}

				}
			});
		}
	}

	/**
	 * Plots up to 20 latest positions of the current device. With no positions, or no map yet,
	 * existing markers and the camera are left unchanged.
	 */
	public void updateMap() {
		Log.i(TAG, "In onGlobalLayout");

		// Get last position from database
		List<PositionMarker> markers = datasource.getLatestPositions(currDevice.getId(), 20);

		// Update map to work out bounds
		LatLngBounds.Builder boundsbuilder = new LatLngBounds.Builder();

		LatLng pos;

		if (mMap != null && markers.size() > 0) {
			// Positions found remove existing markers
			mMap.clear();

			for (int i = 0; i <= markers.size() - 1; i++) {
				PositionMarker pm = markers.get(i);

				pos = new LatLng(pm.getLat(), pm.getLon());

				// Hue drops by 10 per list index from 120 at index 0: index 5 gives 70, and index
				// 12 onward is clamped to 0, so with 20 markers the last 8 share hue 0.
				float colour = 120 - (i * 10);

				if (colour < 0) {
					colour = 0;
				}
				Log.i(TAG, "Colour: " + colour + " i: " + i);

				mMap.addMarker(new MarkerOptions().position(pos).icon(BitmapDescriptorFactory.defaultMarker(colour)));
				boundsbuilder.include(pos);
			}

			Log.i(TAG, "Moving camera");
			// Move camera to location
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsbuilder.build(), 200));

			// limit maximum zoom
			if (mMap.getCameraPosition().zoom > 18.0f) {
				// Caps the zoom at 18 when the positions are close enough together for the bounds
				// fit to zoom in further.
				mMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
			}

			mMap.getUiSettings().setMyLocationButtonEnabled(true);

			Log.i(TAG, "Zoom level: " + mMap.getCameraPosition().zoom);
		}

	}

	/**
	 * The log row is saved first, and the SMS is sent only if the save returned an id above 0.
	 * The first call registers the receiver for the sent results; onDestroy unregisters it.
	 */
	public void sendSMS(String phoneNumber, String message, long messageTypeID) {
		// SENT is the action the result receiver filters on; both PendingIntents use request code
		// 0 and flags 0, so repeated calls get matching broadcasts.
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		if (sentReceiver == null) registerReceiver(sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Reads the result code the SMS framework sets on the sent broadcast; codes not
				// listed here produce no toast.
				switch (getResultCode()) {
				case RESULT_OK:
					Toast.makeText(getBaseContext(), "Command sent", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(getBaseContext(), "Error sending command: Generic Failure", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(getBaseContext(), "Error sending command: No service, please try again", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(getBaseContext(), "Error sending command: Null PDU", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(), "Error sending command: Radio off, enable radio and try again", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(SENT));

		// Create a message log entry
		MessageLog messageLog = new MessageLog();
		// Stored as an outgoing message, stamped with the current time in milliseconds.
		messageLog.setReceived(false);
		messageLog.setMessageText(message);
		messageLog.setDeviceID(currDevice.getId());
		messageLog.setMessageTypeID(messageTypeID);
		messageLog.setDate(System.currentTimeMillis());

		// The row is written before sending, so it remains stored even if the send later fails;
		// the result receiver only reports the outcome in a toast.
		messageLog.setId(datasource.saveMessageLog(messageLog));

		if (messageLog.getId() > 0) {
			// Send Message
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		}
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog, String password) {
		// Tags are checked in the order LOD, AOD, MOD, and only the first dialog found gets the
		// password.
		LocationOptionDialog lod = (LocationOptionDialog) getSupportFragmentManager().findFragmentByTag("LOD");
		if (lod != null)
			lod.SendMessage(password);
		else {
			ArmOptionDialog aod = (ArmOptionDialog) getSupportFragmentManager().findFragmentByTag("AOD");
			if (aod != null)
				aod.SendMessage(password);
			else {
				MovementOptionDialog mod = (MovementOptionDialog) getSupportFragmentManager().findFragmentByTag("MOD");
				if (mod != null)
					mod.SendMessage(password);
			}
		}
	}

	/**
	 * Cancelling the password dialog sends nothing.
	 */
	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}

}
