// Part of the studio server stand-in (see StudioServer): the synced items of
// /collaboration.svc/Rest/ (per group), the quotes of /SMSMessage.svc/Rest/ and the need
// (grocery) lists of /Family.svc/Rest/. A sync date is epoch milliseconds or "yyyy-MM-dd HH:mm:ss".
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class Sync {
    /** A stored item: its sync id, group (or quote category), time and the JSON the client reads. */
    static class Item {
        int sid;
        String group;
        long time;
        JSONObject json;
    }

    static final List<Item> collaboration = new ArrayList<>();
    static final List<Item> quotes = new ArrayList<>();
    static final List<Item> needs = new ArrayList<>();
    private static int nextNeed;

    static long date(String s) throws Exception {
        s = s.trim();
        if (s.isEmpty())
            return 0;
        if (s.matches("\\d+"))
            return Long.parseLong(s);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime();
    }

    static Item add(List<Item> store, String group, JSONObject json) {
        Item it = new Item();
        it.sid = store.size() + 1;
        it.group = group;
        it.time = System.currentTimeMillis();
        it.json = json;
        store.add(it);
        return it;
    }

    static int newer(List<Item> store, String group, long since) {
        int n = 0;
        for (Item it : store)
            if ((group == null || it.group.equals(group)) && it.time > since)
                n++;
        return n;
    }

    /** Items after the client's last sync id, skipping index of them. */
    static JSONArray after(List<Item> store, String group, JSONObject in) throws Exception {
        JSONArray list = new JSONArray();
        int skip = in.optString("index").matches("\\d+") ? Integer.parseInt(in.optString("index")) : 0;
        for (Item it : store)
            if ((group == null || it.group.equals(group)) && it.sid > in.optInt("count") && skip-- <= 0)
                list.put(it.json);
        return list;
    }

    static void collaboration(String method, JSONObject in, JSONObject out) throws Exception {
        String gid = in.optString("gid");
        switch (method) {
            case "sync":
                out.put("need", newer(collaboration, gid, date(in.optString("sdate"))));
                break;
            case "addmsg": {
                JSONArray list = in.getJSONArray("list");
                int sid = 0;
                for (int i = 0; i < list.length(); i++)
                    sid = add(collaboration, gid, list.getJSONObject(i)).sid;
                out.put("sid", String.valueOf(sid));
                break;
            }
            case "getmsg":
                out.put("itemlist", after(collaboration, gid, in)).put("sid", String.valueOf(collaboration.size()));
                break;
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }

    static void quotes(String method, JSONObject in, JSONObject out) throws Exception {
        switch (method) {
            case "sync":
                out.put("need", newer(quotes, null, date(in.optString("sdate"))));
                break;
            case "addmsg": {
                JSONObject q = new JSONObject().put("cat", in.getInt("cat")).put("id", in.getInt("sms"))
                        .put("type", in.getInt("type")).put("message", in.getString("message")).put("icon", "");
                out.put("cid", String.valueOf(add(quotes, String.valueOf(in.getInt("cat")), q).sid));
                break;
            }
            case "getmsg":
                out.put("itemlist", after(quotes, null, in)).put("sid", String.valueOf(quotes.size()));
                break;
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }

    static void family(String verb, String method, JSONObject in, JSONObject out) throws Exception {
        if (method.equals("grocerys")) {
            JSONArray list = new JSONArray();
            int i = 0;
            for (Item it : needs)
                if (it.group.equals(in.getString("gid")) && i++ >= in.optInt("index") && list.length() < in.optInt("count"))
                    list.put(it.json);
            out.put("itemlist", list);
        } else if (method.equals("grocery") && verb.equals("DELETE")) {
            if (!needs.removeIf(it -> it.group.equals(in.optString("pid")) && it.sid == in.optInt("itemid")))
                throw new StudioServer.Fail("No such item");
        } else if (method.equals("grocery")) {
            Item it = add(needs, in.getString("pid"), new JSONObject());
            it.sid = ++nextNeed;
            it.json.put("id", it.sid).put("name", in.getString("name")).put("category", in.optString("category"))
                    .put("unit", in.optString("unit")).put("amount", in.getDouble("amount"));
            out.put("id", it.sid);
        } else {
            throw new StudioServer.Fail("Unknown method " + method);
        }
    }
}
