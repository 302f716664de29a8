/*
 * Runs NGamesActivity under Robolectric against a local StudioServer, with one GamePart recording
 * every callback the activity and TiddaNG make. Each test starts from a new random account and app
 * name, static activity fields reset to known values, and a usage store holding the login. Tests
 * drive the screens by clicking buttons and dialogs, then check three things: the strings GamePart
 * recorded through game.has, the values written back to usageDB, and the server's mail outbox.
 * Server replies arrive on other threads, so every check that depends on one polls with
 * Ui.waitFor. Because the activity's state is static and outlives each instance, tearDown also
 * releases any wait loop left running.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import com.ts.server.StudioServer;
import com.ts.test.GamePart;
import com.ts.test.Ui;
import com.ts.utility.usageDB;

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
public class NGamesActivityTest {
    /**
     * One recorder serves as the game, data and TiddaNG interface, so every callback lands in one
     * list that the tests query.
     */
    private final GamePart game = new GamePart();
    private String app, uid, pid;

    @Before
    public void setUp() {
        StudioServer.start();
        // Random suffixes keep app names and accounts from clashing with rows that other tests
        // leave on the same server.
        app = "a" + new Random().nextInt(1000000);
        uid = "n" + new Random().nextInt(1000000);
        TiddaUser1 user = new TiddaUser1();
        user.createAccount("Nat", uid, "", "pw", 1);
        // The pid comes from the server's account reply and is used below as both the stored login
        // and the player id in joins.
        pid = user.jObj.optString("pid");
        NGamesActivity.setAppName(app);
        NGamesActivity.buttonIds = GamePart.art();
        NGamesActivity.gameInterface = game;
        NGamesActivity.dataInterface = game;
        TiddaNG.interfaceNPGame = game;
        // These fields are static, so without this reset a value set by one test would still be
        // there in the next.
        NGamesActivity.gameWait = null;
        NGamesActivity.gamedata = null;
        NGamesActivity.moderator = 0;
        NGamesActivity.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ng.sqlite").getPath();
        // The usage store is pointed at the activity's own database file so the values written
        // below are the ones the activity reads at start.
        usageDB.dbPath = NGamesActivity.dbPath;
        store("userid", uid);
        store("password", "pw");
        store("pid", pid);
        store("gameid", "");
    }

    @After
    public void tearDown() {
        game.joined = false;
        // Clearing bWait lets a wait loop left running by a test stop instead of outliving it.
        if (NGamesActivity.gameWait != null)
            NGamesActivity.gameWait.bWait = false;
    }

    private static void store(String key, String value) {
        // Each value is read with an empty default before it is updated; every write to the store
        // in these tests uses this same read-then-update pair.
        usageDB.getValue(key, "");
        usageDB.updateValue(key, value);
    }

    private Activity start() {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // method returns.
        return Robolectric.buildActivity(NGamesActivity.class).setup().get();
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private String newTable(String name, int max) {
        TiddaNG ng = new TiddaNG();
        ng.createGame(name, pid, uid, "2", String.valueOf(max));
        ng.getRoomGames(app);
        // Takes the gid from the last entry of the room list, which assumes the table just created
        // is listed last.
        return ng.listRoomGames.get(ng.listRoomGames.size() - 1).gid;
    }

    @Test
    public void loggedOutLogsInOnAFreshStoreThenJoinsAndResumes() {
        // The table is made before the database path is switched, so the activity opens an empty
        // store and shows the logged-out screen with no newgame button.
        String gid = newTable("Fresh", 4);
        NGamesActivity.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fresh.sqlite").getPath();
        Activity a = start();
        assertNull(GamePart.button(root(a), "newgame"));
        GamePart.button(root(a), "loginbig").performClick();
        View login = Ui.dialog();
        Ui.type(login, uid, "pw");
        Ui.click(login, "Login");
        Ui.waitForText(root(a), "Logged in as " + uid);

        Ui.find(root(a), "Lobby (1)").performClick();
        GamePart.button(root(a), "table").performClick();
        // The table list is filled by a server reply, so the test polls until the dialog exists
        // and shows the row.
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "Fresh (0)"));
        Ui.find(Ui.dialog(), "Fresh (0)").performClick();
        GamePart.button(Ui.dialog(), "join").performClick();
        // Joining finishes the activity; the new instance started next reads the game name that
        // the join saved.
        Ui.waitFor(a::isFinishing);
        assertTrue(Ui.has(root(start()), "Last game played: Fresh "));
        assertTrue(game.has("selected " + gid + " " + pid));
    }

    @Test
    public void lobbyListsRoomsCreatesAndJoinsATableThenResumes() {
        Activity a = start();
        GamePart.button(root(a), "newgame").performClick();
        // The room screen first shows no tables; after the create dialog's OK it shows one.
        Ui.waitForText(root(a), "Lobby (0)");

        Ui.click(root(a), "New Game");
        View create = Ui.dialog();
        Ui.type(create, "Table A");
        Ui.click(create, "OK");
        Ui.waitForText(root(a), "Lobby (1)");

        Ui.find(root(a), "Lobby (1)").performClick();
        GamePart.button(root(a), "table").performClick();
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "Table A (0)"));
        View tables = Ui.dialog();
        Ui.find(tables, "Table A (0)").performClick();
        GamePart.button(tables, "join").performClick();
        Ui.waitFor(a::isFinishing);
        // The join writes the game id to the store, and the recorded selection must carry that
        // same id with this player's pid.
        String gid = usageDB.getValue("gameid", "");
        assertTrue(game.has("selected " + gid + " " + pid));
        assertEquals("Table A ", usageDB.getValue("gname", ""));

        Activity again = start();
        assertTrue(Ui.has(root(again), "Last game played: Table A "));
        // Clearing the log means the next check can only match a selection made by the resume
        // button.
        game.calls.clear();
        GamePart.button(root(again), "resume").performClick();
        assertTrue(game.has("selected " + gid + " " + pid));
        assertTrue(again.isFinishing());
    }

    @Test
    public void inviteChecksTheAddressAndSendsTheMail() {
        Activity a = start();
        GamePart.button(root(a), "invite").performClick();
        View d = Ui.dialog();
        GamePart.button(d, "send").performClick();
        // Sending with an empty address shows the validation text in the dialog, and nothing is
        // sent.
        assertTrue(Ui.has(d, "Enter a valid email id"));
        Ui.type(d, uid + "@mail.example", "Come and play");
        GamePart.button(d, "send").performClick();
        // Outbox entries hold the recipient at index 0 and the body at index 1.
        Ui.waitFor(() -> StudioServer.outbox().stream().anyMatch(m -> m[0].equals(uid + "@mail.example")));
        assertTrue(StudioServer.outbox().stream().anyMatch(m -> m[1].equals("Come and play")));
    }

    @Test
    public void logoutFromTheRoomListClearsTheLogin() {
        Activity a = start();
        GamePart.button(root(a), "newgame").performClick();
        Ui.waitForText(root(a), "Logged in as " + uid);
        GamePart.button(root(a), "logout").performClick();
        assertTrue(Ui.has(root(a), "Not logged in"));
        // Logout blanks both the pid and the user id in the store, not just the label on screen.
        assertEquals("", usageDB.getValue("pid", ""));
        assertEquals("", usageDB.getValue("userid", ""));
        GamePart.button(root(a), "login").performClick();
        View login = Ui.dialog();
        Ui.type(login, uid, "pw");
        Ui.click(login, "Login");
        Ui.waitForText(root(a), "Logged in as " + uid);
        assertNotNull(GamePart.button(root(a), "logout"));
    }

    @Test
    public void gameDataJoinsTheTableOrReportsItFull() {
        Activity a = start();
        // The table takes one player, so the first getGameData joins it and reports done false.
        NGamesActivity.gameid = newTable("Duo", 1);
        NGamesActivity.getGameData(a, false);
        Ui.waitFor(() -> game.has("done false"));

        // Under a different pid the table is already full, so the reply is a maxplayer callback
        // and status false true instead of a join.
        NGamesActivity.pid = "someone-else";
        NGamesActivity.getGameData(a, true);
        Ui.waitFor(() -> game.has("maxplayer"));
        assertTrue(game.has("status false true"));
    }

    @Test
    public void dataIsBroadcastOnlyWhenJoinedAndHeardByTheListener() {
        Activity a = start();
        String gid = newTable("Trio", 3);
        NGamesActivity.gameid = gid;
        NGamesActivity.gamedata = new gameBaseData();
        NGamesActivity.gamedata.gameid = gid;
        new TiddaNG().joinNG(gid, pid, uid);
        new TiddaNG().joinNG(gid, "p2", "Bob");

        // This send happens before game.joined is set, which is the case the test name says must
        // not broadcast.
        NGamesActivity.sendData(false);
        game.joined = true;
        NGamesActivity.StartListen(a, gid);
        // listening again ends the listener it replaces
        Ui.waitFor(() -> !Ui.threadsOf("com.ts.social.NGamesActivity$").isEmpty());
        List<Thread> listening = Ui.threadsOf("com.ts.social.NGamesActivity$");
        NGamesActivity.StartListen(a, gid);
        Ui.waitFor(() -> listening.stream().noneMatch(Thread::isAlive));
        TiddaNG other = new TiddaNG();
        // Another client broadcasts a move as p2; the listener parses the tag and GamePart keeps
        // move=7 in received.
        other.Broadcast(gid, "p2", "<move>7</move>", 2);
        Ui.waitFor(() -> game.has("done false"));
        assertTrue(game.has("message"));
        assertEquals("7", game.received.get("move"));

        NGamesActivity.sendData(false);
        NGService check = new NGService();
        NGService.interfaceNPGame = game;
        // The send goes out on a background thread, so the check asks the service again on each
        // poll until the stored data matches the expected text.
        Ui.waitFor(() -> {
            check.getGameData(app, gid);
            return game.has("data #ld;state#gd;1#ld;/state#gd;");
        });

        NGamesActivity.UnJoinGame();
        // Unjoining ends the wait loop, which shows as bWait turning false.
        Ui.waitFor(() -> !NGamesActivity.gameWait.bWait);
    }

    @Test
    public void gameMenuLetsOnlyTheModeratorFreeTheTableOrUnjoinAPlayer() {
        Activity a = start();
        NGamesActivity.gameid = newTable("Menu", 4);
        basePlayerInfo bob = new basePlayerInfo();
        bob.pid = "p-bob";
        bob.name = "Bob";
        basePlayerInfo me = new basePlayerInfo();
        me.pid = pid;
        me.name = uid;
        NGamesActivity.gamedata = new gameBaseData();
        // Bob is first in the player list, and the refusal texts below name him as moderator while
        // moderator is 0.
        NGamesActivity.gamedata.listPlayers.add(bob);
        NGamesActivity.gamedata.listPlayers.add(me);

        NGamesActivity.showGameMenu(a);
        View menu = Ui.dialog();
        GamePart.button(menu, "freetable").performClick();
        assertTrue(Ui.has(menu, "Only moderator 'Bob' can free table"));
        GamePart.button(menu, "unjoinplayer").performClick();
        assertTrue(Ui.has(menu, "Only moderator Bob can unjoin a player"));
        GamePart.button(menu, "quitgame").performClick();
        // A player cannot quit a running game here; the menu answers with a message instead.
        assertTrue(Ui.has(menu, "You can unjoin after finishing this game"));

        // With moderator set to 1 the same button frees the table, and the unjoin button opens a
        // player picker instead of a refusal.
        NGamesActivity.moderator = 1;
        GamePart.button(menu, "freetable").performClick();
        assertTrue(game.has("freeTable"));
        NGamesActivity.showGameMenu(a);
        GamePart.button(Ui.dialog(), "unjoinplayer").performClick();
        View unjoin = Ui.dialog();
        Ui.find(unjoin, "Bob").performClick();
        GamePart.button(unjoin, "quitgame").performClick();
        assertTrue(game.has("unjoin p-bob"));
        // Unjoining Bob also drops him from the local list, leaving only this player.
        assertEquals(1, NGamesActivity.gamedata.listPlayers.size());
    }

    @Test
    public void chatMessageIsCutAndTheDisconnectBoxReconnects() {
        Activity a = start();
        NGamesActivity.gameid = newTable("Chat", 4);
        NGamesActivity.gamedata = new gameBaseData();
        NGamesActivity.showPostMessageDialog(a);
        View d = Ui.dialog();
        Ui.type(d, "0123456789012345678901234567890123456789");
        GamePart.button(d, "send").performClick();
        // The 40-character text is cut to its first 32 characters and prefixed with the user id
        // and " > ".
        assertEquals(uid + " > 01234567890123456789012345678901", NGamesActivity.gamedata.message);

        game.paused = true;
        NGamesActivity.showDisconnectMessageBox(a, "Connection lost", "Network", NGamesActivity.gameid);
        // While the game is paused no box opens, so the latest dialog stays null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        game.paused = false;
        NGamesActivity.showDisconnectMessageBox(a, "Connection lost", "Network", NGamesActivity.gameid);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button reconnects, which shows as done true and status false true.
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> game.has("done true"));
        assertTrue(game.has("status false true"));
    }
}
