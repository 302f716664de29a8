/*
 * Tests the account and message clients TiddaUser1 and TiddaMessages1 against a local
 * StudioServer. A random tag is added to every user id, game name and package, so runs sharing the
 * server don't see each other's rows. The account helper creates a user and returns the pid the
 * server gave it. The tests cover adding and setting credits, the richest list, referral keys,
 * review averages, posting to a server that never answers, image upload and bookmarks.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ts.server.StudioServer;
import com.ts.test.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UserServicesTest {
    private String tag;

    @Before
    public void setUp() {
        StudioServer.start();
        tag = String.valueOf(new Random().nextInt(1000000));
    }

    private String account(String name) {
        TiddaUser1 u = new TiddaUser1();
        // The user id is the name's first letter plus the tag, so with tag "42" Ann becomes "A42".
        u.createAccount(name, name.substring(0, 1) + tag, "", "pw", 1);
        return u.jObj.optString("pid");
    }

    @Test
    public void creditsAreAddedOrSetAndRankThePlayers() {
        String ann = account("Ann"), bob = account("Bob");
        TiddaUser1 u = new TiddaUser1();
        u.updateCredits(ann, "100", 1);
        u.updateCredits(ann, "50", 1);
        // Mode 1 adds to the balance, 100 then 50 giving 150; mode 0 replaces it, so the next call
        // leaves 20.
        assertEquals("150", u.getCredits(ann));
        u.updateCredits(ann, "20", 0);
        assertEquals("20", u.getCredits(ann));
        u.updateCredits(bob, "900000", 0);

        TiddaUser1 rich = new TiddaUser1();
        rich.getRichest(ann);
        // Bob's 900000 puts him at the head of the list and Ann's 20 below him, at rank 2.
        assertEquals("2", rich.richRank);
        assertEquals("Bob", rich.listScore.get(0).player);
        assertEquals(900000, rich.listScore.get(0).score, 0);
        int players = rich.listScore.size();
        // asked again, in a reply that comes in pieces: the same list, read whole
        StudioServer.paced(() -> rich.getRichest(ann));
        assertEquals(players, rich.listScore.size());
        // Setting Bob back to 0 leaves no 900000 balance on the server for a later richest query.
        new TiddaUser1().updateCredits(bob, "0", 0);

        TiddaUser1 none = new TiddaUser1();
        // An unknown pid gives an empty string as the balance and sets status to "error".
        assertEquals("", none.getCredits("no-such-player"));
        assertEquals("error", none.status);
    }

    @Test
    public void referralKeyIsIssuedAndItsBonusRead() {
        TiddaUser1 u = new TiddaUser1();
        u.getReferralKey("ninja");
        assertFalse(u.referralKey.isEmpty());
        assertFalse(u.referralUID.isEmpty());
        // The bonus is set to -1 first so the 0 checked below must have been written by the call.
        u.referralBonus = -1;
        u.getReferralBonus("ninja", u.referralKey);
        assertEquals("success", u.status);
        assertEquals(0, u.referralBonus);
        assertEquals(0, u.referralsCount);
        TiddaUser1 other = new TiddaUser1();
        other.getReferralBonus("ninja", "unknown");
        assertEquals("error", other.status);
    }

    @Test
    public void reviewsAverageTheRatingsAndBookmarksAreKept() {
        String game = "Game" + tag;
        TiddaMessages1 m = new TiddaMessages1();
        m.addComment("Ann", game, "com.ts.g" + tag, 0, "great", "ann" + tag, 240, 480, 800, 0, 4f);
        assertTrue(m.retCode > 0);
        // a post the server never answers keeps no code or reply from the one before
        m.port = StudioServer.closingPort();
        Ui.returns(() -> m.addComment("Ann", game, "com.ts.g" + tag, 0, "again", "ann" + tag, 240, 480, 800, 0, 4f));
        assertEquals(-1, m.retCode);
        assertEquals(null, m.jObj);
        new TiddaMessages1().addComment("Bob", game, "com.ts.g" + tag, 0, "meh", "bob" + tag, 160, 320, 480, 0, 2f);

        TiddaMessages1 r = new TiddaMessages1();
        r.getReviews(game, 0, 0, 10);
        assertEquals(1, r.listviewComment.size());
        // Reviews are grouped by game: the 4 and 2 ratings average to 3 across 2 comments.
        assertEquals(3f, r.listviewComment.get(0).rank, 0.001);
        assertEquals(2, r.listviewComment.get(0).commentCount);
        assertEquals("com.ts.g" + tag, r.listviewComment.get(0).packagename);
        // Only Ann posted with the size values 240, 480 and 800, so the compatible list counts one
        // comment, hers.
        r.getCompatibleReviews(game, 0, 240, 480, 800, 0, 10);
        assertEquals(1, r.listviewComment.get(0).commentCount);
        assertEquals("great", r.listviewComment.get(0).msg);

        r.getMyComments(game, "bob" + tag, 0, 10, 10);
        assertEquals(1, r.listComment.size());
        assertEquals("meh", r.listComment.get(0).msg);

        r.uploadImage("aGVsbG8=", "shot" + tag + ".png");
        assertEquals("success", r.status);

        List<TiddaMessages1.bookmark> marks = new ArrayList<>();
        for (String p : new String[] {"com.ts.a", "com.ts.b"}) {
            // bookmark is an inner class, so each one is created through an existing
            // TiddaMessages1 instance.
            TiddaMessages1.bookmark b = r.new bookmark();
            b.appName = p.toUpperCase();
            b.packagename = p;
            marks.add(b);
        }
        r.addBookmarks(marks, "ann" + tag, 1, 0);
        // Each new bookmark returns 1; sending the first one again returns 0, and no third entry
        // is added.
        assertEquals(List.of(1, 1), r.listRet);
        r.addBookmarks(marks.subList(0, 1), "ann" + tag, 1, 0);
        assertEquals(List.of(0), r.listRet);
        List<TiddaMessages1.bookmark> back = r.getBookmarks("ann" + tag, 1, 0, 10);
        assertEquals(2, back.size());
        // Bookmarks come back in the order they were added, each app name still in upper case.
        assertEquals("com.ts.b", back.get(1).packagename);
        assertEquals("COM.TS.B", back.get(1).appName);
    }
}
