/*
 * Drives the REST service clients against the in-process StudioServer. It covers collaboration
 * items and quotes that report whether a sync is needed since a date, the shop's countries,
 * cities, vendors and orders, and a family need list. Each test puts a random tag into its group,
 * family and customer ids, so rows left on the server by earlier runs do not change the counts.
 */
package com.ts.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ts.server.StudioServer;
import com.ts.services.NeedService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class StudioServicesTest {
    private String tag;
    /**
     * This date is before any data, so isSyncNeeded is true whenever matching items exist.
     */
    private static final String OLD = "2000-01-01 00:00:00";

    @Before
    public void setUp() {
        StudioServer.start();
        tag = String.valueOf(new Random().nextInt(1000000));
    }

    @Test
    public void collaborationItemsSyncByGroupAndDate() {
        TiddaCollaborationService c = new TiddaCollaborationService();
        List<TiddaCollaborationService.item> items = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            TiddaCollaborationService.item it = c.new item();
            it.itemid = "i" + i;
            it.state = i;
            it.strJson = "{\"n\":" + i + "}";
            items.add(it);
        }
        // add stores both items under the group "g" plus tag and sets syncID; the following
        // isSyncNeeded call also sets Count, here to 2.
        c.add("acc", "g" + tag, items, 0);
        assertFalse(c.syncID.isEmpty());
        assertTrue(c.isSyncNeeded("app", "g" + tag, OLD));
        assertEquals(2, c.Count);
        // A time one minute ahead, given in milliseconds, gives false, and so does a group with no
        // items.
        assertFalse(c.isSyncNeeded("app", "g" + tag, String.valueOf(System.currentTimeMillis() + 60000)));
        assertFalse(c.isSyncNeeded("app", "other" + tag, OLD));

        // getMessages returns the items in the order they were added, with state and JSON
        // unchanged.
        c.getMessages("app", "g" + tag, "0", 0);
        assertEquals(2, c.listItems.size());
        assertEquals("i2", c.listItems.get(1).itemid);
        assertEquals(2, c.listItems.get(1).state);
        assertEquals("{\"n\":2}", c.listItems.get(1).strJson);
    }

    @Test
    public void quotesAreAddedAndSynced() {
        TiddaQouteService q = new TiddaQouteService();
        q.add(3, 77, 1, "Keep going " + tag);
        String cid = q.syncID;
        assertFalse(cid.isEmpty());
        assertTrue(q.isSyncNeeded(OLD));
        assertFalse(q.isSyncNeeded(String.valueOf(System.currentTimeMillis() + 60000)));
        // Asking from one below the new id returns only the quote just added, with its text, id 77
        // and category 3.
        q.getMessages("0", Integer.parseInt(cid) - 1);
        assertEquals(1, q.listItems.size());
        assertEquals("Keep going " + tag, q.listItems.get(0).message);
        assertEquals(77, q.listItems.get(0).id);
        assertEquals(3, q.listItems.get(0).catid);
    }

    @Test
    public void shopListsVendorsAndTakesOrders() {
        TiddaShoppingService s = new TiddaShoppingService();
        // itemlist is reused: getCountry fills it with 2 countries, then getCities replaces it
        // with the 2 cities of IN.
        s.getCountry();
        assertEquals(2, s.itemlist.size());
        s.getCities("IN");
        assertEquals("Delhi", s.itemlist.get(0).name);
        assertEquals(2, s.itemlist.size());
        s.getVendors("IN", "del", 1);
        assertEquals(1, s.vendorlist.size());
        assertEquals("Fresh Mart", s.vendorlist.get(0).name);
        // In the search by coordinates, a radius of 10 finds only v1 and a radius of 2000 finds
        // both vendors.
        s.getVendors(28.60, 77.20, 10, 1);
        assertEquals(1, s.vendorlist.size());
        assertEquals("v1", s.vendorlist.get(0).id);
        s.getVendors(28.60, 77.20, 2000, 1);
        assertEquals(2, s.vendorlist.size());

        String pid = "c" + tag;
        // createOrder returns the new order id, or "" for an unknown vendor, as checked below.
        String oid = s.createOrder(pid, "v1", "12 Main St", "Delhi", 1);
        assertFalse(oid.isEmpty());
        s.getOrders(pid, 1, 0, 0);
        assertEquals(1, s.listItems.size());
        assertEquals(oid, s.listItems.get(0).orderID);
        assertEquals("Fresh Mart", s.listItems.get(0).name);
        s.getAddress(oid);
        assertEquals("12 Main St", s.addr1);
        assertEquals("Delhi", s.addr2);
        // After the update to 2, the order leaves the customer's list and appears when v1 queries
        // with 2.
        s.updateOrder(pid, "v1", oid, 2);
        s.getOrders(pid, 1, 0, 0);
        assertEquals(0, s.listItems.size());
        s.getOrders("v1", 1, 2, 0);
        assertTrue(s.listItems.stream().anyMatch(o -> o.orderID.equals(oid)));
        assertEquals("", s.createOrder(pid, "no-vendor", "", "", 1));

        // A vendor's location is stored and read back exactly.
        s.updateVendorsLocation("v3", 19.0, 72.9);
        TiddaShoppingService.location loc = s.getVendorsLocation("v3");
        assertEquals(19.0, loc.latt, 0);
        assertEquals(72.9, loc.longi, 0);
    }

    @Test
    public void needListAddsListsAndDeletes() {
        NeedService n = new NeedService();
        String family = "fam" + tag;
        n.AddNeed(family, "Milk", "l", "dairy", 2);
        // The accented name checks that non-ASCII text survives the round trip.
        n.AddNeed(family, "Cr\u00e8me fra\u00eeche", "ml", "dairy", 1);
        n.GetNeeds(family, 0, 10);
        assertEquals(2, n.listItems.size());
        assertEquals("Milk", n.listItems.get(0).name);
        assertEquals(2.0, n.listItems.get(0).amount, 0);
        // Deleting by the listed id leaves only the second need.
        n.DeleteNeed(family, n.listItems.get(0).id);
        n.GetNeeds(family, 0, 10);
        assertEquals(1, n.listItems.size());
        assertEquals("Cr\u00e8me fra\u00eeche", n.listItems.get(0).name);

        // a reply that comes in pieces, after an interim 100 status, is read whole
        StudioServer.paced(() -> n.GetNeeds(family, 0, 10));
        assertEquals(1, n.listItems.size());
        // status reads "success" once the reply has been reassembled.
        assertEquals("success", n.status);
    }
}
