/*
 * Builds two activities through their full startup under Robolectric and checks that neither
 * finishes itself; games must also request a full-screen window.
 */
package com.ts.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.ts.social.games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void gamesStartsFullScreen() {
        Activity a = Robolectric.buildActivity(games.class).setup().get();
        assertFalse(a.isFinishing());
        int flags = a.getWindow().getAttributes().flags;
        // The window flags are a bit mask, so FLAG_FULLSCREEN is tested with AND rather than
        // equality, which allows other flags to be set.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void supportActivityStarts() {
        Activity a = Robolectric.buildActivity(SupportSDKActivity.class).setup().get();
        assertFalse(a.isFinishing());
    }
}
