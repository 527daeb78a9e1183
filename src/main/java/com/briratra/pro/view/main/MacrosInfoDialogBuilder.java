/*
 * Builds the macros info dialog: a title, an inflated layout and an OK button that only dismisses
 * it. One text view in that layout is styled as a clickable link; tapping it opens a data-file
 * selection dialog built with the same context and update listener, so the file dialog reports
 * file changes to the caller's listener.
 */
package com.briratra.pro.view.main;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.view.pager.pages.filename.DataFileSelectDialogBuilder;
import com.briratra.pro.view.utils.ClickableLinkBuilder;

public class MacrosInfoDialogBuilder {
    public static  AlertDialog createMacrosInfoDialog(final Context context, final IDataFileUpdateListener updateListener){

        View view = getDialogView(context, updateListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.macros)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    private static View getDialogView(final Context context, final IDataFileUpdateListener updateListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, since the builder attaches the view itself.
        View view = inflater.inflate(R.layout.macros_info_dialog, null);
        TextView textViewMacros = (TextView) view.findViewById(R.id.textViewMacros2);
        ClickableLinkBuilder.setTextViewAsClickableLink(textViewMacros);
        textViewMacros.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new selection dialog is built on every tap, so repeated taps each open their
                // own dialog.
                DataFileSelectDialogBuilder dataFileSelectDialogBuilder = new DataFileSelectDialogBuilder(context, updateListener);
                AlertDialog alertDialog = dataFileSelectDialogBuilder.createDataFileDialog();
                alertDialog.show();
            }
        });
        return view;
    }

}
