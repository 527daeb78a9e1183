/*
 * Defines what the cloud bridge offers an activity. It combines the sync preference queries,
 * connection control, revision access and data-file update notification with upload, download,
 * gateway lookup and switching, and registration of connection listeners.
 */
package com.briratra.pro.view.cloud;

import com.briratra.pro.model.cloud.CloudType;
import com.briratra.pro.model.cloud.Completer;
import com.briratra.pro.model.cloud.ICloudConnectionListener;
import com.briratra.pro.model.cloud.ICloudConnector;
import com.briratra.pro.model.cloud.ICloudGateway;
import com.briratra.pro.view.main.IDataFileUpdateListener;

public interface ICloudGatewayActivity extends ICloudSyncActivity,
                                               ICloudConnector,
                                               ICloudRevisionsActivity,
                                               IDataFileUpdateListener {
    void upload(Completer completer);

    void download(Completer completer);

    ICloudGateway getActualCloudGateway();

    /**
     * In the bridge, a gateway of another type is built on demand and does not replace the current
     * one; setCloudGateway does that.
     */
    ICloudGateway getCloudGateway(CloudType cloudType);

    void setCloudGateway(CloudType cloudType);

    void registerConnectionListener(ICloudConnectionListener connectionListener);

    void unregisterConnectionListener(ICloudConnectionListener connectionListener);
}
