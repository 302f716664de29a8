// Part of the studio server stand-in (see StudioServer): the game reviews (comments with a
// rating), uploads and bookmarks of /Bookmark.svc/Rest/.
package com.ts.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Reviews {
    static class Comment {
        int id, thid, dp, w, h;
        String uid, pac, game, name, msg, dt;
        double rate;
    }

    static final List<Comment> comments = new ArrayList<>();
    static final Map<String, String> uploads = new HashMap<>();
    /** player -> package -> bookmarked app name */
    static final Map<String, Map<String, String>> bookmarks = new HashMap<>();

    /** One review per game of the matching comments: the latest comment, the average rating and the count. */
    static JSONArray reviews(List<Comment> matching, int index, int count) throws Exception {
        Map<String, List<Comment>> byGame = new LinkedHashMap<>();
        for (int i = matching.size() - 1; i >= 0; i--)
            byGame.computeIfAbsent(matching.get(i).game, g -> new ArrayList<>()).add(matching.get(i));
        JSONArray list = new JSONArray();
        int i = 0;
        for (List<Comment> cs : byGame.values()) {
            if (i++ < index || list.length() >= count)
                continue;
            double sum = 0;
            for (Comment c : cs)
                sum += c.rate;
            Comment c = cs.get(0);
            list.put(new JSONObject().put("id", String.valueOf(c.id)).put("thid", String.valueOf(c.thid)).put("uid", c.uid)
                    .put("msg", c.msg).put("rank", sum / cs.size()).put("game", c.game).put("package", c.pac)
                    .put("icon", "").put("dt", c.dt).put("count", cs.size()));
        }
        return list;
    }

    static void rest(String method, JSONObject in, JSONObject out) throws Exception {
        String search = in.optString("search");
        List<Comment> matching = new ArrayList<>();
        switch (method) {
            case "postComment": {
                Comment c = new Comment();
                c.id = comments.size() + 1;
                c.thid = in.optInt("thid");
                c.uid = in.getString("uid");
                c.pac = in.optString("pid");
                c.game = in.getString("game");
                c.name = in.optString("name");
                c.msg = in.getString("msg");
                c.dp = in.optInt("dp");
                c.w = in.optInt("w");
                c.h = in.optInt("h");
                c.rate = in.optDouble("rate", 0);
                c.dt = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                comments.add(c);
                out.put("code", c.id);
                break;
            }
            case "Reviews":
                for (Comment c : comments)
                    if (c.game.contains(search))
                        matching.add(c);
                out.put("list", reviews(matching, in.optInt("index"), in.optInt("count")));
                break;
            case "Review":
                // the reviews written on devices with this screen: density, width and height
                for (Comment c : comments)
                    if (c.game.contains(search) && c.dp == in.optInt("dp") && c.w == in.optInt("w") && c.h == in.optInt("h"))
                        matching.add(c);
                out.put("list", reviews(matching, in.optInt("index"), in.optInt("count")));
                break;
            case "Comments": {
                JSONArray list = new JSONArray();
                for (Comment c : comments)
                    if (c.uid.equals(in.getString("uid")) && (in.optString("game").isEmpty() || c.game.equals(in.optString("game"))))
                        list.put(new JSONObject().put("id", String.valueOf(c.id)).put("thid", String.valueOf(c.thid))
                                .put("uid", c.uid).put("msg", c.msg).put("dt", c.dt));
                out.put("list", list);
                break;
            }
            case "upload":
                uploads.put(in.getString("fname"), in.getString("imgdata"));
                break;
            case "Bookmark": {
                // bm 1 adds each app, any other value removes it; 1 for each one changed, else 0
                Map<String, String> mine = bookmarks.computeIfAbsent(in.getString("pid"), p -> new LinkedHashMap<>());
                JSONArray sent = in.getJSONArray("list"), done = new JSONArray();
                for (int i = 0; i < sent.length(); i++) {
                    JSONObject b = sent.getJSONObject(i);
                    boolean had = mine.containsKey(b.getString("pac"));
                    if (in.optInt("bm") == 1)
                        mine.put(b.getString("pac"), b.getString("name"));
                    else
                        mine.remove(b.getString("pac"));
                    done.put(had == (in.optInt("bm") == 1) ? 0 : 1);
                }
                out.put("list", done);
                break;
            }
            case "Bookmarks": {
                JSONArray list = new JSONArray();
                int i = 0;
                for (Map.Entry<String, String> b : bookmarks.getOrDefault(in.getString("pid"), new HashMap<>()).entrySet())
                    if (i++ >= in.optInt("index") && list.length() < in.optInt("count"))
                        list.put(new JSONObject().put("name", b.getValue()).put("pac", b.getKey()));
                out.put("list", list);
                break;
            }
            default:
                throw new StudioServer.Fail("Unknown method " + method);
        }
    }
}
