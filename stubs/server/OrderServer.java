// Stand-in for the order/content server the MIDlet talks to; not part of the app.
// Built-in catalog, 127.0.0.1 only. Russian texts are unicode escapes to keep the source ASCII.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public final class OrderServer {
    private static final Charset UTF8 = StandardCharsets.UTF_8;
    private static final int FRAMES = 8, FRAME = 417, MP3_SIZE = FRAMES * FRAME + 128;
    private static final String ORDER_PREFIX = "\u0417\u0430\u043a\u0430\u0437"; // "Order"
    private static final String NOT_FOUND = // "Song not found: "
            "\u041f\u0435\u0441\u043d\u044f \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u0430: ";

    private record Item(String title, String artist, String price, int type, String id,
                        String file, boolean free, int back, String content) { }

    private static Item item(String title, int type, String id, boolean free, int back, String content) {
        return new Item(title, "Tester", free ? "0.00" : "0.99", type, id,
                title.toLowerCase(Locale.ROOT), free, back, content);
    }

    private static final List<Item> CATALOG = List.of(
            item("Track", 0, "101", false, 0, ""),
            item("Free", 1, "102", true, 0, ""),
            item("Paid", 1, "103", false, 0, ""),
            item("Content", 1, "104", false, 1, // "Song description." 7 times, 111 characters
                    "\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435 \u043f\u0435\u0441\u043d\u0438. ".repeat(7).trim()),
            item("List", 2, "105", false, 0, ""),
            item("Direct", 3, "106", false, 0, "")); // "Later" and "Info": see order()

    private final HttpServer http;
    private final List<String> feedback = new CopyOnWriteArrayList<>();
    private final List<String> playlistAdds = new CopyOnWriteArrayList<>();

    public OrderServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String base() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    public List<String> feedback() { return feedback; } // texts of /feedback, in order
    public List<String> playlistAdds() { return playlistAdds; } // ids of second /playlist calls

    public static void main(String[] a) {
        OrderServer s = new OrderServer(a.length > 0 ? Integer.parseInt(a[0]) : 8080);
        System.out.println(s.base());
    }

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (!"GET".equals(ex.getRequestMethod())) {
                text(ex, 405, "GET only");
            } else if (path.equals("/pay") || path.equals("/auth")) {
                Billing.handle(ex);
            } else if (path.equals("/order")) {
                text(ex, 200, order(q));
            } else if (path.equals("/track")) {
                text(ex, 200, track(q.get("ID")));
            } else if (path.equals("/playlist")) {
                if (!q.containsKey("code")) {
                    text(ex, 200, track(q.get("ID")));
                } else { // second call: the first answer appended to the URL
                    need(q, "url");
                    playlistAdds.add(need(q, "ID"));
                    text(ex, 200, "&code=000000");
                }
            } else if (path.equals("/feedback")) {
                feedback.add(need(q, "text"));
                text(ex, 200, "ok");
            } else if (path.equals("/info")) {
                text(ex, 200, "Stand-in order server.");
            } else {
                Item it = path.startsWith("/files/") && path.endsWith(".mp3")
                        ? find(path.substring(7, path.length() - 4), null) : null;
                if (it == null) text(ex, 404, "not found");
                else send(ex, 200, "audio/mpeg", mp3(it));
            }
        } catch (Exception e) {
            try {
                text(ex, 400, "bad request");
            } catch (Exception ignored) { // headers already sent or client gone
            }
        } finally {
            ex.close();
        }
    }

    private String order(Map<String, String> q) {
        String song = need(q, "song").trim().replaceAll("[\r\n]+", " ");
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int end = Integer.parseInt(q.getOrDefault("end", "0"));
        if (song.equalsIgnoreCase("Later")) return "resultCode=500";
        if (song.equalsIgnoreCase("Info")) return "resultCode=999999\npayload=" + base() + "info";
        Item it = null;
        for (Item i : CATALOG) if (i.title.equalsIgnoreCase(song)) it = i;
        if (it == null) return "resultCode=900001\nerrorMessage=" + NOT_FOUND + song;
        String mp3 = base() + "files/" + it.file + ".mp3";
        String url = switch (it.type) {
            case 0 -> base() + "track?ID=" + it.id + "&packid=1";
            case 1 -> mp3 + "?ID=" + it.id + "&packid=1";
            case 2 -> base() + "playlist?ID=" + it.id + "&packid=2";
            default -> mp3;
        };
        List<String> l = new ArrayList<>(List.of("resultCode=0", "actionType=" + it.type,
                "songTitle=" + it.title, "artistName=" + it.artist, "price=" + it.price,
                "prefix=" + ORDER_PREFIX, "fileName=" + it.file, "startTime=" + start,
                "endTime=" + end, "size=" + MP3_SIZE, "showDialog=" + it.id, "url=" + url));
        if (it.type == 1) {
            String f = it.free ? "0" : "1";
            l.addAll(List.of("fontIndex=" + f, "artistField=" + f,
                    "backCommand=" + it.back, "content=" + it.content));
        }
        return String.join("\n", l);
    }

    // Answer of /track and of the first /playlist call: URL query characters only.
    private String track(String id) {
        Item it = find(null, id);
        return it == null ? "&code=900001" : "&code=000000&url=" + base() + "files/" + it.file + ".mp3";
    }

    private static Item find(String file, String id) {
        for (Item i : CATALOG) if (i.file.equals(file) || i.id.equals(id)) return i;
        return null;
    }

    // Some MPEG-1 Layer III frames (128 kbps, 44100 Hz, stereo), zero-filled, then an ID3v1 tag.
    private static byte[] mp3(Item it) {
        byte[] b = new byte[MP3_SIZE];
        for (int o = 0; o < FRAMES * FRAME; o += FRAME) {
            b[o] = (byte) 0xFF;
            b[o + 1] = (byte) 0xFB;
            b[o + 2] = (byte) 0x90;
        }
        int t = FRAMES * FRAME;
        put(b, t, 3, "TAG");
        put(b, t + 3, 30, it.title);
        put(b, t + 33, 30, it.artist);
        put(b, t + 63, 30, "Stub");
        put(b, t + 93, 4, "2024");
        b[t + 127] = 12; // genre; comment (t+97..t+126) stays empty
        return b;
    }

    private static void put(byte[] b, int off, int len, String s) {
        byte[] v = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, b, off, Math.min(len, v.length));
    }

    private static String need(Map<String, String> q, String key) {
        if (q.get(key) == null) throw new IllegalArgumentException("missing " + key);
        return q.get(key);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq), v = eq < 0 ? "" : p.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF8), URLDecoder.decode(v, UTF8));
        }
        return m;
    }

    private static void text(HttpExchange ex, int code, String s) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", s.getBytes(UTF8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body); // serve() closes the exchange
    }
}
