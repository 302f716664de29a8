package com.ts.example;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ts.server.StudioServer;
import com.ts.social.MessageActivity;
import com.ts.test.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The library as a game uses it: the game points MessageActivity at its data and starts it; the
 * player signs up, logs in, opens Game Tips and posts a tip. Robolectric hosts the Activity and
 * the studio server stand-in answers in-process. Run it with
 * mvn -B -q test -Dtest=MessageBoardExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardExample {

    @Test
    public void postATip() {
        StudioServer.start();
        // MessageActivity reads these static fields when it starts, so they must be set before
        // buildActivity.
        MessageActivity.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "game.sqlite").getPath();
        MessageActivity.gameName = "ninja";
        MessageActivity.nMode = 0;
        Activity game = Robolectric.buildActivity(MessageActivity.class).setup().get();
        View screen = game.getWindow().getDecorView();

        // A name per run keeps sign-up from colliding with an account an earlier run left; e.g.
        // 1700000012345 gives "p12345".
        String user = "p" + System.currentTimeMillis() % 100000;
        Ui.click(screen, "Signup");
        View signup = Ui.dialog();
        Ui.type(signup, "Ninja Fan", user, "pass1", "");
        Ui.click(signup, "Create account");
        Ui.waitForText(signup, "Congratulations! Tidda player account created successfully");
        System.out.println("signed up as " + user);

        Ui.click(screen, "Login");
        View login = Ui.dialog();
        Ui.type(login, user, "pass1");
        Ui.click(login, "Login");
        Ui.waitForText(screen, "Logout");
        System.out.println("logged in");

        Ui.click(screen, "Game Tips & Tricks");
        View board = game.getWindow().getDecorView();
        Ui.click(board, "Post Message");
        View post = Ui.dialog();
        Ui.type(post, "Jump twice to reach the roof");
        Ui.click(post, "Post");
        Ui.waitForText(board, "Jump twice to reach the roof");

        System.out.println("the Game Tips board shows:");
        // Printing starts at the first row showing the sign-up name and stops after the posted
        // tip, leaving out Refresh labels.
        boolean rows = false;
        for (TextView v : Ui.all(board, TextView.class)) {
            String text = v.getText().toString();
            rows |= text.equals("Ninja Fan");
            if (rows && !text.equals("Refresh"))
                System.out.println("  " + text);
            if (text.equals("Jump twice to reach the roof"))
                break;
        }
    }
}
