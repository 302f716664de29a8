/*
 * Runs needData's player records through add, list, update and delete on the app's database, and
 * checks listNeeds after each getNeeds call.
 */
package com.ts.plus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeedDataTest {

    /**
     * need is an inner class, so each record is made through data.new need(); only id, name and
     * games_played are set.
     */
    private needData.need player(needData data, int id, String name, int played) {
        needData.need n = data.new need();
        n.id = id;
        n.name = name;
        n.games_played = played;
        return n;
    }

    @Test
    public void playersAreAddedListedUpdatedAndDeleted() {
        needData data = new needData(RuntimeEnvironment.getApplication());
        data.addNewRecord(null, player(data, 1, "ann", 3));
        data.addNewRecord(null, player(data, 2, "bob", 5));

        data.getNeeds();
        assertEquals(2, data.listNeeds.size());
        assertEquals("ann", data.listNeeds.get(0).name);

        // Copies the listed record so that only games_win changes; after updateScore, games_played
        // is still 5.
        needData.need bob = data.new need(data.listNeeds.get(1));
        bob.games_win = 4;
        data.updateScore(bob);
        data.getNeeds();
        assertEquals(4, data.listNeeds.get(1).games_win);
        assertEquals(5, data.listNeeds.get(1).games_played);

        // Deleting id 1 removes ann, which leaves bob first.
        data.deletePlayer(1);
        data.getNeeds();
        assertEquals(1, data.listNeeds.size());
        assertEquals("bob", data.listNeeds.get(0).name);

        // a player with no name is kept, and the list still loads
        data.addNewRecord(null, player(data, 3, "", 1));
        data.getNeeds();
        assertEquals(2, data.listNeeds.size());
        assertEquals("", data.listNeeds.get(1).name);
    }
}
