// Part of the studio server stand-in (see StudioServer): the socket relay on 127.0.0.1:9002 that
// nw.TiddaRestService connects to. Every chunk a client writes is written to all connected
// clients.
package com.ts.server;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class Relay {
    static final List<Socket> clients = new CopyOnWriteArrayList<>();

    static void serve(Socket s) throws Exception {
        clients.add(s);
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                for (Socket c : clients) {
                    try {
                        OutputStream out = c.getOutputStream();
                        synchronized (c) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (Exception e) {
                        clients.remove(c);
                    }
                }
            }
        } finally {
            clients.remove(s);
        }
    }
}
