/*
 * Edits the currently selected tracker device: onCreate loads it from the data source and fills
 * the text fields and a spinner of all models. The layout's save action calls saveModel, which
 * checks the inputs, tints invalid fields, and on success saves the device. It then returns the
 * saved id to the caller as an OK result and closes the screen. The data source opened in onCreate
 * stays open for the activity's life and is closed in onDestroy.
 */
package com.bridara.gpstrackercontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.bridara.gpstrackercontrol.DBClasses.Device;
import com.bridara.gpstrackercontrol.DBClasses.Model;

import java.util.List;
import java.util.regex.Pattern;

public class SettingsActivity extends Activity {
	
	private static final String TAG = "GPSTC.SettingsActivity";

	private GPSTCDataSource datasource;
	private Device currentDevice;
	private Drawable originalStyle;
	
	private EditText deviceNameEdit;
	private EditText descriptionEdit;
	private EditText devicePhoneEdit;
	private EditText devicePasscodeEdit;
	private Spinner modelspinner;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
				
		deviceNameEdit = (EditText)findViewById(R.id.deviceNameEdit);
		descriptionEdit = (EditText)findViewById(R.id.descriptionEdit);
		devicePhoneEdit = (EditText)findViewById(R.id.numberEdit);
		devicePasscodeEdit = (EditText)findViewById(R.id.passcodeEdit);
		modelspinner = (Spinner)findViewById(R.id.modelSpinner);
		
		// Keeps the default background so saveModel can clear earlier error tints before checking
		// the fields again.
		originalStyle = deviceNameEdit.getBackground();
		
		datasource = new GPSTCDataSource(getApplicationContext());
		datasource.open();
		
		currentDevice = datasource.getCurrDevice();
			
		deviceNameEdit.setText(currentDevice.getName());
		descriptionEdit.setText(currentDevice.getDescription());
		devicePhoneEdit.setText(currentDevice.getPhoneNumber());
		devicePasscodeEdit.setText(currentDevice.getPassword());
		setupModelSpinner(currentDevice.getModelID());
		
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		datasource.close();
	}
	
	private void setupModelSpinner(long modelID){
		Spinner modelspinner = (Spinner)findViewById(R.id.modelSpinner);
		List<Model> models = datasource.fetchAllModel();
		
		Model selectedmodel = datasource.getModelByID(modelID);
		
		ArrayAdapter<Model> dataAdapter = new ArrayAdapter<Model>(this, android.R.layout.simple_spinner_item, models);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelspinner.setAdapter(dataAdapter);
		
		Log.i(TAG, "Got " + models.size() + " from DB");
		
		// With a single model there is nothing to choose, so the spinner only shows it.
		if (models.size()==1){
			modelspinner.setEnabled(false);
		}
		// Selects the adapter position of the device's stored model so the spinner starts on the
		// current value.
		modelspinner.setSelection(dataAdapter.getPosition(selectedmodel));
	}
	
	/**
	 * The lint suppression covers setBackground, which is only reached on Jelly Bean or later
	 * because of the version check below.
	 */
	@SuppressLint("NewApi")
	public void saveModel(View view){
		boolean valid = true;
		int errorColor = Color.rgb(255, 181, 181);
		
		Model deviceModelObj = (Model)modelspinner.getSelectedItem();
		String deviceName = deviceNameEdit.getText().toString().trim();
		String deviceDescription = descriptionEdit.getText().toString().trim();
		String devicePhone = devicePhoneEdit.getText().toString().trim();
		String devicePasscode = devicePasscodeEdit.getText().toString().trim();
		long deviceModelID = deviceModelObj.getId();
		
		Log.i(TAG, "SDK Version " + Build.VERSION.SDK_INT);
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
			// Resets all three backgrounds before checking the fields. Two fields get fresh copies
			// from the constant state, since Drawable instances hold mutable state and one
			// instance shared across views would be changed for all of them.
			devicePasscodeEdit.setBackground(originalStyle.getConstantState().newDrawable());
			deviceNameEdit.setBackground(originalStyle);
			devicePhoneEdit.setBackground(originalStyle.getConstantState().newDrawable());
		}
		else{
			devicePasscodeEdit.setBackgroundDrawable(originalStyle.getConstantState().newDrawable());
			deviceNameEdit.setBackgroundDrawable(originalStyle);
			devicePhoneEdit.setBackgroundDrawable(originalStyle.getConstantState().newDrawable());
		}		
		
		if (deviceName.length()==0){
			valid = false;
			deviceNameEdit.setBackgroundColor(errorColor);
		}
		
		// Pattern.matches needs the whole string to match, so the number must be "+" followed only
		// by digits. For example, "+447700900123" passes, but "07700 900123" and "+44 7700" fail.
		if (devicePhone.length()==0 || !Pattern.matches("^\\+\\d+", devicePhone)){
			valid = false;
			devicePhoneEdit.setBackgroundColor(errorColor);
		}
		
		// The passcode is optional; if given, it must be exactly six digits, so "123456" passes
		// while "12345" or "12a456" fail.
		if (devicePasscode.length()>0 && !Pattern.matches("^\\d{6}$", devicePasscode)){
			valid = false;
			devicePasscodeEdit.setBackgroundColor(errorColor);
		}
		
		if (valid){
			Log.i(TAG,"Saving model information");
			
			currentDevice.setName(deviceName);
			currentDevice.setDescription(deviceDescription);
			currentDevice.setPhoneNumber(devicePhone);
			currentDevice.setPassword(devicePasscode);
			currentDevice.setModelID(deviceModelID);
			
			long result = datasource.saveDevice(currentDevice);
			
			// Only a positive id from saveDevice closes the screen; otherwise the activity stays
			// open with the entered values.
			if (result>0){
				Intent resultIntent = new Intent();
					
				resultIntent.putExtra("deviceID", result);
				setResult(Activity.RESULT_OK, resultIntent);
				
				finish();
			}
		}
	}

}
