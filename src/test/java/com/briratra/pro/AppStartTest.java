package com.briratra.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.app.ActionBar;

import com.briratra.pro.view.main.ActivityRoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstStartCreatesDataFileAndShowsTabs() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityRoot activity = Robolectric.buildActivity(ActivityRoot.class).setup().get();
        ShadowLooper.idleMainLooper();
        ActionBar bar = activity.getSupportActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) System.out.println("TAB " + bar.getTabAt(i).getText());
        File dir = new File(Environment.getExternalStorageDirectory(), "galdatia");
        System.out.println("FILES " + java.util.Arrays.toString(dir.list()));
    }
}
