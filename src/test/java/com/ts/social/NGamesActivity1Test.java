/*
 * Drives NGamesActivity1, the multiplayer lobby and table screen, against the studio server. A
 * GamePart is plugged in as the game, data and service interface and records each callback as a
 * string that tests query with has. setUp makes a random app name and account, sets the activity's
 * static configuration, and seeds usageDB with the login and an empty game id. Tables are created
 * through TiddaNG and looked up through NGService. tearDown releases any listener left waiting so
 * it does not carry over into the next test.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ts.server.StudioServer;
import com.ts.test.GamePart;
import com.ts.test.Ui;
import com.ts.utility.usageDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NGamesActivity1Test {
    private final GamePart game = new GamePart();
    private String app, uid, pid;

    @Before
    public void setUp() throws Exception {
        StudioServer.start();
        app = "r" + new Random().nextInt(1000000);
        uid = "q" + new Random().nextInt(1000000);
        TiddaUser1 user = new TiddaUser1();
        user.createAccount("Quin", uid, "", "pw", 1);
        pid = user.jObj.optString("pid");
        NGamesActivity1.setAppName(app);
        TiddaNG.app = app;
        NGamesActivity1.strSubject = "Join me";
        NGamesActivity1.buttonIds = GamePart.art();
        NGamesActivity1.gameInterface = game;
        NGamesActivity1.dataInterface = game;
        NGService.interfaceNPGame = game;
        NGamesActivity1.gameWait = null;
        NGamesActivity1.moderator = 0;
        NGamesActivity1.gamedata = new gameBaseData();
        // Turn 3 is the data sendData is later expected to publish, as the listener test checks
        // after its second send.
        game.gameJson = new JSONObject().put("turn", 3);
        NGamesActivity1.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ng1.sqlite").getPath();
        usageDB.dbPath = NGamesActivity1.dbPath;
        for (String[] kv : new String[][] {{"userid", uid}, {"password", "pw"}, {"pid", pid}, {"gameid", ""}}) {
            usageDB.getValue(kv[0], "");
            usageDB.updateValue(kv[0], kv[1]);
        }
    }

    @After
    public void tearDown() {
        game.joined = false;
        if (NGamesActivity1.gameWait != null)
            NGamesActivity1.gameWait.bWait = false;
    }

    private Activity start() {
        return Robolectric.buildActivity(NGamesActivity1.class).setup().get();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Creates a table with the given seat limit and returns the gid of the last room game listed
     * for this app, which is the new table because the app name is fresh for each test.
     */
    private String newTable(String name, int max) {
        TiddaNG ng = new TiddaNG();
        ng.createGame(name, pid, uid, "2", String.valueOf(max));
        NGService rest = new NGService();
        rest.getRoomGames(app);
        return rest.listRoomGames.get(rest.listRoomGames.size() - 1).gid;
    }

    @Test
    public void loginOnAFreshStoreThenTablesToJoinAndResume() {
        // A new database file means the activity starts with no stored login and shows the login
        // button.
        NGamesActivity1.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fresh1.sqlite").getPath();
        String gid = newTable("Rest Table", 4);
        Activity a = start();
        GamePart.button(root(a), "loginbig").performClick();
        View login = Ui.dialog();
        Ui.type(login, uid, "pw");
        Ui.click(login, "Login");
        // After login a tables dialog lists the new table as "Rest Table (0)".
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "Rest Table (0)"));
        View tables = Ui.dialog();
        Ui.find(tables, "Rest Table (0)").performClick();
        GamePart.button(tables, "join").performClick();
        Ui.waitFor(a::isFinishing);
        assertEquals(gid, usageDB.getValue("gameid", ""));
        // The stored table name keeps its trailing space, and the same text appears in the resume
        // line later.
        assertEquals("Rest Table ", usageDB.getValue("gname", ""));
        assertTrue(game.has("selected " + gid + " " + pid));
        TiddaNG players = new TiddaNG();
        players.getPlayerList(gid);
        assertEquals(uid, players.listPlayers.get(0).name);

        // Clearing the calls makes sure the next selection comes from the resumed activity.
        game.calls.clear();
        Activity again = start();
        assertTrue(Ui.has(root(again), "Last game played: Rest Table "));
        GamePart.button(root(again), "resume").performClick();
        assertTrue(game.has("selected " + gid + " " + pid));
    }

    @Test
    public void inviteSendsTheMailOffTheUiThread() {
        Activity a = start();
        GamePart.button(root(a), "invite").performClick();
        View d = Ui.dialog();
        GamePart.button(d, "send").performClick();
        // An empty address is refused in the dialog; after a valid one the mail arrives later, so
        // the outbox is polled.
        assertTrue(Ui.has(d, "Enter a valid email id"));
        Ui.type(d, uid + "@rest.example", "See you");
        GamePart.button(d, "send").performClick();
        Ui.waitFor(() -> StudioServer.outbox().stream().anyMatch(m -> m[0].equals(uid + "@rest.example")));
    }

    @Test
    public void gameDataJoinsOrReportsAFullTable() {
        Activity a = start();
        // A one-seat table: the first player joins and receives data, and a different pid is then
        // refused with a maxplayer callback.
        NGamesActivity1.gameid = newTable("Solo", 1);
        NGamesActivity1.getGameData(a, false);
        Ui.waitFor(() -> game.has("done false"));
        assertTrue(game.has("data "));
        NGamesActivity1.pid = "other";
        NGamesActivity1.getGameData(a, false);
        Ui.waitFor(() -> game.has("maxplayer"));
    }

    @Test
    public void listenerHearsBroadcastsAndStopsOnUnjoin() throws Exception {
        Activity a = start();
        String gid = newTable("Pair", 2);
        NGamesActivity1.gameid = gid;
        NGamesActivity1.gamedata.gameid = gid;
        new NGService().join(gid, pid, uid);
        new NGService().join(gid, "p2", "Bob");

        NGamesActivity1.sendData(false);
        game.joined = true;
        NGamesActivity1.StartListen(a, gid);
        // listening again ends the listener it replaces
        Ui.waitFor(() -> !Ui.threadsOf("com.ts.social.NGamesActivity1$").isEmpty());
        // Listener threads are found by their class-name prefix; these are the ones the second
        // StartListen must end.
        List<Thread> listening = Ui.threadsOf("com.ts.social.NGamesActivity1$");
        NGamesActivity1.StartListen(a, gid);
        Ui.waitFor(() -> listening.stream().noneMatch(Thread::isAlive));
        NGService other = new NGService();
        // A broadcast from p2 with turn 4 reaches the game as both data and a message.
        other.Broadcast(gid, "p2", "{\"turn\":4}", 2);
        Ui.waitFor(() -> game.has("done false"));
        assertTrue(game.has("data {\"turn\":4}"));
        assertTrue(game.has("message"));

        NGamesActivity1.sendData(false);
        NGService check = new NGService();
        Ui.waitFor(() -> {
            // NGService.interfaceNPGame is the GamePart, so each poll's result is recorded there
            // as data until turn 3 shows up.
            check.getGameData(app, gid);
            return game.has("data {\"turn\":3}");
        });
        NGamesActivity1.UnJoinGame();
        Ui.waitFor(() -> !NGamesActivity1.gameWait.bWait);
    }

    @Test
    public void menuChatAndDisconnectBox() {
        Activity a = start();
        NGamesActivity1.gameid = newTable("Menu1", 4);
        basePlayerInfo bob = new basePlayerInfo();
        bob.pid = "p-bob";
        bob.name = "Bob";
        NGamesActivity1.gamedata.listPlayers.add(bob);
        // With moderator index 0 from setUp the menu's refusals name Bob as moderator.
        NGamesActivity1.showGameMenu(a);
        View menu = Ui.dialog();
        GamePart.button(menu, "freetable").performClick();
        assertTrue(Ui.has(menu, "Only moderator 'Bob' can free table"));
        GamePart.button(menu, "unjoinplayer").performClick();
        assertTrue(Ui.has(menu, "Only moderator Bob can unjoin a player"));
        // Giving Bob the user's pid makes the user the moderator, so freeing the table goes
        // through.
        bob.pid = pid;
        GamePart.button(menu, "freetable").performClick();
        assertTrue(game.has("freeTable"));

        NGamesActivity1.showPostMessageDialog(a);
        View d = Ui.dialog();
        Ui.type(d, "abcdefghijklmnopqrstuvwxyz0123456789");
        GamePart.button(d, "send").performClick();
        // 36 characters are typed; the stored message is the uid, " > " and the first 32 of them.
        assertEquals(uid + " > abcdefghijklmnopqrstuvwxyz012345", NGamesActivity1.gamedata.message);

        NGamesActivity1.showDisconnectMessageBox(a, "Lost", "Network", "");
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the disconnect box ends the game with a done true callback.
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> game.has("done true"));
    }
}
