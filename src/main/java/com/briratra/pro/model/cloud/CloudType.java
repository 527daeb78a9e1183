/*
 * Cloud services a gateway can be built for; CloudGatewayFactory switches on these values.
 */
package com.briratra.pro.model.cloud;

public enum CloudType {
    Dropbox,
    GoogleDrive,
    YandexDisk
}
