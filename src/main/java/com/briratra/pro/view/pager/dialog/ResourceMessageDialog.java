/*
 * Shows a string resource as a message in a text view whose links can be tapped, sized from a
 * dimension resource, with a close button wired to the base class's no-op listener.
 */
package com.briratra.pro.view.pager.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.galdatia.pro.R;

public class ResourceMessageDialog extends MessageBaseDialog {

	
	public static ResourceMessageDialog createDialog(int messageToShowId) {
		Bundle message = new Bundle();
		// The id is boxed and stored as a Serializable; getInt in onCreateDialog reads it back as
		// an int.
		message.putSerializable(MessageToShowKey, messageToShowId);
		ResourceMessageDialog dialog = new ResourceMessageDialog();
		dialog.setArguments(message);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        TextView messageView = new TextView(getActivity());
        messageView.setText(getString(getArguments().getInt(MessageToShowKey)));
        messageView.setAutoLinkMask(-1);
        // LinkMovementMethod makes link spans in the text respond to taps instead of staying plain
        // text.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // getDimension already returns pixels, hence the COMPLEX_UNIT_PX unit; any scaled unit
        // would scale the value a second time.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getBaseContext().getResources().
        		getDimension(R.dimen.message_text_size));
        builder.setView(messageView);
        builder.setNegativeButton(R.string.dialog_close, this);
        return builder.create();
    }
}
