/*
 * Shows a plain text message with a close button; the text travels in the fragment arguments, so
 * it is still there when the fragment is recreated.
 */
package com.briratra.pro.view.pager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galdatia.pro.R;

public class MessageDialog extends MessageBaseDialog {

	public static MessageDialog createDialog(String messageToShow) {
		Bundle message = new Bundle();
		// Stored with putSerializable but read back with getString, which works because the stored
		// value is a String.
		message.putSerializable(MessageToShowKey, messageToShow);
		MessageDialog dialog = new MessageDialog();
		dialog.setArguments(message);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString(MessageToShowKey);
		return createMessageDialog(getActivity(), message);
	}

	/**
	 * Also usable without a fragment; the close button has no listener, so tapping it only
	 * dismisses the dialog.
	 */
	public static AlertDialog createMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.dialog_close, null);
        return builder.create();
	}
}
