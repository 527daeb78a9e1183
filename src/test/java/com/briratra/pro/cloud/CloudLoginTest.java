/*
 * For each cloud, logs out if needed, signs in, and checks the button text and the gateway type.
 * It then destroys the activity and opens a new one to see the login outlast it. Finally it
 * presses Logout and delivers an access-denied redirect, expecting the gateway to stay
 * disconnected.
 */
package com.briratra.pro.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.briratra.pro.model.cloud.CloudType;
import com.galdatia.pro.R;

import org.junit.Test;

public class CloudLoginTest extends CloudTestBase {

    @Test
    public void eachCloudLogsInStaysLoggedInOverRestartAndLogsOut() {
        for (CloudType cloud : CloudType.values()) {
            openCloud(cloud);
            // Brings every cloud to a logged-out start, whatever earlier iterations left behind.
            if (isConnected(cloud))
                click(R.id.cloud_button_login_logout);
            assertEquals(cloud.name(), activity.getString(R.string.cloud_login), loginText());
            signIn(cloud);
            assertEquals(cloud.name(), activity.getString(R.string.cloud_logout), loginText());
            assertEquals(cloud, activity.getActualCloudGateway().getType());

            rootController.pause().stop().destroy();
            // With no activity, openCloud starts the app again, so the login must come from
            // outside the destroyed activity.
            activity = null;
            openCloud(cloud);
            assertTrue(cloud.name(), activity.isConnected());
            assertEquals(cloud.name(), activity.getString(R.string.cloud_logout), loginText());

            click(R.id.cloud_button_login_logout);
            // An error redirect arriving after logout must not reconnect the cloud.
            rootController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("galdatia://yandex#error=access_denied")));
            settle();
            assertFalse(cloud.name(), activity.getActualCloudGateway().isConnected());
            assertEquals(cloud.name(), activity.getString(R.string.cloud_login), loginText());
        }
    }
}
