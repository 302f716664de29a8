// Stand-in for the studio's game servers (a game's server, not rebuilt): one in-process HTTP
// server on 127.0.0.1:80 that answers every SOAP (*.asmx) and REST (*.svc) path the library
// calls, from state kept in memory and fed by the clients' own calls, and the socket relay on
// 127.0.0.1:9002 (Relay). stubs/hosts points the
// studio's host names here. Tests and the example start it with StudioServer.start().
package com.ts.server;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class StudioServer {
    static final Object lock = new Object();
    private static boolean started;
    /** When above 0, each HTTP reply is sent as its head, then the body, this many ms apart, as a slow network delivers it. */
    private static volatile int pauseInReply;

    /** A request the server refuses; its message is sent as the reply's error. */
    static class Fail extends Exception {
        Fail(String message) {
            super(message);
        }
    }

    /** A SOAP call: the method, its parameters and the authentication header, by local name. */
    static class Soap {
        String method;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> header = new HashMap<>();

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        int num(String name) {
            try {
                return (int) Double.parseDouble(get(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** The mail the server has sent, {to, text}, oldest first. */
    public static List<String[]> outbox() {
        synchronized (lock) {
            return new ArrayList<>(Accounts.outbox);
        }
    }

    /** The cross-promotion clicks reported, "package id", oldest first. */
    public static List<String> crossAdClicks() {
        synchronized (lock) {
            return new ArrayList<>(Promotion.clicks);
        }
    }

    public static synchronized void start() {
        if (started)
            return;
        started = true;
        listen(80, StudioServer::serveHttp);
        listen(9002, Relay::serve);
    }

    interface Connection {
        void serve(Socket s) throws Exception;
    }

    static void listen(int port, Connection c) {
        ServerSocket server;
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (BindException e) {
            return; // already served in this JVM
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        listen(server, c);
    }

    static void listen(ServerSocket server, Connection c) {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread w = new Thread(() -> {
                        try {
                            c.serve(s);
                        } catch (Exception ignored) {
                        }
                    });
                    w.setDaemon(true);
                    w.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "studio-server-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    static void serveHttp(Socket s) throws Exception {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0)
                    return;
                head.write(b);
            }
            String[] lines = head.toString(StandardCharsets.UTF_8).split("\r\n");
            String[] first = lines[0].split(" ");
            Map<String, String> headers = new HashMap<>();
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                if (c > 0)
                    headers.put(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            OutputStream out = socket.getOutputStream();
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                pause();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Only Content-Length is read, so a chunked request body arrives here as empty, unlike
            // an HTTP/1.1 server, which must accept chunked request bodies.
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            for (int i = 0; i < length; i++) {
                int b = in.read();
                if (b < 0)
                    break;
                body.write(b);
            }
            String type = "application/json; charset=utf-8";
            byte[] reply;
            if (first[0].equals("GET") && Promotion.image(first[1]) != null) {
                type = "image/png";
                reply = Promotion.image(first[1]);
            } else if (headers.containsKey("soapaction")) {
                type = "text/xml; charset=utf-8";
                reply = soap(first[1], body.toByteArray()).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = rest(first[0], first[1], body.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            byte[] top = ("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
            out.write(top);
            out.flush();
            pause();
            out.write(reply);
            out.flush();
            socket.shutdownOutput();
            // let the client read everything before the socket closes
            socket.setSoTimeout(5000);
            try {
                while (in.read() >= 0) {
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Whether the relay has taken in the client whose socket has this local port. */
    public static boolean relayServes(int clientPort) {
        return Relay.clients.stream().anyMatch(c -> c.getPort() == clientPort);
    }

    /** Runs a call while each reply comes in pieces: the head, then the body 300 ms later. */
    public static void paced(Runnable call) {
        pauseInReply = 300;
        try {
            call.run();
        } finally {
            pauseInReply = 0;
        }
    }

    /** A port on 127.0.0.1 whose server closes each connection without a reply. */
    public static int closingPort() {
        try {
            ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            listen(server, s -> {
                try (Socket socket = s) {
                    socket.shutdownOutput();
                    socket.setSoTimeout(5000);
                    while (socket.getInputStream().read() >= 0) {
                    }
                }
            });
            return server.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pause() throws InterruptedException {
        if (pauseInReply > 0)
            Thread.sleep(pauseInReply);
    }

    static String rest(String verb, String path, String body) {
        // /users.svc/Rest/account -> users.svc, account
        String[] parts = path.split("/");
        String service = parts.length > 1 ? parts[1].toLowerCase() : "";
        String method = parts[parts.length - 1];
        JSONObject out = new JSONObject();
        try {
            JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
            out.put("status", "success");
            synchronized (lock) {
                switch (service) {
                    case "users.svc":
                        Accounts.rest(method, in, out);
                        break;
                    case "score.svc":
                        Scores.rest(method, in, out);
                        break;
                    case "ng.svc":
                        Lobby.rest(method, in, out);
                        break;
                    case "bookmark.svc":
                        Reviews.rest(method, in, out);
                        break;
                    case "collaboration.svc":
                        Sync.collaboration(method, in, out);
                        break;
                    case "smsmessage.svc":
                        Sync.quotes(method, in, out);
                        break;
                    case "family.svc":
                        Sync.family(verb, method, in, out);
                        break;
                    case "shopping.svc":
                        Shop.rest(method, in, out);
                        break;
                    default:
                        throw new Fail("Unknown service " + path);
                }
            }
        } catch (Exception e) {
            out = new JSONObject();
            try {
                out.put("status", "error");
                out.put("error", e instanceof Fail ? e.getMessage() : "Bad request: " + e);
            } catch (Exception ignored) {
            }
        }
        return out.toString();
    }

    static String soap(String path, byte[] body) {
        StringBuilder out = new StringBuilder();
        String method = "";
        try {
            Soap req = parseSoap(body);
            method = req.method;
            out.append(el("status", "success"));
            synchronized (lock) {
                switch (path.toLowerCase()) {
                    case "/messages.asmx":
                        Boards.soap(req, out);
                        break;
                    case "/gameservice.asmx":
                        Scores.soap(req, out);
                        break;
                    case "/contactservice.asmx":
                        Scores.keyValue(req, out);
                        break;
                    case "/ng.asmx":
                        Lobby.soap(req, out);
                        break;
                    default:
                        throw new Fail("Unknown service " + path);
                }
            }
        } catch (Exception e) {
            out.setLength(0);
            out.append(el("status", "error"));
            out.append(el("error", e instanceof Fail ? e.getMessage() : "Bad request: " + e));
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + method + "Response xmlns=\"http://tempuri.org/\">" + out + "</" + method + "Response>"
                + "</soap:Body></soap:Envelope>";
    }

    static Soap parseSoap(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        Soap req = new Soap();
        for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            boolean isHeader = n.getLocalName().equals("Header");
            Element top = isHeader ? firstElement(firstElement((Element) n)) : firstElement((Element) n);
            if (top == null)
                continue;
            if (!isHeader)
                req.method = top.getLocalName();
            for (Node c = isHeader ? top.getParentNode().getFirstChild() : top.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element)
                    (isHeader ? req.header : req.p).put(c.getLocalName(), c.getTextContent());
        }
        return req;
    }

    private static Element firstElement(Element e) {
        if (e == null)
            return null;
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element)
                return (Element) c;
        return null;
    }

    /** An XML element with its text escaped. */
    static String el(String name, Object value) {
        String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }
}
