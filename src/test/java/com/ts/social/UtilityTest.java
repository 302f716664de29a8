/*
 * Exercises the static helpers of TiddaUtility and AnimUtils on a Robolectric activity that is
 * built fresh before each test. Started intents are read back through the activity's shadow, and
 * shared() unwraps the chooser that the share helpers launch. The RSA test reorders the JVM's
 * security providers and restores them in its finally block. The download test needs StudioServer
 * running and polls until the file is complete.
 */
package com.ts.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ts.server.StudioServer;
import com.ts.test.Ui;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it is live when each
        // helper runs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String shared() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call reads
        // the next share; if nothing was started it gives null and the next line throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share helpers start a chooser, whose EXTRA_INTENT holds the send intent that carries
        // the text.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void md5AndRsaRoundTrip() throws Exception {
        // The digest is expected as 32 lowercase hex digits, keeping leading zeros as the second
        // case shows.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", TiddaUtility.getMd5Hash("abc"));
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", TiddaUtility.getMd5Hash("363"));

        // Android's bare "RSA" cipher is raw RSA with no padding; the JDK's pads. This test puts
        // BouncyCastle, whose "RSA" is raw as on Android, ahead of SunJCE for the round trip.
        Provider bc = Security.getProvider("BC");
        // Provider positions are 1-based, so the list index is shifted by one; when BC was not
        // installed this gives 0, which is never used.
        int place = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        // insertProviderAt does nothing for a provider that is already installed, so BC is removed
        // first to move it to the front.
        Security.removeProvider("BC");
        Security.insertProviderAt(bc != null ? bc : new BouncyCastleProvider(), 1);
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            KeyPair pair = gen.generateKeyPair();
            // Key parts are passed as Base64 of BigInteger.toByteArray, which can carry a leading
            // zero sign byte.
            String modulus = Base64.getEncoder().encodeToString(((RSAPublicKey) pair.getPublic()).getModulus().toByteArray());
            String secret = Base64.getEncoder().encodeToString(((RSAPrivateKey) pair.getPrivate()).getPrivateExponent().toByteArray());
            String sealed = TiddaUtility.Encrypt("level 7 unlocked", modulus, "");
            assertFalse(sealed.isEmpty());
            assertEquals("level 7 unlocked", TiddaUtility.Decrypt(sealed, modulus, secret));
        } finally {
            // Puts BC back where it was, or leaves it uninstalled if this test added it.
            Security.removeProvider("BC");
            if (bc != null)
                Security.insertProviderAt(bc, place);
        }
    }

    @Test
    public void sharingUsesTheStoreTheAppCameFrom() {
        TiddaUtility.shareTextWithFriends(activity, "Hi", "Play with me");
        assertEquals("Play with me", shared());
        // DownloadStore is a static field read by the next share, so each value picks the link
        // form: 10 gives the bare package name, and 3, 2 and 1 each give a different store's web
        // address.
        games.DownloadStore = 10;
        TiddaUtility.shareAppWithFriends(activity, "Hi", "com.ts.ninja");
        assertEquals("com.ts.ninja", shared());
        games.DownloadStore = 3;
        TiddaUtility.shareAppWithFriends(activity, "Hi", "com.ts.ninja");
        assertEquals("http://www.amazon.com/gp/mas/dl/android/com.ts.ninja", shared());
        games.DownloadStore = 2;
        TiddaUtility.shareAppWithFriends(activity, "Hi", "com.ts.ninja");
        assertEquals("http://slideme.org/app/com.ts.ninja", shared());
        games.DownloadStore = 1;
        TiddaUtility.shareAppWithFriends(activity, "Hi", "com.ts.ninja");
        assertEquals("https://play.google.com/store/apps/details?id=com.ts.ninja", shared());

        TiddaUtility.showPrivacy(activity);
        // showPrivacy opens the page with a plain ACTION_VIEW, not a chooser, so the intent is
        // read directly.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://www.gamestudio.example/privacy.htm", privacy.getDataString());
    }

    @Test
    public void notificationsPermissionsAndPaths() {
        PendingIntent open = PendingIntent.getActivity(activity, 0, new Intent(activity, games.class), PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        TiddaUtility.showNotification(activity, open, android.R.drawable.star_on, "Your turn", "Ninja");
        assertEquals("Your turn", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.text"));
        TiddaUtility.showFutureNotification(activity, "Bonus", open, android.R.drawable.star_on, "Come back", "Ninja");
        // Index 0 is read again, so the test expects the future notification's title, not the
        // first one's, at the head of the list.
        assertEquals("Bonus", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        assertTrue(TiddaUtility.isAppInstalled(activity, activity.getPackageName()));
        assertFalse(TiddaUtility.isAppInstalled(activity, "com.ts.not.installed"));

        assertFalse(TiddaUtility.isReadStorageAllowed(activity));
        TiddaUtility.requestStoragePermission(activity);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Only the write permission is granted, so the storage check is expected to follow that
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(TiddaUtility.isReadStorageAllowed(activity));

        assertEquals(activity.getFilesDir().getAbsolutePath(), TiddaUtility.getFilePath(activity));
    }

    @Test
    public void imageFromTheWebIsSaved() throws Exception {
        StudioServer.start();
        File out = new File(activity.getFilesDir(), "saved.png");
        TiddaUtility.SaveImageFromWeb("http://s.gamestudio.example/img/wordhunt.png", out.getPath());
        byte[] expected = CrossPromotionTest.served("http://s.gamestudio.example/img/wordhunt.png");
        // The download finishes off the test thread, so the test polls, running the main looper,
        // until the file has the served length before comparing bytes.
        Ui.waitFor(() -> out.length() == expected.length);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void animationsAreSetOnPanelsAndViews() {
        LinearLayout panel = new LinearLayout(activity);
        AnimUtils.setLayoutAnim_slidedownfromtop(panel, activity);
        assertNotNull(panel.getLayoutAnimation());
        // Only the slide-down animation's 500 ms duration is checked; the slide-up one is only
        // checked to exist.
        assertEquals(500, panel.getLayoutAnimation().getAnimation().getDuration());
        LinearLayout other = new LinearLayout(activity);
        AnimUtils.setLayoutAnim_slideupfrombottom(other, activity);
        assertNotNull(other.getLayoutAnimation());
        View v = new View(activity);
        Animation fade = AnimUtils.runFadeOutAnimationOn(activity, v);
        // runFadeOutAnimationOn returns the same animation object it attaches to the view.
        assertSame(fade, v.getAnimation());
    }
}
