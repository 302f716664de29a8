// Part of the studio server stand-in (see StudioServer): the message boards of /messages.asmx.
// A post with thread 0 opens a thread; any other thread id replies in that thread.
package com.ts.server;

import java.util.ArrayList;
import java.util.List;

class Boards {
    static class Post {
        int id, thread, type;
        String game, userid, msg;
    }

    static final List<Post> posts = new ArrayList<>();

    static void soap(StudioServer.Soap req, StringBuilder out) throws Exception {
        String game = req.get("game");
        int type = req.num("type");
        int thread = req.num("threadid");
        switch (req.method) {
            case "createMessage": {
                String user = req.header.getOrDefault("Username", "");
                if (Accounts.login(user, req.header.getOrDefault("Password", "")) == null)
                    throw new StudioServer.Fail("Login to post a message");
                Post p = new Post();
                p.id = posts.size() + 1;
                p.thread = thread == 0 ? p.id : thread;
                if (thread != 0 && (thread > posts.size() || posts.get(thread - 1).thread != thread))
                    throw new StudioServer.Fail("Thread not found");
                p.type = type;
                p.game = game;
                p.userid = user;
                p.msg = req.get("msg");
                posts.add(p);
                break;
            }
            case "getLatestMessage": {
                // The thread list shows each thread's first message, newest thread first; a
                // thread shows its messages in the order they were posted.
                List<Post> shown = new ArrayList<>();
                for (Post p : posts)
                    if (p.game.equals(game) && p.type == type && (thread == 0 ? p.id == p.thread : p.thread == thread))
                        shown.add(thread == 0 ? 0 : shown.size(), p);
                int index = req.num("index");
                int count = req.num("count");
                for (int i = index; i < shown.size() && i < index + count; i++) {
                    Post p = shown.get(i);
                    out.append("<message>").append(StudioServer.el("name", Accounts.displayName(p.userid)))
                            .append(StudioServer.el("threadid", p.thread)).append(StudioServer.el("userid", p.userid))
                            .append(StudioServer.el("msg", p.msg)).append("</message>");
                }
                break;
            }
            default:
                throw new StudioServer.Fail("Unknown method " + req.method);
        }
    }
}
