/*
 * Tests cross-promotion: getCrossAds fills four slots, writing slot, bar, close and main images
 * into the app's files directory and each slot's JSON into the "crossad" preferences. A background
 * refresh later stores the server's catalogue, puts the served game into one slot and downloads
 * its image. Crosspromotion.htJson is a static cache of slot JSON, cleared before each test so
 * lookups start from the preferences. The second test covers click reporting and copying the
 * profile picture out of the assets.
 */
package com.ts.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.ts.server.StudioServer;
import com.ts.test.Ui;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private Activity activity;

    @Before
    public void setUp() {
        StudioServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Crosspromotion.htJson.clear();
    }

    /**
     * Reads the whole body at a URL, used to compare a downloaded image with the bytes the server
     * sends.
     */
    static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void catalogueFillsFreeSlotsAndDownloadsTheirImages() throws Exception {
        Crosspromotion.getCrossAds(activity);
        File dir = activity.getFilesDir();
        for (String f : new String[] {"crossad1.png", "crossad4.png", "adbar1.png", "adclose1.png", "crossadmain1.png"})
            assertTrue(f, new File(dir, f).exists());
        // The slot 2 image must match the bundled asset ads1/crossad2.png byte for byte.
        assertArrayEquals(asset("ads1/crossad2.png"), Files.readAllBytes(new File(dir, "crossad2.png").toPath()));
        assertEquals("com.ts.dominoes", Crosspromotion.getLaunchUrl(activity, 3));

        SharedPreferences pref = activity.getSharedPreferences("crossad", 0);
        // The stamp changes only once the server's catalogue is stored, so waiting for it, with a
        // limit of 15000, marks the refresh as done; the slot holding spacerace is then found by
        // scanning crossadjson1 to crossadjson4.
        Ui.waitFor(15000, () -> pref.getString("stamp", "").equals("2026-12-01"));
        int slot = 0;
        for (int i = 1; i <= 4; i++)
            if (new JSONObject(pref.getString("crossadjson" + i, "{}")).optString("url").equals("com.ts.spacerace"))
                slot = i;
        assertTrue(slot > 0);
        File image = new File(dir, "crossad" + slot + ".png");
        byte[] expected = served("http://s.gamestudio.example/img/spacerace.png");
        // The file can exist while the download is still writing, so the test waits for the full
        // length before comparing bytes.
        Ui.waitFor(() -> image.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(image.toPath()));
        assertTrue(pref.getLong("date_launch", 0) > 0);
        assertTrue(Crosspromotion.htJson.containsKey("crossadjson" + slot));

        Crosspromotion.htJson.clear();
        // With the cache cleared the slot must come back from the preferences; slot 9, outside 1
        // to 4, still yields a package name.
        assertEquals("com.ts.spacerace", Crosspromotion.getLaunchUrl(activity, slot));
        assertEquals("com.ts.grogiworld", Crosspromotion.getLaunchUrl(activity, 9));
    }

    @Test
    public void clicksReachTheServerAndTheProfilePictureIsCopied() throws Exception {
        // The server logs each click as the package name plus the game, which the wait below looks
        // for.
        Crosspromotion.updateClick(activity, "spacerace", 2);
        Ui.waitFor(() -> StudioServer.crossAdClicks().contains(activity.getPackageName() + " spacerace"));

        Crosspromotion.copyUserFile(activity, 1);
        File pic = new File(activity.getFilesDir(), "profile_pic.png");
        assertArrayEquals(asset("ads1/profile_pic.png"), Files.readAllBytes(pic.toPath()));
    }
}
