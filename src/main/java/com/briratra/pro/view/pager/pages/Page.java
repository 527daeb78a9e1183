/*
 * Base fragment for the pager pages. When the view is created it opens the data file, builds the
 * settings, state and date helpers and inflates the subclass's layout; it then calls
 * initOnViewCreated once the view exists and update on every resume. It also gives subclasses a
 * small thread pool for background work, a message dialog and a save that makes a backup first.
 * The hosting activity must implement both IDataFilePresenter and ICloudGatewayActivity, because
 * openXlsxFile casts to the first and getSyncActivity demands the second.
 */
package com.briratra.pro.view.pager.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galdatia.pro.R;
import com.briratra.pro.model.data.DataFileSecureOperation;
import com.briratra.pro.model.data.IDataFile;
import com.briratra.pro.model.data.IDataFilePresenter;
import com.briratra.pro.model.data.backup.BackupCreator;
import com.briratra.pro.model.data.xlsx.DataFileAccessManager;
import com.briratra.pro.model.data.xlsx.XlsxException;
import com.briratra.pro.model.settings.CloudSettings;
import com.briratra.pro.model.settings.State;
import com.briratra.pro.model.settings.StyledSettings;
import com.briratra.pro.model.utils.FileLogger;
import com.briratra.pro.view.cloud.ICloudGatewayActivity;
import com.briratra.pro.view.pager.dialog.MessageDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Page extends Fragment {
	/**
	 * Set by openXlsxFile on each onCreateView, as the opened file wrapped in
	 * DataFileSecureOperation.
	 */
	protected IDataFile dataFile;
	private BackupCreator backupCreator;
	protected StyledSettings settingsService;
	protected DateFormat dateFormatter;
	protected DateFormat monthDateFormatter;
	protected CloudSettings cloudSettings;
	protected State state;
	private ExecutorService taskExecutor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// At most three background tasks run at once; further ones queue. The pool is created once
		// per fragment and shut down in onDestroy.
		if (taskExecutor == null) {
			taskExecutor = Executors.newFixedThreadPool(3);
		}

		// The file is opened before the settings helpers below are built, so an override of
		// openXlsxFile cannot use them on the first call.
		openXlsxFile();
		backupCreator = new BackupCreator(getActivity());
		settingsService = new StyledSettings(getActivity());
		cloudSettings = new CloudSettings(getActivity());
		state = new State(getActivity());
		dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		// Uses a fixed month-dot-year pattern with Locale.US, so the string does not depend on the
		// device locale.
		monthDateFormatter = new SimpleDateFormat("MM.yyyy", Locale.US);
		// Inflated with a null parent, so the root layout params from the XML are not resolved
		// against the container.
		return inflater.inflate(getLayoutId(), null);
	}

	protected void runTask(Runnable task) {
		// Works only between onCreateView and onDestroy; outside that window the executor is null
		// or already shut down.
		taskExecutor.execute(task);
	}

	public abstract int getPageId();

	protected abstract void initOnViewCreated(View view);

	protected abstract void update();

	protected abstract int getLayoutId();

	protected void openXlsxFile() {
		DataFileAccessManager dataFileAccessManager = new DataFileAccessManager(getActivity());
		IDataFilePresenter filePresenter = ((IDataFilePresenter) getActivity());
		// openOrRestore receives the activity as both presenter and cloud gateway, with null as
		// the third argument.
		dataFile = new DataFileSecureOperation(dataFileAccessManager.openOrRestore(filePresenter, getSyncActivity(), null));
	}

	protected ICloudGatewayActivity getSyncActivity() {
		// Throws instead of returning null, so a page hosted by the wrong activity fails during
		// creation.
		if (!(getActivity() instanceof ICloudGatewayActivity)) {
			throw new RuntimeException("The parent activity for fragment UpdateObserver must extends SyncActivity");
		}
		return (ICloudGatewayActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			// An exception from subclass setup is logged, not rethrown, so the page still shows
			// but may be only partly wired.
			initOnViewCreated(view);
		} catch (Exception e) {
			FileLogger.logMessage("Exception occurred: " + e.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, which on the first showing comes after initOnViewCreated.
		update();
	}

	@Override
	public void onDestroy() {
		if (taskExecutor != null) {
			taskExecutor.shutdown();
			taskExecutor = null;
		}
		super.onDestroy();
	}

	protected void showMessage(String message) {
		MessageDialog dialog = MessageDialog.createDialog(message);
		dialog.show(getFragmentManager(), "message_dialog");
	}

	protected boolean tryToSaveFile() {
		// Either failure shows a toast and returns false; IO errors also print the stack trace.
		boolean saved = true;
		try {
			saveFile();
		} catch (IOException ex) {
			Toast.makeText(getActivity(), R.string.error_ioerror, Toast.LENGTH_LONG).show();
			ex.printStackTrace();
			saved = false;
		} catch (XlsxException ex) {
			Toast.makeText(getActivity(), R.string.error_file_format_error, Toast.LENGTH_LONG).show();
			saved = false;
		}
		return saved;
	}

	protected void saveFile() throws IOException, XlsxException {
		// The backup is made before the save, so a failing save leaves the earlier contents backed
		// up; if the backup itself throws, nothing is saved.
		backupCreator.makeBackup();
		dataFile.saveAndUpdate(getActivity());
	}
}
