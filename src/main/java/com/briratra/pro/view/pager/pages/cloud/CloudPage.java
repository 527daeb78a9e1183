/*
 * A settings page that lets the user pick one of three cloud services, log in or out, run a
 * download-then-upload sync, open archived revisions, and set auto-sync, sync-before-close and
 * periodic sync options. The chosen tab (pressedCloudButton) and its gateway (selectedGateway) are
 * kept here, while the hosting activity holds the actual gateway. Sync and archive work only when
 * the chosen tab matches the actual gateway and it is connected. The page registers for connection
 * events on attach and unregisters on detach; each event refreshes the login label and checkboxes
 * from cloudSettings. Checkbox changes are saved only while connected; otherwise they are reverted
 * with a login toast.
 */
package com.briratra.pro.view.pager.pages.cloud;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.galdatia.pro.R;
import com.briratra.pro.flurry.FlurryManager;
import com.briratra.pro.model.cloud.CloudGatewayFactory;
import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.model.cloud.revisions.IRevisionsListRetrievedListener;
import com.briratra.pro.model.settings.CloudSettings;
import com.briratra.pro.view.cloud.ICloudGatewayActivity;
import com.briratra.pro.view.pager.pages.DataFileOpeningPage;
import com.briratra.pro.view.utils.DataFileRefresher;
import com.briratra.pro.view.pager.GaldatiaPagesAdapter;

import java.util.Date;
import java.util.List;

