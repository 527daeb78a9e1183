/*
 * Declares how a cloud backend is linked and unlinked, reports whether it is linked, and reacts to
 * activity results, resumes and new intents.
 */
package com.briratra.pro.model.cloud;

import android.content.Intent;

import com.briratra.pro.GaldatiaException;

/**
 * Interface to contain connect/disconnect functionality for sync.
 */
public interface ICloudConnector {
	void connect();
	void disconnect();
	boolean isConnected();
	void onActivityResult(int requestCode, int resultCode);
	/**
	 * May throw GaldatiaException when finishing a pending link fails.
	 */
	void updateOnResume() throws GaldatiaException;
	void updateOnNewIntent(Intent intent);
}
