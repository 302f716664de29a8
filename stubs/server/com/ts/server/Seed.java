// Part of the studio server stand-in (see StudioServer): the data no client call can feed,
// seeded here. The replies are still computed from it and from each request.
package com.ts.server;

import java.util.HashMap;
import java.util.Map;

class Seed {
    /** getSettings: each app's ad switch. */
    static final Map<String, String> settings = new HashMap<>();

    static {
        settings.put("ninja", "1");
        settings.put("dominoes", "0");
    }
}
