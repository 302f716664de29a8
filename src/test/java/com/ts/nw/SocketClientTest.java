/*
 * Tests TiddaRestService in two roles. As a socket client joined to StudioServer's relay, a chunk
 * written by one client reaches the other client's listener, or an explicit readData. As a local
 * bingo caller, it calls numbers on a timer and reports each one through the listener with a
 * command code. Heard records every callback so the tests can wait on events and check their
 * order.
 */
package com.ts.nw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ts.server.StudioServer;
import com.ts.test.Ui;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SocketClientTest {

    /** The caller's listener: what it was told, in order. */
    static class Heard implements IServerData {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * When this is set, dataRecieved blocks on the latch, so the client's receive loop stalls
         * after its first delivery and the test can read the next chunk itself.
         */
        volatile CountDownLatch hold;

        public void status(boolean connected) { events.add("status " + connected); }

        public void dataRecieved(String data) {
            events.add(data);
            try {
                if (hold != null)
                    hold.await();
            } catch (InterruptedException ignored) {
            }
        }

        public void dataRecieved(int cmd, String data) { events.add(cmd + " " + data); }
    }

    /**
     * Waits both for the status callback and for the relay to serve this socket's local port, so
     * that writes from other clients are forwarded to it.
     */
    private TiddaRestService connect(Heard heard) {
        TiddaRestService c = new TiddaRestService("server.example");
        c.listner = heard;
        c.connectServer();
        Ui.waitFor(() -> heard.events.contains("status true"));
        Ui.waitFor(() -> StudioServer.relayServes(c.sock.getLocalPort()));
        return c;
    }

    @Test
    public void chunksWrittenByOneClientReachTheOthers() {
        StudioServer.start();
        Heard a = new Heard(), b = new Heard();
        TiddaRestService ca = connect(a), cb = connect(b);
        // An unconnected client's readData gives the empty string.
        assertEquals("", new TiddaRestService("server.example").readData());

        b.hold = new CountDownLatch(1);
        ca.writeData("hello");
        Ui.waitFor(() -> b.events.contains("hello"));
        ca.writeData("second");
        // While b's listener is held, the second chunk is left for readData to return.
        assertEquals("second", cb.readData());
        // Releasing the latch lets b's receive loop go on, so disconnect can end it.
        b.hold.countDown();

        // the loop ends and reports once more (true or false, as disconnect's thread has got on)
        cb.disconnect();
        Ui.waitFor(() -> b.events.stream().filter(e -> e.startsWith("status ")).count() == 2);
        Ui.waitFor(() -> cb.sock == null);

        // connected again, it hears the others once more
        long connects = b.events.stream().filter(e -> e.equals("status true")).count();
        // The earlier connect already added a "status true" entry, so the wait counts one more
        // than the number taken before reconnecting.
        cb.connectServer();
        Ui.waitFor(() -> b.events.stream().filter(e -> e.equals("status true")).count() == connects + 1);
        Ui.waitFor(() -> StudioServer.relayServes(cb.sock.getLocalPort()));
        ca.writeData("again");
        Ui.waitFor(() -> b.events.contains("again"));
        cb.disconnect();
        ca.disconnect();
    }

    @Test
    public void bingoCallerCallsDistinctNumbersAndCountsClaims() throws Exception {
        Heard h = new Heard();
        TiddaRestService caller = new TiddaRestService("local");
        caller.listner = h;
        // The second START_GAME restarts the game; it does not add a second caller.
        caller.executeCommand(TiddaRestService.START_GAME, "");
        caller.executeCommand(TiddaRestService.START_GAME, "");
        // started again, it calls with one timer: one number in the first six seconds
        long sixSeconds = System.currentTimeMillis() + 6000;
        Ui.waitFor(() -> System.currentTimeMillis() > sixSeconds);
        assertEquals(1, h.events.size());
        Ui.waitFor(15000, () -> h.events.size() >= 2);
        // Events read "cmd data", so substring(2) skips a one-digit code and its space; the claim
        // below uses substring(3) because its code takes two digits.
        JSONObject first = new JSONObject(h.events.get(0).substring(2));
        JSONObject second = new JSONObject(h.events.get(1).substring(2));
        assertTrue(h.events.get(0).startsWith(TiddaRestService.NUM_CALLED + " "));
        // nl counts the numbers left: 75 minus one call gives 74, then 73. bl starts at 85, and
        // one bingo claim lowers it to 84.
        assertEquals(74, first.getInt("nl"));
        assertEquals(73, second.getInt("nl"));
        assertEquals(85, first.getInt("bl"));
        assertNotEquals(first.getInt("num"), second.getInt("num"));
        assertTrue(first.getInt("num") >= 1 && first.getInt("num") <= 75);

        caller.executeCommand(TiddaRestService.GOT_BINGO, "");
        String claim = h.events.get(h.events.size() - 1);
        assertTrue(claim.startsWith(TiddaRestService.BINGO_CLAIM + " "));
        assertEquals(84, new JSONObject(claim.substring(3)).getInt("bl"));

        // STOP_GAME cancels the timer and clears the field.
        caller.executeCommand(TiddaRestService.STOP_GAME, "");
        assertNull(caller.gameTimer);
    }
}
