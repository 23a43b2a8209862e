package com.bridara.gpstrackercontrol;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for a passcode and passes it to the host activity, which must implement
 * PasswordDialogListener.
 */
public class PasswordDialog extends DialogFragment {
	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface PasswordDialogListener {
	    public void onDialogPositiveClick(DialogFragment dialog, String password);
	    public void onDialogNegativeClick(DialogFragment dialog);
	}

	// Use this instance of the interface to deliver action events
	PasswordDialogListener mListener;
	private View thisView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
		
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		thisView = inflater.inflate(R.layout.dialog_getpass, null);

	    // Inflate and set the layout for the dialog
	    // Pass null as the parent view because its going in the dialog layout
	    builder.setView(thisView);
	    
		// Add action buttons
		builder.setTitle("Enter passcode")
	           .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               @Override
	               public void onClick(DialogInterface dialog, int id) {
	            	   String pass = ((EditText)thisView.findViewById(R.id.passcodeEdit)).getText().toString();
	            	   // Only exactly six digits pass. Otherwise a toast is shown, the listener is
	            	   // not called, and the text is left as it is.
	            	   if (!pass.matches("^\\d{6}$"))
	            	   {
	            		   Toast.makeText(thisView.getContext(), "Password must be 6 digits", Toast.LENGTH_SHORT).show();
	            	   }
	            	   else
	            	   {
		            	   mListener.onDialogPositiveClick(PasswordDialog.this, pass);
		            	   PasswordDialog.this.dismiss();
	            	   }
	               }
	           })
	           .setNegativeButton("Cancel", null);
		
	    
	    return builder.show();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PasswordDialogListener so we can send events to the host
            mListener = (PasswordDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement PasswordDialogListener");
        }
    }
}
