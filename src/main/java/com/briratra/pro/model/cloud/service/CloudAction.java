/*
 * Commands for SyncService, sent inside intents by constant name.
 */
package com.briratra.pro.model.cloud.service;

public enum CloudAction {
    Upload,
    Download,
    StartPeriodicalSync,
    StopPeriodicalSync,
    AddSmsWithSynchronization
}
