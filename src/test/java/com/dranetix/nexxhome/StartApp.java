/*
 * A single test that plays the device: it builds the launcher activity, keeps pumping the main
 * looper and starting whatever activity the current screen opened, and stops once 4 s pass with no
 * new screen. It then reports the last screen on standard output and as a PNG, drawn under
 * Robolectric's native graphics mode so the bitmap holds real pixels.
 */
package com.dranetix.nexxhome;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dranetix.nexxhome.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): does the host's part only. Launches the launcher activity against the API
 * stand-in, follows the screens it opens until it settles, then prints the open screen's class
 * and visible texts and writes its picture to target/start-screen.png. Not a *Test: the normal
 * test run leaves it out; the README's start command runs it by name.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // SplashActivity routes after 2 s; each screen it opens may route on in turn.
        long quietUntil = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < quietUntil) {
            // With a condition that is already true, waitFor amounts to one 10 ms idle of the main
            // looper.
            waitFor(() -> true);
            Activity next = startNext();
            if (next != null) {
                screen = next;
                quietUntil = System.currentTimeMillis() + 4000;
            }
            Thread.sleep(50);
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Open screen: " + screen.getClass().getName());
        System.out.println("Visible texts: " + visibleTexts(root));

        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // A relative path, resolved against the working directory of the test run; the target
        // directory must already exist.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }
}
