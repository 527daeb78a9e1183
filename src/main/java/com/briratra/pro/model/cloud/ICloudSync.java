package com.briratra.pro.model.cloud;

/**
 * Common sync interface, e.g. for ICloudGateway
 */
public interface ICloudSync {
	void upload(Completer completer, boolean isSilent);
	void download(Completer completer, boolean isSilent);
	/**
	 * Update picks the direction itself, uploading or downloading by comparing file dates.
	 */
	void update(Completer completer);
}
