/*
 * Records the listener given for the positive and negative buttons, then, once the dialog is
 * shown, replaces each such button's click handler with one that only calls that listener. The
 * dialog therefore stays up until the listener dismisses it. Buttons must be set and the dialog
 * shown through this builder, because create() alone never installs the replacement handlers.
 */
package com.bridara.gpstrackercontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * An AlertDialog.Builder whose buttons with a listener leave the dialog open: the listener decides
 * when to dismiss, e.g. only after a command was sent. A button with a null listener closes the
 * dialog as usual.
 */
public class CustomAlertDialogBuilder extends AlertDialog.Builder {

	/**
	 * Null means the button keeps the platform's dismiss-on-click behaviour.
	 */
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public CustomAlertDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		positiveListener = listener;
		return super.setPositiveButton(text, listener);
	}

	@Override
	public AlertDialog.Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		negativeListener = listener;
		return super.setNegativeButton(text, listener);
	}

	@Override
	public AlertDialog show() {
		// Buttons exist only once the dialog has been created and shown, so the handlers are
		// replaced after super.show().
		AlertDialog dialog = super.show();
		keepOpen(dialog, DialogInterface.BUTTON_POSITIVE, positiveListener);
		keepOpen(dialog, DialogInterface.BUTTON_NEGATIVE, negativeListener);
		return dialog;
	}

	// Replaces the button's own handler, which would call the listener and then dismiss.
	private void keepOpen(final AlertDialog dialog, final int which, final DialogInterface.OnClickListener listener) {
		if (listener != null) {
			dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
