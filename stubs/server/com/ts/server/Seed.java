// Part of the studio server stand-in (see StudioServer): the data no client call can feed,
// seeded here: app settings, ad settings, the cross-promotion catalogue and the shop's places. The replies are still computed from it and from each request.
package com.ts.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Seed {
    /** getSettings: each app's ad switch. */
    static final Map<String, String> settings = new HashMap<>();

    /** ads1: game/version -> {refresh seconds, flag, ad network order}. */
    static final Map<String, Object[]> ads = new HashMap<>();

    /** crossad: the catalogue's stamp and its games: {id, package, colour of the image}. */
    static final String crossStamp = "2026-12-01";
    static final String[][] crossGames = {{"spacerace", "com.ts.spacerace", "3050c8"},
            {"colorrush", "com.ts.colorrush", "c83030"}, {"wordhunt", "com.ts.wordhunt", "30a050"},
            {"support", "com.ts.support", "808080"}};

    /** Shopping: {id, name} of each country, {country, id, name} of each city. */
    static final String[][] countries = {{"IN", "India"}, {"GB", "United Kingdom"}};
    static final String[][] cities = {{"IN", "del", "Delhi"}, {"IN", "mum", "Mumbai"}, {"GB", "lon", "London"}};

    /** A shop and where it is; updateLoc moves it. */
    static class Vendor {
        String sid, name, country, city, area;
        int type;
        double lat, lon;

        Vendor(String sid, String name, String country, String city, String area, int type, double lat, double lon) {
            this.sid = sid;
            this.name = name;
            this.country = country;
            this.city = city;
            this.area = area;
            this.type = type;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final List<Vendor> vendors = new ArrayList<>();

    static {
        settings.put("ninja", "1");
        settings.put("dominoes", "0");
        ads.put("ninja/0", new Object[] {30, 1, new int[] {1, 3}});
        ads.put("ninja/2", new Object[] {30, 1, new int[] {2, 2, 1}});
        vendors.add(new Vendor("v1", "Fresh Mart", "IN", "del", "Karol Bagh", 1, 28.6519, 77.1909));
        vendors.add(new Vendor("v2", "Spice Hub", "IN", "del", "Saket", 2, 28.5245, 77.2066));
        vendors.add(new Vendor("v3", "Sea Foods", "IN", "mum", "Colaba", 1, 18.9067, 72.8147));
        vendors.add(new Vendor("v4", "Corner Shop", "GB", "lon", "Soho", 1, 51.5136, -0.1365));
    }
}
