/*
 * Test double for the game side of the lobby screens, implementing the three callback interfaces
 * they call. Most callbacks record a short string in calls, which tests check with has, while
 * fixed or test-set answers (joined, paused, gameJson) steer the screens. The two XML callbacks
 * store each element's extracted text in received, keyed by its local name. art maps each lobby
 * button name to a framework drawable, and button finds the drawn button by the resource its
 * background was created from.
 */
package com.ts.test;

import android.view.View;
import android.widget.Button;

import com.ts.social.INGames;
import com.ts.social.NGamesActivity;
import com.ts.social.NGamesActivity1;
import com.ts.social.TiddaService;

import org.json.JSONObject;
import org.robolectric.Shadows;
import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Plays the game's part for the lobby screens: its callbacks, its data and its button art. */
public class GamePart implements NGamesActivity.IGames, NGamesActivity1.IGames, INGames {
    /**
     * Callbacks and the test can run on different threads, so the list and map are thread-safe and
     * the flags volatile; a test sets joined, paused and gameJson before driving a screen.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    public final Map<String, String> received = new ConcurrentHashMap<>();
    public volatile boolean joined, paused;
    public volatile JSONObject gameJson;

    /** The game's art: one framework drawable per button the lobby draws. */
    public static Hashtable<String, Integer> art() {
        Hashtable<String, Integer> ids = new Hashtable<>();
        ids.put("back", android.R.drawable.alert_dark_frame);
        ids.put("onlinemain", android.R.drawable.alert_light_frame);
        ids.put("close", android.R.drawable.ic_menu_close_clear_cancel);
        ids.put("closebig", android.R.drawable.ic_delete);
        ids.put("findtable", android.R.drawable.ic_menu_search);
        ids.put("freetable", android.R.drawable.ic_menu_revert);
        ids.put("invite", android.R.drawable.ic_menu_share);
        ids.put("invitesmall", android.R.drawable.ic_menu_send);
        ids.put("join", android.R.drawable.ic_input_add);
        ids.put("login", android.R.drawable.ic_lock_lock);
        ids.put("loginbig", android.R.drawable.ic_lock_idle_lock);
        ids.put("logout", android.R.drawable.ic_lock_power_off);
        ids.put("newgame", android.R.drawable.ic_media_play);
        ids.put("quitgame", android.R.drawable.ic_menu_delete);
        ids.put("reconnect", android.R.drawable.ic_menu_rotate);
        ids.put("refresh", android.R.drawable.ic_popup_sync);
        ids.put("refreshbig", android.R.drawable.stat_notify_sync);
        ids.put("resume", android.R.drawable.ic_media_next);
        ids.put("send", android.R.drawable.ic_menu_upload);
        ids.put("table", android.R.drawable.ic_menu_agenda);
        ids.put("unjoinplayer", android.R.drawable.ic_menu_manage);
        return ids;
    }

    /** The button under root drawn with the game's art for name, or null. */
    public static Button button(View root, String name) {
        // The table is rebuilt on each call; a name not in it gives null, and the unboxing to int
        // then throws NullPointerException.
        int id = art().get(name);
        // Ui.all walks the tree depth first, so the first matching button in that order is
        // returned; buttons without a background are skipped.
        for (Button b : Ui.all(root, Button.class))
            if (b.getBackground() != null && Shadows.shadowOf(b.getBackground()).getCreatedFromResId() == id)
                return b;
        return null;
    }

    public boolean has(String call) {
        return calls.contains(call);
    }

    /**
     * isGameQuit always answers false; freeTable and unjoinAPlayer answer true, and unjoinGame
     * answers false.
     */
    public boolean isGameQuit() { return false; }
    public boolean isGamePaused() { return paused; }
    public void updateConnectionStatus(Boolean connected, boolean error) { calls.add("status " + connected + " " + error); }
    public void maximumPlayerReached() { calls.add("maxplayer"); }
    public void getGameDataDone(boolean bListen) { calls.add("done " + bListen); }
    public boolean freeTable() { calls.add("freeTable"); return true; }
    public boolean isPlayerJoined() { return joined; }
    public boolean unjoinGame() { calls.add("unjoinGame"); return false; }
    public boolean unjoinAPlayer(String pid) { calls.add("unjoin " + pid); return true; }
    /**
     * A fixed string, so the encoded data is the same on every call.
     */
    public String encodeGameData() { return "<state>1</state>"; }
    public JSONObject getGameDataJson() { return gameJson; }
    public void play(String data) { }
    public void gameSelected(String gameid) { }
    public void playerSelected(String gameid, String pid) { calls.add("selected " + gameid + " " + pid); }

    /**
     * optString gives an empty string when the object has no data key, so such a message is
     * recorded as "data ".
     */
    public boolean gameDataReceived(JSONObject data) { calls.add("data " + data.optString("data")); return true; }
    public boolean messageReceived() { calls.add("message"); return true; }

    public void xmlStartElement(TiddaService.ParseDataSet d, String uri, String localName, String qName, Attributes a) {
        // Clearing the buffer at each element start leaves only that element's text for
        // xmlEndElement to store.
        d.resetsllExtractedString();
    }

    public void xmlEndElement(TiddaService.ParseDataSet d, String uri, String localName, String qName) {
        // A later element with the same local name overwrites the earlier value.
        received.put(localName, d.getsllExtractedString());
    }
}
