/*
 * Base for sync pages that adds data-file actions: it turns a text view into a link that opens the
 * file-selection dialog, and it opens the data file in another app, showing a message when no app
 * can handle it.
 */
package com.briratra.pro.view.pager.pages;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galdatia.pro.R;
import com.briratra.pro.StringHelper;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.view.pager.pages.accounting.SyncPage;
import com.briratra.pro.view.pager.pages.filename.DataFileSelectDialogBuilder;
import com.briratra.pro.view.utils.ClickableLinkBuilder;
import com.briratra.pro.view.utils.FileViewer;

public abstract class DataFileOpeningPage extends SyncPage {
	protected void initTextViewAsOpeningLink(View rootView, int textViewId) {
		TextView openDataFile = (TextView) rootView.findViewById(textViewId);
		ClickableLinkBuilder.setTextViewAsClickableLink(openDataFile);
		openDataFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDataFileDialog();
			}
		});
	}

	protected void showDataFileDialog() {
		// The activity is passed twice, filling both constructor roles the builder needs.
		DataFileSelectDialogBuilder dialogBuilder = new DataFileSelectDialogBuilder(getUpdatingActivity(),
				getUpdatingActivity());
		AlertDialog dialog = dialogBuilder.createDataFileDialog();
		dialog.show();
	}

	protected void openDataFileWithExternalProgram() {
		try {
			FileViewer.openDataFileWithExternalProgram(settingsService.getDataFileFullPath(), getActivity());
		} catch (ActivityNotFoundException e) {
			FlurryManager.logEvent("xlsxOpen fail");
			showMessage(StringHelper.getString(R.string.xlsxOpen_fail_message));
		}
	}

	@Override
	protected void updateAfterTask() {
	}
}
