/*
 * Tests the message boards in MessageActivity: paging the tips board and opening a thread to read
 * and add replies. setUp creates a poster account, gives each test its own board name so boards
 * start empty, and shares MessageActivity's database with usageDB holding the poster's login.
 * Messages are seeded directly through TiddaMessages, then the UI is driven through the Ui helper.
 * MessageForm.threadid is reset to 0, the value it must return to when a thread is left.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.ts.server.StudioServer;
import com.ts.test.Ui;
import com.ts.utility.usageDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MessageBoardsTest {
    private String uid;
    private View root;

    @Before
    public void setUp() {
        StudioServer.start();
        uid = "m" + new Random().nextInt(1000000);
        new TiddaUser1().createAccount("Poster", uid, "", "pw", 1);
        MessageActivity.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "msg.sqlite").getPath();
        MessageActivity.nMode = 0;
        // A board name built from the random uid keeps posts from other tests and runs off these
        // boards.
        MessageActivity.gameName = "game" + uid;
        MessageForm.threadid = 0;
        // usageDB uses the activity's database file and receives the poster's login, so the
        // boards, enabled only while logged in, can be opened.
        usageDB.dbPath = MessageActivity.dbPath;
        usageDB.getValue("userid", "");
        usageDB.getValue("password", "");
        usageDB.updateValue("userid", uid);
        usageDB.updateValue("password", "pw");
    }

    /**
     * Posts straight to the server; type 1 posts appear on the tips board and type 2 posts do not,
     * as the first test checks, and thread id "0" starts a new thread.
     */
    private void post(int type, String threadId, String text) {
        TiddaMessages m = new TiddaMessages();
        m.username = uid;
        m.password = "pw";
        m.createMessage(MessageActivity.gameName, type, threadId, text);
        assertEquals("success", m.status);
    }

    private void openTips() {
        MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
        root = a.getWindow().getDecorView();
        Ui.click(root, "Game Tips & Tricks");
        root = a.getWindow().getDecorView();
    }

    /**
     * Collects every TextView's text in view-tree order, so an index comparison tells which
     * message is shown first.
     */
    private java.util.List<String> texts() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (android.widget.TextView v : Ui.all(root, android.widget.TextView.class))
            out.add(v.getText().toString());
        return out;
    }

    /**
     * Each message's icon carries its message object as a tag; clicking the icon whose message
     * text matches opens that thread.
     */
    private void tapIcon(String text) {
        for (ImageView icon : Ui.all(root, ImageView.class))
            if (icon.getTag() instanceof TiddaMessages.message
                    && ((TiddaMessages.message) icon.getTag()).msg.equals(text)) {
                icon.performClick();
                return;
            }
        throw new AssertionError("no icon for " + text);
    }

    @Test
    public void tipsBoardPagesByFiveAndShowsOnlyTips() {
        post(2, "0", "feedback thread");
        post(1, "0", "tip 1");
        openTips();
        Ui.waitForText(root, "tip 1");
        // With only one tip there is no next page.
        assertFalse(Ui.find(root, ">>").isEnabled());
        for (int i = 2; i <= 6; i++)
            post(1, "0", "tip " + i);
        Ui.click(root, "Refresh");
        // Six tips give two pages: the first shows the newest five, tip 6 down to tip 2, and tip 1
        // moves to the second page.
        Ui.waitForText(root, "tip 6");
        assertTrue(Ui.find(root, ">>").isEnabled());
        assertTrue(Ui.has(root, "Poster"));
        assertTrue(Ui.has(root, "tip 2"));
        assertFalse(Ui.has(root, "tip 1"));
        assertFalse(Ui.has(root, "feedback thread"));

        Ui.click(root, ">>");
        Ui.waitForText(root, "tip 1");
        assertFalse(Ui.has(root, "tip 2"));
        // The second page holds only tip 1, so there is no further page.
        assertFalse(Ui.find(root, ">>").isEnabled());

        Ui.click(root, "<<");
        Ui.waitForText(root, "tip 6");
        // The first page has no earlier page.
        assertFalse(Ui.find(root, "<<").isEnabled());
    }

    @Test
    public void threadOpensWithItsRepliesAndTakesNewPosts() {
        post(1, "0", "first tip");
        openTips();
        Ui.waitForText(root, "first tip");

        Ui.click(root, "Post Message");
        View d = Ui.dialog();
        Ui.type(d, "second tip");
        Ui.click(d, "Post");
        // Posted from the list, the second tip starts its own thread, so it is absent inside the
        // first tip's thread.
        Ui.waitForText(root, "second tip");

        tapIcon("first tip");
        Ui.waitForText(root, "Back");
        Ui.waitForText(root, "first tip");
        assertFalse(Ui.has(root, "second tip"));

        Ui.click(root, "Post Message");
        d = Ui.dialog();
        Ui.type(d, "a reply");
        Ui.click(d, "Post");
        Ui.waitForText(root, "a reply");
        // The reply is listed after the message that opened the thread.
        assertTrue(texts().indexOf("first tip") < texts().indexOf("a reply"));

        Ui.click(root, "Back");
        Ui.waitForText(root, "second tip");
        assertFalse(Ui.has(root, "a reply"));
        // Going back to the list resets the thread id to 0.
        assertEquals(0, MessageForm.threadid);
    }
}
