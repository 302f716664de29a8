/*
 * Drives the login-related screens of MessageActivity against the studio server through the Ui
 * helper: the home screen, login, signup, forgotten password and profile editing. setUp creates a
 * fresh account with a random uid for every test, points MessageActivity at msg.sqlite in the
 * app's files directory, and resets its static mode and login callback. The stored login is read
 * through usageDB to check what logging in and out leave behind.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
public class LoginScreensTest {
    private String uid;
    private String pid;

    @Before
    public void setUp() {
        StudioServer.start();
        MessageActivity.dbPath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "msg.sqlite").getPath();
        MessageActivity.nMode = 0;
        LoginForm.loginUpdate = null;
        uid = "u" + new Random().nextInt(1000000);
        TiddaUser1 user = new TiddaUser1();
        user.createAccount("Ann Smith", uid, uid + "@mail.example", "secret", 1);
        // pid stays empty when createAccount leaves no jObj, so a failed signup shows up as an
        // assertion failure instead of an exception here.
        pid = user.jObj == null ? "" : user.jObj.optString("pid");
    }

    private MessageActivity home() {
        return Robolectric.buildActivity(MessageActivity.class).setup().get();
    }

    private View root(MessageActivity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void homeEnablesBoardsOnlyWhileLoggedIn() {
        MessageActivity a = home();
        // Both boards stay disabled until a login succeeds.
        assertFalse(Ui.find(root(a), "Feature request/Feedback").isEnabled());
        assertFalse(Ui.find(root(a), "Game Tips & Tricks").isEnabled());

        Ui.click(root(a), "Login");
        Ui.type(Ui.dialog(), uid, "secret");
        Ui.click(Ui.dialog(), "Login");
        Ui.waitFor(() -> Ui.has(root(a), "Logout"));
        assertTrue(Ui.find(root(a), "Feature request/Feedback").isEnabled());
        assertTrue(Ui.find(root(a), "Game Tips & Tricks").isEnabled());

        Ui.click(root(a), "Logout");
        // Logging out blanks the stored userid and password, and the tips board is disabled again.
        assertEquals("", usageDB.getValue("userid", ""));
        assertEquals("", usageDB.getValue("password", ""));
        assertFalse(Ui.find(root(a), "Game Tips & Tricks").isEnabled());
        assertTrue(Ui.has(root(a), "Login"));

        Ui.click(root(a), "Close");
        // Close finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginChecksBlankFieldsAndPasswordThenStoresTheLogin() {
        MessageActivity a = home();
        Ui.click(root(a), "Login");
        View d = Ui.dialog();
        Ui.click(d, "Login");
        // Checked at once, not awaited, because the blank-field message appears immediately, while
        // the wrong-password reply is awaited with waitForText.
        assertTrue(Ui.has(d, "Specify username and password to proceed login!"));

        Ui.type(d, uid, "wrong");
        Ui.click(d, "Login");
        Ui.waitForText(d, "Error - Userid or password is incorrect!");

        Ui.type(d, uid, "secret");
        Ui.click(d, "Login");
        Ui.waitFor(() -> Ui.has(root(a), "Logout"));
        assertEquals(uid, usageDB.getValue("userid", ""));
        assertEquals("secret", usageDB.getValue("password", ""));
        // The stored pid must equal the one returned when the account was created in setUp.
        assertEquals(pid, usageDB.getValue("pid", ""));
    }

    @Test
    public void signupRefusesBlankAndLongFieldsThenCreatesTheAccount() {
        MessageActivity a = home();
        Ui.click(root(a), "Signup");
        View d = Ui.dialog();
        Ui.type(d, "Bob", "", "pw");
        Ui.click(d, "Create account");
        assertTrue(Ui.has(d, "Error - Userid and password should not be blank field"));
        // "abcdefghijk" has 11 characters, one more than the 10-character limit the message names.
        Ui.type(d, "Bob", "abcdefghijk", "pw");
        Ui.click(d, "Create account");
        assertTrue(Ui.has(d, "Error - Userid and password should not be more than 10 character"));

        String newUid = "b" + new Random().nextInt(1000000);
        // The fourth value is left empty and the account is still created.
        Ui.type(d, "Bob", newUid, "pw", "");
        Ui.click(d, "Create account");
        Ui.waitForText(d, "Congratulations! Tidda player account created successfully");
        // isValid confirms the new account exists on the server with that password.
        assertTrue(new TiddaUser1().isValid(newUid, "pw"));
    }

    @Test
    public void forgotPasswordSendsToAKnownEmailOnly() {
        MessageActivity a = home();
        Ui.click(root(a), "Login");
        Ui.click(Ui.dialog(), "Forgot Password");
        View d = Ui.dialog();
        // An unknown address must be refused before the registered one is accepted.
        Ui.type(d, "nobody@mail.example");
        Ui.click(d, "OK");
        Ui.waitForText(d, "Error - Email id is not registered");
        Ui.type(d, uid + "@mail.example");
        Ui.click(d, "OK");
        Ui.waitForText(d, "Userid and password has been send to your registered emailid!");
    }

    @Test
    public void editProfileShowsTheStoredProfileAndStoresChanges() {
        // The profile is stored first so the edit dialog has a name, city and country to show.
        new TiddaUser1().editProfile(pid, "Ann Smith", "Leeds", "GB", uid + "@mail.example", "secret");
        MessageActivity a = home();
        Ui.click(root(a), "Login");
        Ui.type(Ui.dialog(), uid, "secret");
        // Edit Profile is pressed from the login dialog after the credentials are typed, without
        // pressing Login.
        Ui.click(Ui.dialog(), "Edit Profile");
        View d = Ui.waitForDialog("Modify");
        assertTrue(Ui.has(d, "Ann Smith"));
        assertTrue(Ui.has(d, "Leeds"));
        assertTrue(Ui.has(d, "GB"));

        Ui.type(d, "Ann Jones", "York", "UK");
        Ui.click(d, "Modify");
        Ui.waitFor(() -> Ui.has(d, "Successfully modified profile"));
        TiddaUser1 user = new TiddaUser1();
        user.getProfile(pid);
        assertEquals("Ann Jones", user.playerProfile.player);
        assertEquals("York", user.playerProfile.city);
        assertEquals("UK", user.playerProfile.country);
        // The password keeps its old value even though the edit dialog did not change it.
        assertEquals("secret", user.playerProfile.password);
    }
}
