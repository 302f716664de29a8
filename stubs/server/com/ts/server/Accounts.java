// Part of the studio server stand-in (see StudioServer): player accounts, profiles, credits and
// referral keys of /users.svc/Rest/. The client's Base64 fields (uid, email, pass) are kept as
// sent.
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Accounts {
    static class Account {
        String pid, uid, name, email, pass, city = "", cont = "";
        long credits;
    }

    /** A referral key: the game it was issued for, its auth uid and the referrals made with it. */
    static class Referral {
        String game, uid;
        int count;
    }

    static final Map<String, Referral> referrals = new HashMap<>();

    static final List<Account> accounts = new ArrayList<>();
    /** Mail the server has sent: {to, text}. */
    static final List<String[]> outbox = new ArrayList<>();
    private static int nextPid = 1000;

    static String b64(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    static String plain(String b64) {
        return new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
    }

    static Account byUid(String uid) {
        for (Account a : accounts)
            if (a.uid.equals(uid))
                return a;
        return null;
    }

    static Account byPid(String pid) throws StudioServer.Fail {
        for (Account a : accounts)
            if (a.pid.equals(pid))
                return a;
        throw new StudioServer.Fail("Player not found");
    }

    /** The account of a plain userid and password, or null. */
    static Account login(String uid, String pass) {
        Account a = byUid(b64(uid));
        return a != null && a.pass.equals(b64(pass)) ? a : null;
    }

    /** The display name of a plain userid: its account's name, else the userid itself. */
    static String displayName(String uid) {
        Account a = byUid(b64(uid));
        return a == null || a.name.isEmpty() ? uid : a.name;
    }

    static void rest(String method, JSONObject in, JSONObject out) throws Exception {
        switch (method) {
            case "account": {
                if (byUid(in.getString("uid")) != null)
                    throw new StudioServer.Fail("Userid already exists");
                Account a = new Account();
                a.pid = String.valueOf(++nextPid);
                a.uid = in.getString("uid");
                a.name = in.optString("name");
                a.email = in.optString("email");
                a.pass = in.getString("pass");
                accounts.add(a);
                out.put("pid", a.pid);
                break;
            }
            case "valid": {
                Account a = byUid(in.getString("uid"));
                boolean ok = a != null && a.pass.equals(in.getString("pass"));
                out.put("valid", ok ? "yes" : "no");
                out.put("pid", ok ? a.pid : "");
                break;
            }
            case "profile": {
                Account a = byPid(in.getString("pid"));
                out.put("name", a.name).put("city", a.city).put("cont", a.cont);
                out.put("pass", a.pass).put("email", a.email);
                break;
            }
            case "updateprofile": {
                Account a = byPid(in.getString("pid"));
                a.name = in.getString("name");
                a.email = in.getString("email");
                a.pass = in.getString("pass");
                a.city = in.getString("city");
                a.cont = in.getString("cont");
                break;
            }
            case "password": {
                String email = in.getString("email");
                for (Account a : accounts)
                    if (!email.isEmpty() && a.email.equals(email)) {
                        outbox.add(new String[] {plain(email),
                                "Userid: " + plain(a.uid) + ", password: " + plain(a.pass)});
                        return;
                    }
                throw new StudioServer.Fail("Email id is not registered");
            }
            case "credits": {
                // option 1 adds the credits earned, any other option sets them
                Account a = byPid(in.getString("pid"));
                long crd = Long.parseLong(in.getString("crd").trim());
                a.credits = in.optInt("op") == 1 ? a.credits + crd : crd;
                out.put("crd", String.valueOf(a.credits));
                break;
            }
            case "coins":
                out.put("crd", String.valueOf(byPid(in.getString("pid")).credits));
                break;
            case "richest": {
                Account me = byPid(in.getString("pid"));
                List<Account> rich = new ArrayList<>(accounts);
                rich.sort((x, y) -> Long.compare(y.credits, x.credits));
                int rank = 1;
                for (Account a : rich)
                    if (a.credits > me.credits)
                        rank++;
                JSONArray list = new JSONArray();
                for (int i = 0; i < rich.size() && i < 10; i++)
                    list.put(new JSONObject().put("name", rich.get(i).name).put("city", rich.get(i).city)
                            .put("cont", rich.get(i).cont).put("scr", String.valueOf(rich.get(i).credits)));
                out.put("rank", String.valueOf(rank)).put("list", list);
                break;
            }
            case "key": {
                Referral r = new Referral();
                r.game = in.getString("game");
                r.uid = UUID.randomUUID().toString();
                String key = Long.toString(System.nanoTime() ^ r.uid.hashCode(), 36).replace("-", "");
                referrals.put(key, r);
                out.put("key", key).put("uid", r.uid);
                break;
            }
            case "bonus": {
                Referral r = referrals.get(in.getString("key"));
                if (r == null || !r.game.equals(in.getString("game")))
                    throw new StudioServer.Fail("Unknown referral key");
                out.put("bonus", r.count * 10).put("count", r.count);
                break;
            }
            default:
                Promotion.rest(method, in, out);
        }
    }
}
