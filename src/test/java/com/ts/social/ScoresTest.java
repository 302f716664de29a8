/*
 * Runs the score clients TiddaScore, TiddaScore1, TiddaScore2 and GameScore against a local
 * StudioServer. Each test posts its own scores under a random game name, then checks lists, ranks,
 * password recovery and challenge scores against the numbers it posted. StudioServer.paced checks
 * that a reply sent in pieces is still read whole. A port that closes without answering checks
 * that a call returns with status "error" instead of hanging.
 */
package com.ts.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ts.server.StudioServer;
import com.ts.test.Ui;
import com.ts.utility.GameScore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {
    private String game;

    @Before
    public void setUp() {
        StudioServer.start();
        game = "g" + new Random().nextInt(1000000);
    }

    /**
     * Casts each score to int so 300.0 prints as "Ann:300" and lists compare as plain strings.
     */
    private static List<String> players(List<TiddaScore.score> list) {
        List<String> out = new ArrayList<>();
        for (TiddaScore.score s : list)
            out.add(s.player + ":" + (int) s.score);
        return out;
    }

    @Test
    public void soapScoresAreListedRankedRecoveredAndChallenged() {
        new TiddaScore().updateScore("d1", game, "Ann", 300, "Leeds", "GB");
        new TiddaScore().updateScore("d2", game, "Bob", 100, "Malm\u00f6", "SE");
        new TiddaScore().updateScore("d3", game, "Cy", 200, "Rome", "IT");
        // Bob posts a second, lower score; the default list still shows his 100, while the
        // reversed list below shows 50.
        new TiddaScore().updateScore("d2", game, "Bob", 50, "Malm\u00f6", "SE");

        TiddaScore top = new TiddaScore();
        top.getTopScorer(game, 10, 0, "all");
        assertEquals("success", top.status);
        assertEquals(List.of("Ann:300", "Cy:200", "Bob:100"), players(top.listScore));
        // The city keeps its non-ASCII letter through the round trip.
        assertEquals("Malm\u00f6", top.listScore.get(2).city);
        // a reply that comes in pieces is read whole
        TiddaScore paced = new TiddaScore();
        StudioServer.paced(() -> paced.getTopScorer(game, 10, 0, "all"));
        assertEquals(3, paced.listScore.size());
        // a server that closes with no reply is a failure, not a hang
        paced.port = StudioServer.closingPort();
        // Ui.returns checks that the call comes back at all; the status then shows the failure.
        Ui.returns(() -> paced.getTopScorer(game, 10, 0, "all"));
        assertEquals("error", paced.status);
        TiddaScore low = new TiddaScore();
        low.getTopScorer(game, 2, 1, "all");
        // With the third argument 1 and a limit of 2, the order is reversed: Bob's 50, then Cy's
        // 200.
        assertEquals(List.of("Bob:50", "Cy:200"), players(low.listScore));

        TiddaScore rank = new TiddaScore();
        rank.getMyRank("d3", game, 0, "all");
        // Cy's 200 is second after Ann's 300 in the default order; in the reversed order Bob's 50
        // ranks first.
        assertEquals("2", rank.rank);
        rank.getMyRank("d2", game, 1, "all");
        assertEquals("1", rank.rank);

        TiddaScore rec = new TiddaScore();
        rec.updatePassword(game, "d1", "pw");
        assertEquals("success", rec.status);
        rec.recoverScore(game, "d1", "pw");
        // The recovered score comes back as text, so it is parsed before comparing with Ann's 300.
        assertEquals(300, Float.parseFloat(rec.score), 0);
        TiddaScore wrong = new TiddaScore();
        wrong.recoverScore(game, "d1", "nope");
        assertEquals("error", wrong.status);
        assertEquals("Wrong password", wrong.error);

        new TiddaScore().updateChallengeScore("d1", game, "Ann", 40, "Leeds", "GB", "3");
        new TiddaScore().updateChallengeScore("d2", game, "Bob", 70, "Oslo", "NO", "3");
        TiddaScore ch = new TiddaScore();
        ch.getChallengeTopScorer(game, 5, 0, (short) 3);
        // Challenge 3 scores are listed apart from the main scores, highest first: Bob's 70, then
        // Ann's 40.
        assertEquals(List.of("Bob:70", "Ann:40"), players(ch.listScore));
        ch.getMyChallengeRank("d1", game, 0, "all");
        assertEquals(1, ch.listRank.size());
        assertEquals("2", ch.listRank.get(0).rank);
        // Ann has one challenge entry: rank 2 in challenge number 3.
        assertEquals(3, ch.listRank.get(0).chNO);

        TiddaScore ads = new TiddaScore();
        ads.adStatus("ninja");
        // The ad setting is looked up by app name, and an unknown name gives status "error".
        assertEquals("1", ads.settings);
        ads.adStatus("unknown-app");
        assertEquals("error", ads.status);
    }

    @Test
    public void soapVariantListsThoseAheadAndRecoversThroughThePlayerId() {
        new TiddaScore1().updateScore("e1", game, "Ann", 500, "Leeds", "GB");
        new TiddaScore1().updateScore("e2", game, "Bob", 400, "Oslo", "NO");
        new TiddaScore1().updateScore("e3", game, "Cy", 300, "Rome", "IT");
        new TiddaScore1().updateScore("e4", game, "Di", 200, "Nice", "FR");

        TiddaScore1 s = new TiddaScore1();
        // Four players posted, but the limit of 3 cuts the list, with Ann's 500 first.
        s.getTopScorer(game, 3, 0, "all");
        assertEquals(3, s.listScore.size());
        assertEquals("Ann", s.listScore.get(0).player);
        TiddaScore1 paced = new TiddaScore1();
        StudioServer.paced(() -> paced.getTopScorer(game, 3, 0, "all"));
        assertEquals(3, paced.listScore.size());
        paced.port = StudioServer.closingPort();
        Ui.returns(() -> paced.recoverScore(game, "e2", "pw"));
        assertEquals("error", paced.status);
        TiddaScore1 ahead = new TiddaScore1();
        // For e4 at 200 the two players just ahead come nearest first: Cy at 300, then Bob at 400.
        ahead.getTopScorerAhead(game, 2, 0, "e4");
        assertEquals("Cy", ahead.listScore.get(0).player);
        assertEquals("Bob", ahead.listScore.get(1).player);
        assertEquals(2, ahead.listScore.size());

        TiddaScore1 r = new TiddaScore1();
        r.getMyRank("e3", game, 0, "all");
        assertEquals("3", r.rank);

        TiddaScore1 p = new TiddaScore1();
        p.updatePassword(game, "e2", "pw");
        p.recoverScore(game, "e2", "pw");
        assertEquals(400, Float.parseFloat(p.score), 0);
        TiddaScore1 bad = new TiddaScore1();
        bad.recoverScore(game, "e2", "x");
        assertEquals("error", bad.status);

        TiddaScore1 pid = new TiddaScore1();
        pid.recoverScorePid(game, "p-77");
        // Before setPID links a pid to a device, recovering by that pid fails; after the link it
        // returns e3's device id and 300.
        assertEquals("error", pid.status);
        pid.setPID("e3", game, "p-77");
        pid.recoverScorePid(game, "p-77");
        assertEquals("success", pid.status);
        assertEquals("e3", pid.devid);
        assertEquals(300, Float.parseFloat(pid.score), 0);
    }

    @Test
    public void restScoresGiveRankAndThePlayersAhead() {
        new TiddaScore1().updateScore("r1", game, "Ann", 900, "Leeds", "GB");
        new TiddaScore1().updateScore("r2", game, "Bob", 700, "Oslo", "NO");
        new TiddaScore1().updateScore("r3", game, "Cy", 500, "Rome", "IT");

        TiddaScore2 s = new TiddaScore2();
        // Posting 600 lands between Bob's 700 and Cy's 500, so the rank is 3 and the two players
        // ahead follow nearest first: Bob, then Ann.
        s.postScore("r4", game, 600, 2);
        assertEquals("success", s.status);
        assertEquals("3", s.rank);
        assertEquals("Bob", s.listAhead.get(0).player);
        assertEquals(700, s.listAhead.get(0).score, 0);
        assertEquals("Ann", s.listAhead.get(1).player);

        TiddaScore2 m = new TiddaScore2();
        m.getMyRank("r3", game, 0, "all");
        // Cy's 500 is now below the posted 600, so Cy ranks 4; an id with no score gives status
        // "error".
        assertEquals("4", m.rank);
        m.getMyRank("nobody", game, 0, "all");
        assertEquals("error", m.status);

        TiddaScore2 t = new TiddaScore2();
        t.setPID("r2", game, "p-2");
        // This call also returns r3's rank, and each entry carries city, country and the pid that
        // setPID linked to Bob.
        t.getTopScorer(game, 3, 0, "all", "r3", 0);
        assertEquals("4", t.rank);
        assertEquals(3, t.listScore.size());
        assertEquals("Bob", t.listScore.get(1).player);
        assertEquals("Oslo", t.listScore.get(1).city);
        assertEquals("NO", t.listScore.get(1).country);
        assertEquals("p-2", t.listScore.get(1).Pid);
    }

    @Test
    public void gameScoreListsPlayersInOrder() {
        GameScore g = new GameScore();
        g.updateScore(game, "Zed", 12, "Paris", game);
        assertEquals("success", g.status);
        // replies that come in pieces are read whole, with the city's non-ASCII letter
        GameScore yan = new GameScore();
        StudioServer.paced(() -> yan.updateScore(game, "Yan", 30, "Lom\u00e9", game));
        assertEquals("success", yan.status);
        GameScore top = new GameScore();
        StudioServer.paced(() -> top.getTopScorer(game, 10, 0));
        assertEquals("Lom\u00e9", top.listScore.get(0).city);
        assertEquals(2, top.listScore.size());
        assertEquals("Yan", top.listScore.get(0).player);
        assertEquals("Zed", top.listScore.get(1).player);
        assertTrue(top.listScore.get(1).score == 12f);
    }
}