public class CloudPage extends DataFileOpeningPage implements
		OnClickListener, OnCheckedChangeListener, ICloudConnectionListener {

	private Button cloudLogin;
	private Button cloudSync;
	private Button showArchive;
	
	private CheckBox cloudAutoSync;
	private CheckBox cloudSyncBeforeClose;
	private CheckBox cloudPeriodicalSync;
	private TextView cloudHint;
	private EditText syncPeriod;
	/**
	 * Cloud type of the checked tab; it can differ from the type of the activity's actual gateway,
	 * which canDoCloudOperation and disconnect compare against.
	 */
	private CloudType pressedCloudButton;

	private ToggleButton dropboxToggleButton;
	private ToggleButton gDriveToggleButton;
	private ToggleButton yandexDiskToggleButton;
	/**
	 * Gateway for the checked tab, replaced by processCloudSelect, connect and disconnect;
	 * onCloudConnected sets it only while it is null.
	 */
	private ICloudGateway selectedGateway;

	@Override
	protected int getLayoutId() {
		return R.layout.page_cloud;
	}

	@Override
	protected void initOnViewCreated(View view) {
		cloudLogin = initButton(view, R.id.cloud_button_login_logout);
		cloudSync = initButton(view, R.id.cloud_button_synch);
		showArchive = initButton(view, R.id.buttonShowArchive);
		cloudAutoSync = (CheckBox) initCompoundButton(view,
				R.id.cloud_checkbox_auto_synch);
		cloudSyncBeforeClose = (CheckBox) initCompoundButton(view,
				R.id.cloud_checkbox_close_sync);
		cloudPeriodicalSync = (CheckBox) initCompoundButton(view,
				R.id.cloud_checkbox_periodical_sync);
		initSyncPeriodEditText(view);
		cloudHint = (TextView) view.findViewById(R.id.cloud_hint);	
		// pressedCloudButton is assigned later in initCloudSelectButtons, whose processCloudSelect
		// call sets the hint again for the restored tab.
		setHint();
		// Starts as the actual gateway; initCloudSelectButtons replaces it with the gateway for
		// the last selected tab when that tab is one of the three types.
		selectedGateway = getSyncActivity().getActualCloudGateway();
		initCloudSelectButtons(view);
	}

	private void initSyncPeriodEditText(View rootView) {
		syncPeriod = (EditText) rootView.findViewById(R.id.editTextSyncPeriod);		
		String syncPeriodStr = "" + cloudSettings.getSyncPeriod();
		syncPeriod.setText(syncPeriodStr);
		// The period field is editable only while periodic sync is on.
		setSyncPeriod(cloudSettings.needToSyncPeriodically());

		syncPeriod.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Empty text is ignored so the user can clear the field while typing.
				if (s.length() == 0)
					return;
				int syncPeriod = CloudSettings.MinimumSyncPeriod;
				try{
					syncPeriod = Integer.parseInt(s.toString());
				}catch(NumberFormatException ex){
					syncPeriod = CloudSettings.MinimumSyncPeriod;
				}
				
				// Replacing the text fires afterTextChanged again with the clamped value, which is
				// then in range and reaches setSyncPeriod.
				if (syncPeriod < CloudSettings.MinimumSyncPeriod) {
					s.replace(0, s.length(), String.valueOf(CloudSettings.MinimumSyncPeriod));
				} else if (syncPeriod > CloudSettings.MaximumSyncPeriod){
					s.replace(0, s.length(), String.valueOf(CloudSettings.MaximumSyncPeriod));
				}else
				{
					cloudSettings.setSyncPeriod(syncPeriod);					
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with the unregister call in onDetach so connection callbacks reach only an
		// attached page.
		getSyncActivity().registerConnectionListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getSyncActivity().unregisterConnectionListener(this);
	}

	private void initCloudSelectButtons(View view) {
		dropboxToggleButton = (ToggleButton) view
				.findViewById(R.id.dropboxToggleButton);
		dropboxToggleButton.setOnClickListener(getDropboxClickListener());

		gDriveToggleButton = (ToggleButton) view
				.findViewById(R.id.gdriveToggleButton);
		gDriveToggleButton.setOnClickListener(getGoogleDriveClickListener());

		yandexDiskToggleButton = (ToggleButton) view
				.findViewById(R.id.yandexToggleButton);
		yandexDiskToggleButton.setOnClickListener(getYandexDiskClickListener());

		// The click listener checks support again and falls back to Dropbox.
		if (!CloudGatewayFactory.isGoogleDriveSupported(getActivity())) {
			gDriveToggleButton.setEnabled(false);
		}
		
		// If the stored tab is none of the three types, no toggle is checked and the activity's
		// gateway stays selected.
		pressedCloudButton = cloudSettings.getLastSelectedCloudTab();
		if(pressedCloudButton == CloudType.Dropbox){
			processCloudSelect(dropboxToggleButton,	gDriveToggleButton, yandexDiskToggleButton, pressedCloudButton);
		}else if(pressedCloudButton == CloudType.GoogleDrive){
			processCloudSelect(gDriveToggleButton,	dropboxToggleButton, yandexDiskToggleButton, pressedCloudButton);			
		}else if(pressedCloudButton == CloudType.YandexDisk){
			processCloudSelect(yandexDiskToggleButton, dropboxToggleButton, gDriveToggleButton, pressedCloudButton);					
		}
	}

	private CompoundButton initCompoundButton(View rootView, int ressourceId) {
		CompoundButton compoundButton = (CompoundButton) rootView
				.findViewById(ressourceId);
		compoundButton.setOnCheckedChangeListener(this);
		return compoundButton;
	}

	private Button initButton(View rootView, int ressourceId) {
		Button button = (Button) rootView.findViewById(ressourceId);
		button.setOnClickListener(this);
		return button;
	}

	private OnClickListener getYandexDiskClickListener() {
		return new OnClickListener() {

			public void onClick(View v) {
				processCloudSelect(yandexDiskToggleButton, gDriveToggleButton, dropboxToggleButton, CloudType.YandexDisk);
			}
		};
	}

	private OnClickListener getDropboxClickListener() {
		return new OnClickListener() {

			public void onClick(View v) {
				processCloudSelect(dropboxToggleButton, gDriveToggleButton, yandexDiskToggleButton, CloudType.Dropbox);
			}
		};
	}

	private OnClickListener getGoogleDriveClickListener() {
		return new OnClickListener() {

			public void onClick(View v) {
				if (!CloudGatewayFactory.isGoogleDriveSupported(getActivity())) {
					CloudGatewayFactory.showGooglePlayServiceError(getActivity());
					// Falls back to the Dropbox tab after showing the error.
					processCloudSelect(dropboxToggleButton, gDriveToggleButton, yandexDiskToggleButton, CloudType.Dropbox);
					return;
				}

				processCloudSelect(gDriveToggleButton, dropboxToggleButton, yandexDiskToggleButton, CloudType.GoogleDrive);
			}
		};
	}

	/**
	 * Makes the three toggles act as a radio group, stores the tab, and fetches the gateway for
	 * that type without changing the activity's actual gateway. Hint, buttons and other pages are
	 * then refreshed; the archive button is shown only for Dropbox.
	 */
	private void processCloudSelect(ToggleButton selectedButton, ToggleButton notSelectedButton1, ToggleButton notSelectedButton2, CloudType cloudType) {
		selectedButton.setChecked(true);
		notSelectedButton1.setChecked(false);
		notSelectedButton2.setChecked(false);
		pressedCloudButton = cloudType;
		cloudSettings.setLastSelectedCloudTab(pressedCloudButton);
		this.selectedGateway = getSyncActivity().getCloudGateway(pressedCloudButton);
		setHint();
		updateSynchronizer();
		if(pressedCloudButton == CloudType.Dropbox){
			showArchive.setVisibility(View.VISIBLE);
		}else{
			showArchive.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void notifyMe() {
		update();
	};

	@Override
	protected void update() {
		updateButtons();
	}

	@Override
	public int getPageId() {
		return GaldatiaPagesAdapter.CloudTab;
	}

	public void onClick(View view) {
		if (view == cloudLogin) {
			doLogin();
		} else if (view == cloudSync) {
			synchronize();
		} else if (view == showArchive) {
			getAndShowRevisions();
		}
	}

	/**
	 * Allowed only when the tab matches the connected actual gateway; the revision dates are shown
	 * in a dialog.
	 */
	private void getAndShowRevisions(){
		if (!canDoCloudOperation()) {
			Toast.makeText(getActivity(), getLoginMessageId(),
					Toast.LENGTH_LONG).show();
		} else {

			getSyncActivity().getRevisions(new IRevisionsListRetrievedListener() {

				@Override
				public void processRevisionsList(List<Date> list) {
					ArchiveDialog archiveDialog = ArchiveDialog.createDialog(list);
					archiveDialog.show(CloudPage.this.getFragmentManager(), "archive");
				}

			});
		}		
	}
	
	
	/**
	 * Toggles the connection of the selected gateway; the logged event name is the same for every
	 * cloud type.
	 */
	private void doLogin() {
		FlurryManager.logEvent("dropbox login button");
		if (selectedGateway.isConnected()) {
			disconnect();
		} else {
			connect();
		}
	}

	private void disconnect() {
		// Nothing happens when the tab differs from the actual gateway's type.
		if(pressedCloudButton == getSyncActivity().getActualCloudGateway().getType()){
			selectedGateway = getSyncActivity().getActualCloudGateway();
			getSyncActivity().disconnect();
			unCheckSync();
		}
	}

	private void connect() {
		// The actual gateway is switched to the tab's type before connecting; completion is
		// reported later through onCloudConnected.
		getSyncActivity().setCloudGateway(selectedGateway.getType());
		getSyncActivity().connect();
		selectedGateway = getSyncActivity().getActualCloudGateway();
	}

	/**
	 * Downloads first; only when the data file refresh after the download returns true is the
	 * activity notified and an upload started. The refresh after the upload only decides whether
	 * the completion event is logged.
	 */
	private void synchronize() {
		if (!canDoCloudOperation()) {
			Toast.makeText(getActivity(), getLoginMessageId(),
					Toast.LENGTH_LONG).show();
		} else {
			getSyncActivity().download(new Completer() {

				@Override
				public void didFinish(Completer.Status result) {
					ICloudGatewayActivity cloudGatewayActivity;
					try{
						cloudGatewayActivity = getSyncActivity();						
					}catch(RuntimeException ex){
						//activity can be detached
						return;
					}
					if (DataFileRefresher.refresh(getActivity())) {
						cloudGatewayActivity.onFileUpdated();
						cloudGatewayActivity.upload(new Completer() {

							@Override
							public void didFinish(Status result) {
								if (DataFileRefresher.refresh(getActivity())) {
									FlurryManager.logEvent("DropBox complete");
								}
							}
						});
					}
				}
			});
		}
	}

	private boolean canDoCloudOperation() {
		// Both the matching type and a live connection are required; a connected gateway for
		// another tab is not enough.
		return pressedCloudButton == getSyncActivity().getActualCloudGateway().getType() && getSyncActivity().getActualCloudGateway().isConnected();
	}

	/**
	 * Programmatic setChecked calls from updateButtons and unCheckSync also arrive here and call
	 * updateButtons again; CompoundButton fires only when the state actually changes, so the
	 * nested refresh settles.
	 */
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		if (view == cloudAutoSync) {
			autoSyncCheckChanged(isChecked);
		} else if (view == cloudSyncBeforeClose) {
			syncBeforeCloseCheckChanged(isChecked);
		} else if (view == cloudPeriodicalSync) {
			setPeriodicalSync(isChecked);
		}
		updateButtons();
	}

	private void setPeriodicalSync(boolean isChecked) {
		if (selectedGateway.isConnected()) {
			// Unlike the other two options, the periodic setting is not stored per cloud type.
			cloudSettings.setPeriodicalSyncSetting(isChecked);
			setSyncPeriod(isChecked);
		} else {
			if (isChecked) {
				Toast.makeText(getActivity(), getLoginMessageId(),
						Toast.LENGTH_LONG).show();
				// Unchecking re-enters onCheckedChanged with false, which this branch ignores.
				cloudPeriodicalSync.setChecked(false);
				setSyncPeriod(false);
			}
		}
	}

	/**
	 * Enabled state and both focus flags move together, so a disabled field cannot be focused or
	 * edited.
	 */
	private void setSyncPeriod(boolean isEnabled) {
		syncPeriod.setEnabled(isEnabled);
		syncPeriod.setFocusable(isEnabled);
		syncPeriod.setFocusableInTouchMode(isEnabled);
	}

	private void syncBeforeCloseCheckChanged(boolean isChecked) {
		if (selectedGateway.isConnected()) {
			cloudSettings.setSyncBeforeCloseSetting(selectedGateway.getType(), isChecked);
		} else {
			if (isChecked) {
				Toast.makeText(getActivity(), getLoginMessageId(),
						Toast.LENGTH_LONG).show();
				cloudSyncBeforeClose.setChecked(false);
			}
		}
	}

	private void autoSyncCheckChanged(boolean isChecked) {
		if (selectedGateway.isConnected()) {
			cloudSettings.setAutoSyncSetting(selectedGateway.getType(), isChecked);
		} else {
			if (isChecked) {
				Toast.makeText(getActivity(), getLoginMessageId(),
						Toast.LENGTH_LONG).show();
				cloudAutoSync.setChecked(false);
			}
		}
	}

	private int getLoginMessageId() {
		// Maps the tab to its login prompt string; the default returns 0.
		switch (pressedCloudButton) {
		case Dropbox:
			return R.string.dropbox_login_msg;
		case GoogleDrive:
			return R.string.gdrive_login_msg;
		case YandexDisk:
			return R.string.yandex_disk_login_msg;
		default:
			return 0;
		}
	}

	public void onCloudConnected(ICloudGateway cloudGateway) {
		try{
			// Makes the newly connected gateway's type the activity's actual gateway; runtime
			// exceptions are only printed.
			getSyncActivity().setCloudGateway(cloudGateway.getType());
			if(selectedGateway == null)
				selectedGateway = cloudGateway;
			updateButtons();			
		}catch(RuntimeException ex){
			ex.printStackTrace();
		}
	}

	public void onCloudDisconnected(ICloudGateway cloudGateway) {
		updateButtons();
	}

	private void updateButtons() {
		try{
			// Labels and checkboxes follow the selected gateway's connection, with options read
			// for the checked tab.
			cloudLogin.setText(selectedGateway.isConnected() ? R.string.cloud_logout
					: R.string.cloud_login);
			if(selectedGateway.isConnected()){
				cloudAutoSync.setChecked(cloudSettings.needToAutoSync(pressedCloudButton));
				cloudSyncBeforeClose.setChecked(cloudSettings.needToSyncBeforeClose(pressedCloudButton));
				cloudPeriodicalSync.setChecked(cloudSettings.needToSyncPeriodically());
			}else{
				unCheckSync();
			}
			// Rewriting the text runs afterTextChanged, which saves the period again.
			syncPeriod.setText("" + cloudSettings.getSyncPeriod());
		}catch(Exception ex){}
	}

	private void unCheckSync() {
		cloudAutoSync.setChecked(false);
		cloudSyncBeforeClose.setChecked(false);
		cloudPeriodicalSync.setChecked(false);
	}

	/**
	 * Refreshes this page, then asks the other pages to refresh.
	 */
	private void updateSynchronizer() {
		update();
		notifyOthersForUpdate();
	}
	
	private void setHint(){
		// With no matching tab the hint text is left unchanged.
		if(pressedCloudButton == CloudType.Dropbox){
			cloudHint.setText(R.string.dropbox_hint);
		}else if(pressedCloudButton == CloudType.GoogleDrive){
			cloudHint.setText(R.string.google_drive_hint);
		}else if(pressedCloudButton == CloudType.YandexDisk){
			cloudHint.setText(R.string.yandex_disk_hint);
		}
	}



}
