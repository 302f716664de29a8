/*
 * Tests scoreMain's static score helpers and its screen against a local StudioServer. setUp clears
 * the static fields that carry state between calls and uses a random game name so scores from
 * other tests don't share a table. It then registers a listener that logs each callback as a
 * string in calls, in order. Later asserts read those strings by position. A plain Activity
 * provides a context for the TextViews the helpers fill.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.ts.server.StudioServer;
import com.ts.test.Ui;
import com.ts.utility.gamePlayerdb;
import com.ts.utility.usageDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ScoreMainTest {
    /**
     * Callbacks go in as "update …", "rank <submitted> <rank>", or the improvement message
     * unchanged.
     */
    private final List<String> calls = new ArrayList<>();
    private String path;
    private String game;
    private Activity activity;

    @Before
    public void setUp() {
        StudioServer.start();
        Application app = RuntimeEnvironment.getApplication();
        path = new File(app.getFilesDir(), "score.sqlite").getPath();
        game = "g" + new Random().nextInt(1000000);
        scoreMain.oScore = null;
        // These statics carry a pending request flag, a notification counter and the list of
        // players ahead between calls, so they are reset for every test.
        scoreMain.bRequestSend = false;
        scoreMain.notificationCount = 0;
        scoreMain.listAhead = null;
        scoreMain.setParams(path, "Title", game, app, null, new ScoreListner() {
            public void updateScore(String statusMsg) { calls.add("update " + statusMsg); }
            public void rankUpdate(boolean bSubmitted, String rank) { calls.add("rank " + bSubmitted + " " + rank); }
            public void rankImproved(String message) { calls.add(message); }
            public void restoreJson(JSONObject data) { }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void withoutADeviceKeyTheErrorShowsAndAKeyIsFetchedAndStored() {
        TextView rank = new TextView(activity);
        // With an empty device key the given error text goes straight into the rank view, and the
        // line view may be null.
        scoreMain.updateTopScore(activity, rank, null, "No device key", "", 0, 0);
        assertEquals("No device key", rank.getText().toString());
        gamePlayerdb fresh = new gamePlayerdb();
        // the key is set, then stored: wait for the store
        Ui.waitFor(() -> {
            fresh.loadPlayerInfo(path);
            return !scoreMain.devKey.isEmpty() && scoreMain.devKey.equals(fresh.devID);
        });
    }

    @Test
    public void submittedScoreShowsRankAndBeatingTheNextPlayerIsReported() {
        new TiddaScore1().updateScore("x1", game, "Ann", 300, "Leeds", "GB");
        new TiddaScore1().updateScore("x2", game, "Bob", 200, "Oslo", "NO");
        scoreMain.updatePlayerID(activity, "me-" + game, "ok");
        // The first callback is the updateScore that reports the player id was saved.
        assertEquals("update ok", calls.get(0));

        TextView rank = new TextView(activity);
        TextView line = new TextView(activity);
        // A score of 100 below Ann's 300 and Bob's 200 gives rank 3; the line view gets the label
        // after two spaces, and Bob heads the list of those ahead as the nearest above.
        scoreMain.updateTopScore(activity, rank, line, "error", "my rank", 100, 1);
        Ui.waitFor(() -> rank.getText().toString().equals("3"));
        assertEquals("  my rank", line.getText().toString());
        assertEquals("Bob", scoreMain.listAhead.get(0).player);

        // 250 beats Bob's 200, but this first call only raises the counter from 0 to 1 and reports
        // nothing.
        scoreMain.showNotificationRankImproved2(250);
        assertEquals(1, scoreMain.notificationCount);
        scoreMain.notificationCount = 13;
        // With the counter at 13 the same call reports Bob as beaten and then submits the score;
        // 250 lies between 300 and 200, so the rank comes back as 2.
        scoreMain.showNotificationRankImproved2(250);
        assertEquals("Score defeated: Bob", calls.get(1));
        Ui.waitFor(() -> calls.size() == 3);
        assertEquals("rank true 2", calls.get(2));
    }

    @Test
    public void scoreScreenStartsWithTheStoredPlayerId() {
        usageDB.getValue("pid", "");
        // The pid is stored before the screen starts, because the activity takes it from the store
        // when it is created.
        usageDB.updateValue("pid", "p-9");
        scoreMain.pid = "";
        scoreMain a = Robolectric.buildActivity(scoreMain.class).setup().get();
        assertFalse(a.isFinishing());
        assertEquals("p-9", scoreMain.pid);
        assertNotEquals(null, a.getTabHost());
    }
}
