package com.briratra.pro.model.settings.social;

/**
 * Stored as ints by SocialSettingsService: WasNotDone 0, WasCanceled 1, WasDone 2.
 */
public enum JobStatus {
	WasNotDone,
	WasDone, // not need to perform again
	WasCanceled
}
