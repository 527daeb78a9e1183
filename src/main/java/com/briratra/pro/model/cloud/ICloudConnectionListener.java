/*
 * Callback for gateway connection changes; CloudGateway passes itself as the argument when
 * notifying.
 */
package com.briratra.pro.model.cloud;

public interface ICloudConnectionListener {

    void onCloudConnected(ICloudGateway iCloudGateway);

    void onCloudDisconnected(ICloudGateway iCloudGateway);
}
