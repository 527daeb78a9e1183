/*
 * Starts the app on the AppTestBase setup, then writes target/start/screen.txt with the tabs, the
 * text on screen and any open dialog. It also draws the window into screen.png, and the report
 * ends with the PNG's absolute path.
 */
package com.briratra.pro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.briratra.pro.view.main.ActivityRoot;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (README): the host's part and no more. Starts ActivityRoot under Robolectric,
 * prints the tabs and what the first page shows, and saves the screen as target/start/screen.png.
 * Not one of the tests: its name keeps it out of the normal run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * The native graphics mode set on the class makes root.draw put real pixels in the bitmap.
     */
    @Test
    public void start() throws Exception {
        ActivityRoot activity = startApp();
        // The path is relative to the working directory of the run, and mkdirs does nothing if the
        // folder exists.
        File out = new File("target/start");
        out.mkdirs();
        try (PrintWriter report = new PrintWriter(new File(out, "screen.txt"), "UTF-8")) {
            ActionBar bar = activity.getSupportActionBar();
            report.println("Tabs:");
            for (int i = 0; i < bar.getTabCount(); i++) {
                // The selected tab is marked " * " and the others are indented by three spaces,
                // e.g. " * 0 " followed by the first tab's title.
                report.println((i == bar.getSelectedNavigationIndex() ? " * " : "   ") + i + " " + bar.getTabAt(i).getTag());
            }
            View root = activity.getWindow().getDecorView();
            report.println("First page:");
            // The multiline pattern removes lines that are empty or only whitespace, which
            // TextViews with no text leave.
            report.print(texts(root).replaceAll("(?m)^\\s*\n", ""));
            // Only a dialog still showing is reported, since a dismissed one can still be the
            // latest.
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                report.println("Dialog:");
                report.print(dialogText(ShadowDialog.getLatestDialog()).replaceAll("(?m)^\\s*\n", ""));
            }
            // The bitmap takes the decor view's laid-out size, so the window must have a nonzero
            // width and height, which createBitmap requires.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            report.println("Screen: " + new File(out, "screen.png").getAbsolutePath());
        }
    }
}
