/*
 * Common base for the message dialogs: it shares the argument key for the message and gives them a
 * button listener that does nothing.
 */
package com.briratra.pro.view.pager.dialog;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

public abstract class MessageBaseDialog extends DialogFragment implements
		DialogInterface.OnClickListener {
	public static final String MessageToShowKey = "message_to_show";

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
