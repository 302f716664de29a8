/*
 * Runs the chat activity NPlayersActivity on the room "TChat" against a local StudioServer. setUp
 * creates an account, joins a second player "Fred" straight through TiddaNG, stores the login in a
 * separate database, starts the activity and waits until Fred is listed. The tests check how a
 * message is sent to a checked player, how a message from another player opens a reply box, and
 * that logout leaves the room. tearDown stops the activity's wait loop and unjoins both players so
 * the room starts empty for the next test.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ts.server.StudioServer;
import com.ts.test.Ui;
import com.ts.utility.usageDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class NPlayersActivityTest {
    private String uid, pid, friend;
    private Activity chat;

    @Before
    public void setUp() {
        StudioServer.start();
        uid = "c" + new Random().nextInt(1000000);
        TiddaUser1 user = new TiddaUser1();
        user.createAccount("Cat", uid, "", "pw", 1);
        pid = user.jObj.optString("pid");
        friend = "f" + new Random().nextInt(1000000);
        // Fred joins before the activity starts, so the player list that setUp waits for already
        // includes him.
        new TiddaNG().join("TChat", friend, "Fred");
        // The database path is set through the activity and then copied to usageDB, so both read
        // and write the same file.
        NPlayersActivity.setDBPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat.sqlite").getPath());
        usageDB.dbPath = NPlayersActivity.dbPath;
        for (String[] kv : new String[][] {{"userid", uid}, {"password", "pw"}, {"pid", pid}}) {
            usageDB.getValue(kv[0], "");
            usageDB.updateValue(kv[0], kv[1]);
        }
        chat = Robolectric.buildActivity(NPlayersActivity.class).setup().get();
        Ui.waitForText(root(), "Fred");
    }

    @After
    public void tearDown() {
        // The wait loop is stopped before the unjoins so it does not keep listening on the room
        // after the test.
        NPlayersActivity.breakWaitLoop();
        new TiddaNG().unjoin("TChat", friend);
        new TiddaNG().unjoin("TChat", pid);
    }

    private View root() {
        return chat.getWindow().getDecorView();
    }

    @Test
    public void joinsTheChatAndSendsToTheCheckedPlayer() {
        assertTrue(Ui.has(root(), "Welcome " + uid));
        assertTrue(Ui.has(root(), uid));
        assertTrue(NPlayersActivity.playerJoined);
        // listening again ends the listener it replaces
        Ui.waitFor(() -> !Ui.threadsOf("com.ts.social.NPlayersActivity$").isEmpty());
        List<Thread> listening = Ui.threadsOf("com.ts.social.NPlayersActivity$");
        NPlayersActivity.StartListen("TChat");
        Ui.waitFor(() -> listening.stream().noneMatch(Thread::isAlive));

        Object before = ShadowDialog.getLatestDialog();
        Ui.click(root(), "Send Message");
        // With no player checked, Send Message opens no dialog: the latest dialog is the same
        // object as before.
        assertEquals(before, ShadowDialog.getLatestDialog());

        Ui.find(root(), "Fred").performClick();
        Ui.click(root(), "Send Message");
        View d = Ui.dialog();
        Ui.type(d, "hello Fred");
        Ui.click(d, "Send");

        NPlayersActivity.MessageListner fred = new NPlayersActivity.MessageListner();
        // To read what was sent, the test stops the activity's loop and listens as Fred with a
        // MessageListner, polling until the text arrives.
        NPlayersActivity.breakWaitLoop();
        TiddaNG.interfaceNPGame = fred;
        TiddaNG wait = new TiddaNG();
        Ui.waitFor(() -> {
            wait.waitForData("TChat", friend);
            return fred.msg.msg.equals("hello Fred");
        });
        assertEquals(pid, fred.msg.pid);
        assertEquals(uid, fred.msg.uid);
    }

    @Test
    public void messageFromAnotherPlayerOpensABoxWithReply() {
        // The message is sent from Fred to this player's pid in the cmsg form that the activity's
        // listener reads.
        new TiddaNG().sendData("TChat", friend, pid, "<cmsg><msg>hi Cat</msg><pid>" + friend + "</pid><uid>fred</uid></cmsg>");
        Ui.waitFor(() -> Ui.dialog() != null && Ui.has(Ui.dialog(), "Message from: fred"));
        AlertDialog box = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Ui.has(Ui.dialog(), "hi Cat"));
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> Ui.has(Ui.dialog(), "Enter Message:"));
        // Replying addresses the new message to the sender, so pidTo holds Fred's id.
        assertEquals(friend, NPlayersActivity.pidTo);
    }

    @Test
    public void logoutUnjoinsAndClearsTheLogin() {
        Ui.click(root(), "Logout");
        assertTrue(Ui.has(root(), "Not logged in"));
        assertFalse(NPlayersActivity.playerJoined);
        assertEquals("", usageDB.getValue("pid", ""));
        TiddaNG players = new TiddaNG();
        // Leaving the room reaches the server on its own schedule, so the player list is fetched
        // again on each poll until this pid is gone.
        Ui.waitFor(() -> {
            players.getPlayerList("TChat");
            return players.listPlayers.stream().noneMatch(p -> p.pid.equals(pid));
        });
    }
}
