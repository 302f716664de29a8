/*
 * Checks challenges and player-data backups against the studio server through the two score
 * clients, TiddaScore1 and TiddaScore2. A random game name per test keeps records from other runs
 * out of the lists and counts. Challenges are added, listed from one player's side, updated and
 * counted. A backup is stored under one id, bound to a pid with setPID, then read back by pid,
 * either as JSON through a ScoreListner or element by element through a ScoreRecoverListner.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ts.server.StudioServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.Attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ChallengesBackupTest {
    private String game;

    @Before
    public void setUp() {
        StudioServer.start();
        game = "g" + new Random().nextInt(1000000);
    }

    /** A game's listener keeping each element's text, as a game restoring its state does. */
    static class Restored implements ScoreRecoverListner {
        final Map<String, String> values = new LinkedHashMap<>();

        public void xmlStartElement(TiddaService1.ParseDataSet d, String uri, String localName, String qName, Attributes a) {
            d.resetsllExtractedString();
        }

        public void xmlEndElement(TiddaService1.ParseDataSet d, String uri, String localName, String qName) {
            values.put(localName, d.getsllExtractedString());
        }
    }

    @Test
    public void challengesAreAddedListedUpdatedAndCounted() {
        TiddaScore2 s = new TiddaScore2();
        // Three challenges are created: pa against pb, pc against pa and pc against pb, so pa is
        // in the first two.
        s.addChallenge(game, 120, 0, "Leeds", "Oslo", "Ann", "Bob", "pa", "pb");
        s.addChallenge(game, 80, 0, "Rome", "Leeds", "Cy", "Ann", "pc", "pa");
        s.addChallenge(game, 10, 0, "Rome", "Oslo", "Cy", "Bob", "pc", "pb");

        s.Challenges(game, "pa", 0, 0, 0);
        assertEquals(2, s.listChallenges.size());
        // Each entry describes the opponent: in the first challenge pa challenged pb, so the entry
        // reads Bob and pb; in the second pc challenged pa, so it reads Cy from Rome.
        TiddaScore2.challenge first = s.listChallenges.get(0);
        assertEquals("Bob", first.Name);
        assertEquals("pb", first.Pid);
        assertEquals("Cy", s.listChallenges.get(1).Name);
        assertEquals("Rome", s.listChallenges.get(1).City);

        s.updateChallenge(first.id, 2);
        s.Challenges(game, "pa", 0, 0, 0);
        assertEquals(2, s.listChallenges.get(0).state);
        // A first filter argument of 1 leaves one of pa's two challenges.
        s.Challenges(game, "pa", 1, 0, 0);
        assertEquals(1, s.listChallenges.size());

        // pb appears in the first and third challenges, hence a count of 2.
        s.ChallengeCount("pb", game);
        assertEquals(2, s.challengeCount);
    }

    @Test
    public void jsonBackupComesBackToTheScoreListener() {
        // A one-element array lets the anonymous listener hand back the object it receives in
        // restoreJson.
        final JSONObject[] restored = {null};
        TiddaScore2 s = new TiddaScore2();
        s.scoreListner = new ScoreListner() {
            public void updateScore(String statusMsg) { }
            public void rankUpdate(boolean bSubmitted, String rank) { }
            public void rankImproved(String message) { }
            public void restoreJson(JSONObject data) { restored[0] = data; }
        };
        s.backupData("dj", game, "Ann", "42", "Leeds", "GB", "{\"level\":5,\"coins\":300}");
        // The backup is stored under "dj"; only after setPID binds "dj" to "pj" can getBackedData
        // find it by pid.
        s.setPID("dj", game, "pj");
        s.getBackedData(game, "pj");
        assertNotNull(restored[0]);
        assertEquals(5, restored[0].optInt("level"));
        assertEquals(300, restored[0].optInt("coins"));
    }

    @Test
    public void xmlBackupComesBackElementByElement() {
        TiddaScore1 soap = new TiddaScore1();
        // The pet element holds a bare ampersand; only the read-back through TiddaScore1 checks
        // that value.
        soap.backupData("dx", game, "Ann", "42", "Leeds", "GB", "<level>7</level><coins>30</coins><pet>Tom & Jerry</pet>");
        assertEquals("success", soap.status);
        soap.setPID("dx", game, "px");

        Restored viaRest = new Restored();
        TiddaScore2 rest = new TiddaScore2();
        rest.listner = viaRest;
        rest.getBackedData(game, "px");
        assertEquals("7", viaRest.values.get("level"));
        assertEquals("30", viaRest.values.get("coins"));

        Restored viaSoap = new Restored();
        TiddaScore1 again = new TiddaScore1();
        again.listner = viaSoap;
        again.getBackedData(game, "px");
        assertEquals("success", again.status);
        assertEquals("7", viaSoap.values.get("level"));
        assertEquals("30", viaSoap.values.get("coins"));
        assertEquals("Tom & Jerry", viaSoap.values.get("pet"));
    }
}
