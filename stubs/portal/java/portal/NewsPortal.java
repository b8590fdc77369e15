/*
 * Stand-in for the news portal's JSON web service, for runs and tests on this machine.
 * Serves the paths of the app's APIInterface from the seed data in /seed.json on the class path
 * (stubs/portal/seed.json), keeps posted comments, contact messages and reports in memory, and
 * serves /img/N.png as a generated solid-colour image.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class NewsPortal {

    private static final String[] NEWS_TEXTS = {"rutitr", "subtitle", "nvimg", "tags", "author", "stitle", "title2", "snews"};
    private static final String[] BODY_FIELDS = {"body", "related", "comments_view_status", "comments_form_status"};
    private static final Comparator<JsonObject> NEWEST = Comparator
            .comparing((JsonObject n) -> n.get("pdate").getAsString())
            .thenComparing(n -> n.get("record_id").getAsLong()).reversed();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject seed;
    private final List<Map<String, String>> reports = new ArrayList<>();
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private long lastCommentId;

    private NewsPortal(HttpServer server, JsonObject seed) {
        this.server = server;
        this.seed = seed;
        for (String lang : new String[]{"fa", "en"}) {
            JsonObject d = seed.getAsJsonObject(lang);
            for (JsonElement n : d.getAsJsonArray("news"))
                for (String f : NEWS_TEXTS)
                    if (!n.getAsJsonObject().has(f)) n.getAsJsonObject().addProperty(f, "");
            for (JsonElement c : d.getAsJsonArray("comments")) {
                fillComment(c.getAsJsonObject(), c.getAsJsonObject().get("cid").getAsLong());
                if (c.getAsJsonObject().has("childs"))
                    for (JsonElement r : c.getAsJsonObject().getAsJsonArray("childs"))
                        fillComment(r.getAsJsonObject(), c.getAsJsonObject().get("cid").getAsLong());
            }
        }
    }

    public static NewsPortal start(int port) throws IOException {
        JsonObject seed;
        try (InputStream in = NewsPortal.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new FileNotFoundException("/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        NewsPortal portal = new NewsPortal(server, seed);
        server.createContext("/", portal::handle);
        server.setExecutor(portal.pool);
        server.start();
        return portal;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public synchronized List<Map<String, String>> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    public synchronized List<Map<String, String>> contacts() {
        return Collections.unmodifiableList(new ArrayList<>(contacts));
    }

    /** Serves the given departments for a language from now on; returns those served before. */
    public synchronized JsonArray setDepartments(String lang, JsonArray departments) {
        JsonArray before = seed.getAsJsonObject(lang).getAsJsonArray("departments");
        seed.getAsJsonObject(lang).add("departments", departments);
        return before;
    }

    /** Publishes one more news item (a JSON object with the seed's fields) in the given language. */
    public synchronized void addNews(String lang, String json) {
        JsonObject n = JsonParser.parseString(json).getAsJsonObject();
        for (String f : NEWS_TEXTS)
            if (!n.has(f)) n.addProperty(f, "");
        seed.getAsJsonObject(lang).getAsJsonArray("news").add(n);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0])).baseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int r; (r = in.read(chunk)) > 0; ) buf.write(chunk, 0, r);
            int status = 200;
            byte[] out;
            String type = "application/json; charset=utf-8";
            synchronized (this) {
                Object reply;
                try {
                    reply = route(ex, buf.toByteArray());
                } catch (NumberFormatException e) {
                    reply = null;
                }
                if (reply == null) {
                    status = 404;
                    out = new byte[0];
                } else if (reply instanceof byte[]) {
                    type = "image/png";
                    out = (byte[]) reply;
                } else {
                    out = GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** The reply: a JsonElement, PNG bytes, or null for 404. */
    private Object route(HttpExchange ex, byte[] in) throws IOException {
        String method = ex.getRequestMethod();
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/"))
            if (!s.isEmpty()) p.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port();
        int n = p.size();
        boolean get = method.equals("GET");
        if (get && n == 1 && p.get(0).equals("update-android")) {
            JsonObject u = seed.getAsJsonObject("update").deepCopy();
            u.addProperty("url", absolute(host, u.get("url").getAsString()));
            return u;
        }
        if (get && n == 2 && p.get(0).equals("img") && p.get(1).matches("\\d+\\.png"))
            return png(Integer.parseInt(p.get(1).replace(".png", "")));
        if (n < 4 || !(p.get(0).equals("fa") || p.get(0).equals("en")) || !p.get(1).equals("webservice") || !p.get(2).equals("json"))
            return null;
        String lang = p.get(0);
        boolean fa = lang.equals("fa");
        JsonObject d = seed.getAsJsonObject(lang);
        String what = p.get(3);
        String a = n > 4 ? p.get(4) : "";
        if (get) {
            if (n == 4 && (what.equals("services") || what.equals("cats") || what.equals("sources")))
                return d.get(what);
            if (n == 4 && what.equals("contactus"))
                return d.get("departments");
            if (n == 7 && what.equals("news") && (a.equals("service") || a.equals("cat"))) {
                long id = Long.parseLong(p.get(5));
                int page = Integer.parseInt(p.get(6));
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject x : news(d))
                    if (x.get(a.equals("service") ? "service_id" : "cat_id").getAsLong() == id) all.add(x);
                all.sort(NEWEST);
                int from = (page - 1) * 10;
                return newsList(page < 1 || from >= all.size() ? Collections.<JsonObject>emptyList()
                        : all.subList(from, Math.min(from + 10, all.size())), host);
            }
            if (n == 6 && what.equals("news") && a.equals("info")) {
                JsonObject x = findNews(d, Long.parseLong(p.get(5)));
                return x == null ? null : newsOut(x, host);
            }
            if (n == 5 && what.equals("news")) {
                JsonObject x = findNews(d, Long.parseLong(a));
                return x == null ? null : body(d, x);
            }
            if (n == 5 && what.equals("comments")) {
                long cid = Long.parseLong(a);
                JsonArray list = new JsonArray();
                for (JsonElement c : d.getAsJsonArray("comments"))
                    if (c.getAsJsonObject().get("cid").getAsLong() == cid) list.add(c);
                return list;
            }
            if (n == 5 && what.equals("search")) {
                String q = a.toLowerCase(Locale.ROOT);
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject x : news(d))
                    for (String f : new String[]{"title", "body", "snews", "rutitr"})
                        if (x.get(f).getAsString().toLowerCase(Locale.ROOT).contains(q)) {
                            found.add(x);
                            break;
                        }
                found.sort(NEWEST);
                return newsList(found, host);
            }
            if (n == 5 && what.equals("most") && (a.equals("latest") || a.equals("visited"))) {
                List<JsonObject> all = news(d);
                all.sort(a.equals("latest") ? NEWEST
                        : Comparator.comparing((JsonObject x) -> x.get("hits").getAsLong()).reversed());
                return newsList(all.subList(0, Math.min(10, all.size())), host);
            }
            return null;
        }
        if (!method.equals("POST")) return null;
        if (n == 5 && what.equals("comments")) {
            long cid = Long.parseLong(a);
            if (findNews(d, cid) == null) return null;
            Map<String, String> f = form(in);
            if (blank(f.get("comment_message")))
                return answer(false, fa ? "متن نظر را بنویسید." : "Please write your comment.");
            long parentId = Long.parseLong(f.containsKey("comment_id") ? f.get("comment_id") : "0");
            JsonObject parent = null;
            if (parentId != 0) {
                for (JsonElement c : d.getAsJsonArray("comments"))
                    if (c.getAsJsonObject().get("comment_id").getAsLong() == parentId && c.getAsJsonObject().get("cid").getAsLong() == cid)
                        parent = c.getAsJsonObject();
                if (parent == null) return null;
            }
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", ++lastCommentId);
            c.addProperty("comment_name", f.containsKey("comment_name") ? f.get("comment_name") : "");
            c.addProperty("comment_mail", f.containsKey("comment_mail") ? f.get("comment_mail") : "");
            c.addProperty("comment_message", f.get("comment_message"));
            c.addProperty("comment_date", jalaliNow());
            fillComment(c, cid);
            if (parent == null) {
                d.getAsJsonArray("comments").add(c);
            } else {
                if (!parent.has("childs")) parent.add("childs", new JsonArray());
                parent.getAsJsonArray("childs").add(c);
            }
            return answer(true, fa ? "نظر شما ثبت شد." : "Your comment has been saved.");
        }
        if (n == 4 && what.equals("contactus")) {
            Map<String, String> f = form(in);
            if (blank(f.get("contact_message")))
                return answer(false, fa ? "متن پیام را بنویسید." : "Please write your message.");
            Map<String, String> m = new LinkedHashMap<>();
            for (String k : new String[]{"contact_name", "contact_mail", "contact_message", "department_id"})
                m.put(k, f.get(k));
            m.put("lang", lang);
            contacts.add(Collections.unmodifiableMap(m));
            return answer(true, fa ? "از پیام شما سپاسگزاریم." : "Thank you for your message.");
        }
        if (fa && n == 6 && what.equals("news") && a.equals("submit") && p.get(5).equals("anonymous")) {
            Map<String, String> m = multipart(ex.getRequestHeaders().getFirst("Content-Type"), in);
            if (blank(m.get("title")) || blank(m.get("body")))
                return answer(false, "عنوان و متن خبر را بنویسید.");
            m.put("Cookie", ex.getRequestHeaders().getFirst("Cookie"));
            reports.add(Collections.unmodifiableMap(m));
            return answer(true, "خبر شما دریافت شد. سپاس از همکاری شما.");
        }
        return null;
    }

    private void fillComment(JsonObject c, long cid) {
        c.addProperty("cid", cid);
        for (String f : new String[]{"comment_name", "comment_mail", "answer"})
            if (!c.has(f)) c.addProperty(f, "");
        for (String f : new String[]{"up_rate", "down_rate"})
            if (!c.has(f)) c.addProperty(f, 0);
        lastCommentId = Math.max(lastCommentId, c.get("comment_id").getAsLong());
    }

    private static List<JsonObject> news(JsonObject d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement x : d.getAsJsonArray("news")) list.add(x.getAsJsonObject());
        return list;
    }

    private static JsonObject findNews(JsonObject d, long id) {
        for (JsonObject x : news(d))
            if (x.get("record_id").getAsLong() == id) return x;
        return null;
    }

    private static JsonObject newsOut(JsonObject x, String host) {
        JsonObject c = x.deepCopy();
        for (String f : BODY_FIELDS) c.remove(f);
        c.addProperty("nvimg", absolute(host, c.get("nvimg").getAsString()));
        return c;
    }

    private static JsonArray newsList(List<JsonObject> list, String host) {
        JsonArray out = new JsonArray();
        for (JsonObject x : list) out.add(newsOut(x, host));
        return out;
    }

    private static JsonObject body(JsonObject d, JsonObject x) {
        JsonObject b = new JsonObject();
        b.add("record_id", x.get("record_id"));
        b.add("body", x.get("body"));
        b.add("snews", x.get("snews"));
        for (String f : new String[]{"comments_view_status", "comments_form_status"})
            b.addProperty(f, !x.has(f) || x.get(f).getAsBoolean());
        JsonArray related = new JsonArray();
        if (x.has("related"))
            for (JsonElement id : x.getAsJsonArray("related")) {
                JsonObject r = findNews(d, id.getAsLong());
                if (r == null) continue;
                JsonObject o = new JsonObject();
                o.add("record_id", r.get("record_id"));
                o.add("title", r.get("title"));
                related.add(o);
            }
        b.add("related_content", related);
        return b;
    }

    private static String absolute(String host, String url) {
        return url.startsWith("/") ? "http://" + host + url : url;
    }

    private static JsonObject answer(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> form(byte[] in) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(in, StandardCharsets.UTF_8).split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** Text parts by name; a part with a file name gives file_part, file_name and file_size. */
    private static Map<String, String> multipart(String contentType, byte[] in) {
        Map<String, String> m = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return m;
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        String raw = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || h < 0) continue;
            String headers = part.substring(0, h);
            String content = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            Matcher name = NAME.matcher(headers);
            if (!name.find()) continue;
            Matcher file = FILENAME.matcher(headers);
            if (!file.find()) {
                m.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (!file.group(1).isEmpty()) {
                m.put("file_part", name.group(1));
                m.put("file_name", file.group(1));
                m.put("file_size", String.valueOf(content.length()));
            }
        }
        return m;
    }

    private static byte[] png(int n) throws IOException {
        int w = 400, h = 250;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[w * h];
        Arrays.fill(px, Color.HSBtoRGB((n * 0.17f) % 1, 0.45f, 0.85f));
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The current local time as a Jalali yyyyMMddHHmmss string. */
    static String jalaliNow() {
        LocalDateTime t = LocalDateTime.now();
        int gy = t.getYear(), gm = t.getMonthValue(), gd = t.getDayOfMonth();
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", jy, jm, jd, t.getHour(), t.getMinute(), t.getSecond());
    }
}
