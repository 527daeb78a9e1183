/*
 * Reports the two sync preferences: automatic sync and sync before closing.
 */
package com.briratra.pro.view.cloud;

public interface ICloudSyncActivity {
    boolean needToAutoSync();

    boolean needToSyncBeforeClose();
}
