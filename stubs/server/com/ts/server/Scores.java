// Part of the studio server stand-in (see StudioServer): the score boards of /gameservice.asmx
// (TiddaScore, TiddaScore1, GameScore), /Score.svc/Rest/ (TiddaScore2) and the device keys of
// /contactservice.asmx. One store serves SOAP and REST alike. Each device keeps its highest and
// lowest score, so a list asked for with asc 1 (lower is better) ranks by the lowest.
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Scores {
    static class Entry {
        String game, dev, name = "", city = "", country = "", password;
        int ch; // 0 for the game's board, else the challenge number
        float high = -Float.MAX_VALUE, low = Float.MAX_VALUE;
        long time;

        float best(boolean asc) {
            return asc ? low : high;
        }
    }

    static class Challenge {
        int id, st;
        String game, p1, p2, n1, n2, c1, c2;
        double scr;
    }

    static final List<Entry> entries = new ArrayList<>();
    static final List<Challenge> challenges = new ArrayList<>();
    /** game + "/" + device -> player id */
    static final Map<String, String> links = new HashMap<>();
    /** game + "/" + device -> backup data as the client sent it */
    static final Map<String, String> backups = new HashMap<>();
    private static int nextKey;

    static Entry entry(String game, int ch, String dev, boolean create) throws StudioServer.Fail {
        for (Entry e : entries)
            if (e.game.equals(game) && e.ch == ch && e.dev.equals(dev))
                return e;
        if (!create)
            throw new StudioServer.Fail("No score for this device");
        Entry e = new Entry();
        e.game = game;
        e.ch = ch;
        e.dev = dev;
        entries.add(e);
        return e;
    }

    static Entry post(String game, int ch, String dev, float score) throws StudioServer.Fail {
        Entry e = entry(game, ch, dev, true);
        e.high = Math.max(e.high, score);
        e.low = Math.min(e.low, score);
        e.time = System.currentTimeMillis();
        return e;
    }

    /** The game's entries for the report period ("day", "week", "month", else all), best first. */
    static List<Entry> ranked(String game, int ch, boolean asc, String report) {
        long days = "day".equals(report) ? 1 : "week".equals(report) ? 7 : "month".equals(report) ? 30 : 0;
        long since = days == 0 ? 0 : System.currentTimeMillis() - days * 86400000L;
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries)
            if (e.game.equals(game) && e.ch == ch && e.time >= since)
                list.add(e);
        list.sort(Comparator.comparingDouble(e -> asc ? e.low : -e.high));
        return list;
    }

    static int rank(Entry e, List<Entry> list, boolean asc) {
        int better = 0;
        for (Entry o : list)
            if (asc ? o.low < e.low : o.high > e.high)
                better++;
        return better + 1;
    }

    /** Up to n players with a better score than e, the nearest first. */
    static List<Entry> ahead(Entry e, List<Entry> list, boolean asc, int n) {
        List<Entry> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0 && out.size() < n; i--) {
            Entry o = list.get(i);
            if (asc ? o.low < e.low : o.high > e.high)
                out.add(o);
        }
        return out;
    }

    static String devOf(String game, String pid) throws StudioServer.Fail {
        for (Map.Entry<String, String> l : links.entrySet())
            if (l.getValue().equals(pid) && l.getKey().startsWith(game + "/"))
                return l.getKey().substring(game.length() + 1);
        throw new StudioServer.Fail("Player is not linked to a device");
    }

    static String num(float f) {
        return String.valueOf(f);
    }

    static void plscores(List<Entry> list, boolean asc, int count, StringBuilder out) {
        for (int i = 0; i < list.size() && i < count; i++) {
            Entry e = list.get(i);
            out.append("<plscore>").append(StudioServer.el("player", e.name)).append(StudioServer.el("score", num(e.best(asc))))
                    .append(StudioServer.el("city", e.city)).append(StudioServer.el("country", e.country)).append("</plscore>");
        }
    }

    static void keyValue(StudioServer.Soap req, StringBuilder out) throws Exception {
        if (!req.method.equals("keyValue"))
            throw new StudioServer.Fail("Unknown method " + req.method);
        out.append(StudioServer.el("value", req.get("key") + "-" + (++nextKey) + "-" + Long.toHexString(System.nanoTime())));
    }

    static void soap(StudioServer.Soap req, StringBuilder out) throws Exception {
        boolean asc = req.num("asc") == 1;
        String game = req.get("game");
        String dev = req.get("devID");
        switch (req.method) {
            case "updateScoreDevid":
            case "updateChallengeScore":
            case "updateScore": {
                // GameScore's updateScore names the player, not the device
                Entry e = post(game, req.num("chNo"), req.method.equals("updateScore") ? "player:" + req.get("player") : dev,
                        Float.parseFloat(req.get("score")));
                e.name = req.get("player");
                e.city = req.get("city");
                e.country = req.get("country");
                break;
            }
            case "getTopScorer":
            case "getTopScorer1":
            case "getChallengeTopScorer":
                plscores(ranked(req.get("name"), req.num("chNo"), asc, req.get("report")), asc, req.num("count"), out);
                break;
            case "getTopScorerAhead": {
                List<Entry> list = ranked(req.get("name"), 0, asc, "all");
                plscores(ahead(entry(req.get("name"), 0, req.get("devid"), false), list, asc, req.num("count")), asc,
                        req.num("count"), out);
                break;
            }
            case "getRank1": {
                List<Entry> list = ranked(game, 0, asc, req.get("report"));
                out.append(StudioServer.el("rank", rank(entry(game, 0, dev, false), list, asc)));
                break;
            }
            case "getChallengeRank":
                for (Entry e : new ArrayList<>(entries))
                    if (e.game.equals(game) && e.dev.equals(dev) && e.ch != 0)
                        out.append("<chrank>").append(StudioServer.el("rank", rank(e, ranked(game, e.ch, asc, req.get("report")), asc)))
                                .append(StudioServer.el("chno", e.ch)).append("</chrank>");
                break;
            case "updatePasswd":
                entry(game, 0, dev, false).password = req.get("passwd");
                break;
            case "getScore": {
                Entry e = entry(game, 0, dev, false);
                if (e.password == null || !e.password.equals(req.get("passwd")))
                    throw new StudioServer.Fail("Wrong password");
                out.append(StudioServer.el("scr", num(e.high)));
                break;
            }
            case "setPid":
                links.put(game + "/" + dev, req.get("pid"));
                break;
            case "getScorePid": {
                String d = devOf(game, req.get("pid"));
                out.append(StudioServer.el("scr", num(entry(game, 0, d, false).high))).append(StudioServer.el("devid", d));
                break;
            }
            case "getSettings": {
                String onoff = Seed.settings.get(req.get("name"));
                if (onoff == null)
                    throw new StudioServer.Fail("No settings for " + req.get("name"));
                out.append(StudioServer.el("onoff", onoff));
                break;
            }
            case "backupData": {
                // every field but the data comes Base64-encoded
                String g = Accounts.plain(game), d = Accounts.plain(dev);
                Entry e = post(g, 0, d, Float.parseFloat(Accounts.plain(req.get("score"))));
                e.name = Accounts.plain(req.get("player"));
                e.city = Accounts.plain(req.get("city"));
                e.country = Accounts.plain(req.get("country"));
                backups.put(g + "/" + d, req.get("data"));
                break;
            }
            case "getBackedupData":
                out.append(StudioServer.el("backup", restore(Accounts.plain(game), Accounts.plain(req.get("pid")))));
                break;
            default:
                throw new StudioServer.Fail("Unknown method " + req.method);
        }
    }

    static String restore(String game, String pid) throws StudioServer.Fail {
        String data = backups.get(game + "/" + devOf(game, pid));
        if (data == null)
            throw new StudioServer.Fail("No backup");
        return data;
    }

    static JSONArray aheadJson(Entry e, List<Entry> list, boolean asc, int n) throws Exception {
        JSONArray a = new JSONArray();
        for (Entry o : ahead(e, list, asc, n))
            a.put(new JSONObject().put("name", o.name).put("score", num(o.best(asc))));
        return a;
    }

    static void rest(String method, JSONObject in, JSONObject out) throws Exception {
        boolean asc = in.optInt("asc") == 1;
        String game = in.optString("game");
        switch (method) {
            case "score":
            case "myrank": {
                Entry e = method.equals("score") ? post(game, 0, in.getString("devID"), (float) in.getDouble("score"))
                        : entry(game, 0, in.getString("devID"), false);
                List<Entry> list = ranked(game, 0, asc, in.optString("report"));
                out.put("rank", String.valueOf(rank(e, list, asc)));
                out.put("ahead", aheadJson(e, list, asc, in.optInt("ahead")));
                break;
            }
            case "topscores": {
                List<Entry> list = ranked(game, 0, asc, in.optString("report"));
                String rank = "";
                JSONArray a = new JSONArray();
                for (Entry e : list) {
                    if (e.dev.equals(in.optString("did")))
                        rank = String.valueOf(rank(e, list, asc));
                    if (a.length() < in.optInt("count"))
                        a.put(new JSONObject().put("scr", num(e.best(asc))).put("name", e.name).put("city", e.city)
                                .put("cont", e.country).put("pid", links.getOrDefault(game + "/" + e.dev, "")));
                }
                out.put("rank", rank).put("list", a);
                break;
            }
            case "activate":
                links.put(game + "/" + in.getString("did"), in.getString("pid"));
                break;
            case "backup": {
                Entry e = post(game, 0, in.getString("did"), (float) in.getDouble("scr"));
                e.name = in.optString("name");
                e.city = in.optString("city");
                e.country = in.optString("cont");
                backups.put(game + "/" + e.dev, in.getString("data"));
                break;
            }
            case "restore":
                out.put("backup", restore(game, in.getString("pid")));
                break;
            case "challageAdd": {
                Challenge c = new Challenge();
                c.id = challenges.size() + 1;
                c.game = in.getString("gm");
                c.p1 = in.getString("p1");
                c.p2 = in.getString("p2");
                c.n1 = in.optString("n1");
                c.n2 = in.optString("n2");
                c.c1 = in.optString("c1");
                c.c2 = in.optString("c2");
                c.scr = in.getDouble("scr");
                c.st = in.getInt("st");
                challenges.add(c);
                out.put("id", c.id);
                break;
            }
            case "challages": {
                // a player's challenges from index on, each showing the other player
                String pid = in.getString("pid");
                JSONArray a = new JSONArray();
                int i = 0;
                for (Challenge c : challenges)
                    if (c.game.equals(game) && (c.p1.equals(pid) || c.p2.equals(pid)) && i++ >= in.optInt("indx")) {
                        boolean first = c.p2.equals(pid);
                        a.put(new JSONObject().put("n", first ? c.n1 : c.n2).put("city", first ? c.c1 : c.c2)
                                .put("p", first ? c.p1 : c.p2).put("scr", String.valueOf(c.scr)).put("st", c.st).put("id", c.id));
                    }
                out.put("list", a);
                break;
            }
            case "challageUpdate": {
                int id = in.getInt("id");
                if (id < 1 || id > challenges.size())
                    throw new StudioServer.Fail("No such challenge");
                challenges.get(id - 1).st = in.getInt("st");
                break;
            }
            case "challagenum": {
                int c = 0;
                for (Challenge ch : challenges)
                    if (ch.game.equals(in.getString("gm")) && (ch.p1.equals(in.getString("did")) || ch.p2.equals(in.getString("did"))))
                        c++;
                out.put("c", c);
                break;
            }
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }
}
