/*
 * Grants both storage permissions, starts the app, prints the home screen's texts, saves a PNG of
 * its window and asserts that each tool button and the ad image is shown.
 */
package com.dallavan.audiovideocutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.qb.ad.sdk.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the device in place and storage granted, MainActivity opens the home screen; its
 * texts are printed and its picture written to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void homeShowsTheSixTools() throws Exception {
        // The grant has to come before start() for the app to see it when it first runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        View decor = activity.getWindow().getDecorView();
        System.out.println("Home screen: " + texts(decor));
        // The bitmap takes the decor view's laid-out size; with the native graphics mode, draw()
        // renders real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Creates the target folder if it is absent, so the PNG stream can open.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[]{R.id.btn_audio_cutter, R.id.btn_video_cutter, R.id.btn_merger_audio,
                R.id.btn_video_merger, R.id.btn_my_studio, R.id.btn_more_app, R.id.iv_ads_default}) {
            // The resource entry name labels a failure with the view that is not shown.
            assertTrue(activity.getResources().getResourceEntryName(id), activity.findViewById(id).isShown());
        }
    }
}
