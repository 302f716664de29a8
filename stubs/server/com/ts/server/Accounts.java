// Part of the studio server stand-in (see StudioServer): player accounts and profiles of
// /users.svc/Rest/. The client's Base64 fields (uid, email, pass) are kept as sent.
package com.ts.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

class Accounts {
    static class Account {
        String pid, uid, name, email, pass, city = "", cont = "";
    }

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
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }
}
