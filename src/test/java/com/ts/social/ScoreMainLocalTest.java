/*
 * Checks that scoreMain keeps a device id in its local player database and returns it later
 * without asking a server. After setParams the key starts empty; updatePlayerID then saves an id
 * and reports the given status text through the listener. The id is read back twice: once by
 * loading the database file into a new gamePlayerdb, and once through getUniqueID after oScore is
 * cleared.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ts.utility.gamePlayerdb;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScoreMainLocalTest {

    @Test
    public void deviceIdIsStoredAndReadBackAfterAFreshLoad() {
        Application app = RuntimeEnvironment.getApplication();
        String path = new File(app.getFilesDir(), "score.sqlite").getPath();
        final String[] status = {null};
        ScoreListner listener = new ScoreListner() {
            public void updateScore(String statusMsg) { status[0] = statusMsg; }
            public void rankUpdate(boolean bSubmitted, String rank) { }
            public void rankImproved(String message) { }
            public void restoreJson(JSONObject data) { }
        };
        // The static instance is cleared so setParams builds its state from this test's database
        // path.
        scoreMain.oScore = null;
        scoreMain.setParams(path, "Title", "ninja", app, null, listener);
        assertEquals("", scoreMain.devKey);

        scoreMain.updatePlayerID(app, "dev-42", "id saved");
        // The status text passed in is handed unchanged to the listener's updateScore.
        assertEquals("id saved", status[0]);

        gamePlayerdb fresh = new gamePlayerdb();
        fresh.loadPlayerInfo(path);
        assertEquals("dev-42", fresh.devID);
        scoreMain.oScore = null;
        // With oScore nulled, the id returned by getUniqueID matches what a fresh load found in
        // the file.
        assertEquals("dev-42", scoreMain.getUniqueID());
    }
}
