// Part of the studio server stand-in (see StudioServer): the multiplayer rooms, tables, players
// and queued game data, one model for /ng.asmx (TiddaNG) and /NG.svc/Rest/ (NGService). Each app
// has a default room whose rid is the app's name; new tables go there. Waits are long polls.
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Lobby {
    static final long WAIT_MS = 3000;

    static class Table {
        String gid, name, room, data = "", act = "";
        int max;
        /** pid -> name, in the order the players joined */
        final Map<String, String> players = new LinkedHashMap<>();
        /** pid -> data waiting for that player: {from, data} */
        final Map<String, Deque<String[]>> queues = new LinkedHashMap<>();
    }

    static final List<Table> tables = new ArrayList<>();
    private static int nextGid;

    static {
        // the chat table NPlayersActivity joins
        Table chat = create("TChat", "tchat", 100);
        chat.gid = "TChat";
    }

    static Table create(String name, String room, int max) {
        Table t = new Table();
        t.gid = "t" + (++nextGid);
        t.name = name;
        t.room = room;
        t.max = max;
        tables.add(t);
        return t;
    }

    static Table table(String gid) throws StudioServer.Fail {
        for (Table t : tables)
            if (t.gid.equals(gid))
                return t;
        throw new StudioServer.Fail("Table not found");
    }

    static List<Table> room(String rid) {
        List<Table> out = new ArrayList<>();
        for (Table t : tables)
            if (t.room.equals(rid))
                out.add(t);
        return out;
    }

    static void join(String gid, String pid, String name) throws StudioServer.Fail {
        Table t = table(gid);
        if (!t.players.containsKey(pid)) {
            if (t.players.size() >= t.max)
                throw new StudioServer.Fail("maxplayer");
            t.players.put(pid, name);
            t.queues.put(pid, new ArrayDeque<>());
        }
    }

    static void unjoin(String gid, String pid) throws StudioServer.Fail {
        Table t = table(gid);
        if (t.players.remove(pid) == null)
            throw new StudioServer.Fail("plerror");
        t.queues.remove(pid);
        StudioServer.lock.notifyAll();
    }

    static void send(Table t, String from, String to, String data) throws StudioServer.Fail {
        Deque<String[]> q = t.queues.get(to);
        if (q == null)
            throw new StudioServer.Fail("Player " + to + " has not joined");
        q.add(new String[] {from, data});
        t.act = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        StudioServer.lock.notifyAll();
    }

    /** The game's data is kept for getGameData and queued for every other player. */
    static void broadcast(String gid, String from, String data) throws StudioServer.Fail {
        Table t = table(gid);
        t.data = data;
        for (String pid : new ArrayList<>(t.players.keySet()))
            if (!pid.equals(from))
                send(t, from, pid, data);
    }

    /** Waits a few seconds for data for the player; runs holding StudioServer.lock. */
    static String[] waitFor(String gid, String pid) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            Table t = table(gid);
            Deque<String[]> q = t.queues.get(pid);
            if (q == null)
                throw new StudioServer.Fail("plerror");
            if (!q.isEmpty())
                return q.poll();
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new StudioServer.Fail("nodata");
            StudioServer.lock.wait(left);
        }
    }

    static void players(Table t, StringBuilder out) {
        for (Map.Entry<String, String> p : t.players.entrySet())
            out.append("<pl>").append(StudioServer.el("name", p.getValue())).append(StudioServer.el("pid", p.getKey())).append("</pl>");
    }

    static void soap(StudioServer.Soap req, StringBuilder out) throws Exception {
        String game = req.get("game");
        switch (req.method) {
            case "getRooms": {
                String app = req.get("app");
                out.append("<room>").append(StudioServer.el("name", "Lobby")).append(StudioServer.el("rid", app))
                        .append(StudioServer.el("joinlimit", 100)).append(StudioServer.el("pl", room(app).size())).append("</room>");
                break;
            }
            case "getRoomGames":
                for (Table t : room(req.get("rid")))
                    out.append("<game>").append(StudioServer.el("name", t.name)).append(StudioServer.el("gid", t.gid))
                            .append(StudioServer.el("joinlimit", t.max)).append(StudioServer.el("pls", t.players.size()))
                            .append(StudioServer.el("act", t.act)).append("</game>");
                break;
            case "getGames":
                out.append("<gs>");
                for (Table t : room(req.get("app")))
                    out.append("<g>").append(StudioServer.el("n", t.name)).append(StudioServer.el("id", t.gid))
                            .append(StudioServer.el("p", t.players.size())).append("</g>");
                out.append("</gs>");
                break;
            case "createGame": {
                if (game.trim().isEmpty())
                    throw new StudioServer.Fail("Name the game");
                Table t = create(game, req.get("app"), Math.max(1, req.num("max")));
                out.append(StudioServer.el("gid", t.gid));
                break;
            }
            case "join":
                join(game, req.get("pid"), req.get("name"));
                break;
            case "joinNG":
                join(req.get("gid"), req.get("pid"), req.get("name"));
                break;
            case "unjoin":
                unjoin(game, req.get("pid"));
                break;
            case "unjoinNG":
                unjoin(req.get("gid"), req.get("pid"));
                break;
            case "getPlayers":
                players(table(game), out);
                break;
            case "senddata":
            case "sendInvite":
                send(table(game), req.get("pidfrom"), req.get("pidto"), req.get("data"));
                break;
            case "myTurnDataSend": {
                Table t = table(game);
                t.data = req.get("data");
                send(t, req.get("pidfrom"), req.get("pidto"), req.get("data"));
                break;
            }
            case "broadcast":
                broadcast(game, req.get("pidfrom"), req.get("data"));
                break;
            case "waitfordata": {
                String[] d = waitFor(game, req.get("pid"));
                out.append(StudioServer.el("data", d[1]));
                break;
            }
            case "getGameData":
                out.append(StudioServer.el("data", table(req.get("gid")).data));
                break;
            case "sendemail":
                Accounts.outbox.add(new String[] {req.get("emailid"), Accounts.plain(req.get("msg"))});
                break;
            default:
                throw new StudioServer.Fail("Unknown method " + req.method);
        }
    }

    static void rest(String method, JSONObject in, JSONObject out) throws Exception {
        String gid = in.optString("gid");
        switch (method) {
            case "rooms": {
                String app = in.getString("id");
                out.put("rooms", new JSONArray().put(new JSONObject().put("name", "Lobby").put("rid", app)
                        .put("joinlimit", "100").put("pl", room(app).size())));
                break;
            }
            case "tables": {
                JSONArray a = new JSONArray();
                for (Table t : room(in.getString("id")))
                    a.put(new JSONObject().put("name", t.name).put("gid", t.gid).put("joinlimit", String.valueOf(t.max))
                            .put("pl", t.players.size()).put("act", t.act));
                out.put("games", a);
                break;
            }
            case "join":
                join(gid, in.getString("pid"), in.optString("name"));
                break;
            case "unjoin":
                unjoin(gid, in.getString("pid"));
                break;
            case "broadcast":
                broadcast(gid, in.getString("pid"), in.optString("data"));
                break;
            case "game": {
                Table t = table(gid);
                JSONArray pls = new JSONArray();
                for (Map.Entry<String, String> p : t.players.entrySet())
                    pls.put(new JSONObject().put("pid", p.getKey()).put("name", p.getValue()));
                out.put("gid", t.gid).put("data", t.data).put("players", pls);
                break;
            }
            case "wait": {
                String[] d = waitFor(gid, in.getString("pid"));
                out.put("gid", gid).put("from", d[0]).put("data", d[1]);
                break;
            }
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }
}
