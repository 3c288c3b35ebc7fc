/*
 * Stand-in for the tracking platform the app talks to (the backend that also commands the
 * terminals in the vehicles): a plain in-memory HTTPS server on port 8081 (its self-signed key in
 * /backend.p12, which the app's JVM takes as its trust store) that answers /app/<name> for
 * every host name in the envelope {"errCode":..,"errMsg":..,"result":..}. Its account, groups,
 * targets and terminal reports come from /backend-data.json (report times are minutes before start).
 * Each endpoint is one entry of API; open(..) marks those called without a loginToken.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

public class BackendServer {
    interface Api { Object run(JsonObject p, User u) throws Exception; }

    static class E extends RuntimeException {
        final int code;
        E(int code, String msg) { super(msg); this.code = code; }
    }

    static class User {
        String phone, password, nickName, email;
        Map<String, String> profile = new LinkedHashMap<>();
        List<Group> groups = new ArrayList<>();
        List<Target> targets = new ArrayList<>();
    }
    static class Group { String id, name; List<String> targetIdList = new ArrayList<>(); }
    static class Target { String targetId, name, icon, memo, termId, sim, modeCode; }
    static class Track {
        String termId, trkId, spd;
        double lat, lon;
        long recvTime, termTime;
        int[] swList;
        int baaccy, instant, dBm = 20, satl, head;
        List<Map<String, Object>> pList = new ArrayList<>();
        transient boolean work;
    }
    static class Auth { String phone, code; boolean ok; }
    static class Data { Map<String, String> global; List<User> users; Map<String, double[][]> reports; List<Fences.Fence> fences; List<Map<String, Object>> messages; Map<String, List<Commands.Cmd>> commands; }

    static final Gson GSON = new Gson();
    static final Map<String, Api> API = new HashMap<>();
    static final Set<String> OPEN = new HashSet<>();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, List<Track>> tracks = new HashMap<>();
    /** Messages to and from accounts ({msgId, type, title, content, createTime, sender, receiver, readed}), oldest first. */
    static final List<Map<String, Object>> messages = new ArrayList<>();
    static final Map<String, String> tokens = new HashMap<>(), captchas = new HashMap<>();
    static final Map<String, Integer> fails = new HashMap<>();
    static final Map<String, Auth> auths = new HashMap<>();
    static final Random RND = new Random();
    static Map<String, String> global;
    static long t0;
    static boolean started;

    // 7-segment digits (bits a..g) and each segment's box {x, y, w, h} in a 3x5 cell: the captcha needs no fonts
    static final int[] SEG = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    static final int[][] BOX = {{0, 0, 3, 1}, {2, 0, 1, 3}, {2, 2, 1, 3}, {0, 4, 3, 1}, {0, 2, 1, 3}, {0, 0, 1, 3}, {0, 2, 3, 1}};

    static {
        open("getCaptcha", (p, u) -> {
            int w = p.get("width").getAsInt(), h = p.get("height").getAsInt(), s = Math.max(1, Math.min(w / 17, h / 7));
            String code = String.valueOf(1000 + RND.nextInt(9000)), id = id();
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.DARK_GRAY);
            for (int n = 0; n < 4; n++)
                for (int k = 0; k < 7; k++)
                    if ((SEG[code.charAt(n) - '0'] >> k & 1) == 1)
                        g.fillRect(s + 4 * s * n + BOX[k][0] * s, (h - 5 * s) / 2 + BOX[k][1] * s, BOX[k][2] * s, BOX[k][3] * s);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            captchas.put(id, code);
            // The answer also goes into a system property, which captcha() reads so a test can
            // type it, whereas a captcha shown to users gives out only the image.
            System.setProperty("backend.captcha", code);
            return m("captchaId", id, "imageData", Base64.getEncoder().encodeToString(out.toByteArray()));
        });
        open("login", (p, u) -> {
            String id = s(p, "id"), c = captchas.remove(s(p, "captchaId"));
            int f = fails.getOrDefault(id, 0);
            if (f >= 3 && (c == null || !c.equals(s(p, "captcha")))) throw new E(-25, "captcha required or wrong");
            u = users.get(id);
            if (u == null || !u.password.equals(s(p, "password"))) {
                fails.put(id, ++f);
                throw new E(f >= 3 ? -25 : -1, "wrong phone or password");
            }
            fails.remove(id);
            String t = id();
            tokens.put(t, id);
            return m("loginToken", t);
        });
        open("existUser", (p, u) -> m("exists", users.containsKey(s(p, "phoneNum"))));
        open("reqAuth", (p, u) -> {
            Auth a = new Auth();
            a.phone = s(p, "id");
            a.code = String.valueOf(100000 + RND.nextInt(900000));
            String t = id();
            auths.put(t, a);
            // No SMS is sent here: the code goes only to standard output and to a system property
            // that smsCode(..) reads, so a test can pass auth and then register or reset a
            // password.
            System.out.println("[backend] SMS to " + a.phone + ": code " + a.code);
            System.setProperty("backend.sms." + a.phone, a.code);
            return m("authToken", t);
        });
        open("auth", (p, u) -> {
            Auth a = auth(p, "authToken", false);
            if (!a.code.equals(s(p, "captcha"))) throw new E(-25, "wrong code");
            a.ok = true;
            return null;
        });
        open("register", (p, u) -> {
            String phone = auth(p, "authToken", true).phone;
            if (users.containsKey(phone)) throw new E(-28, "phone already registered");
            u = new User();
            u.phone = phone;
            u.password = password(p, "password");
            u.nickName = s(p, "nickName");
            u.email = s(p, "email");
            users.put(phone, u);
            return null;
        });
        open("updatePassword", (p, u) -> {
            u = users.get(auth(p, "authToken", true).phone);
            if (u == null) throw new E(-1, "no such user");
            u.password = password(p, "newPassword");
            return null;
        });
        API.put("qryTargetGroups", (p, u) -> m("groupList", u.groups));
        API.put("qryTargets", (p, u) -> m("targetInfoList",
                pick(u, strs(p, "targetIdList"))));
        API.put("qryLatestTracks", (p, u) -> {
            List<Track> l = new ArrayList<>();
            for (Target t : pick(u, Arrays.asList(s(p, "targetIds").split(";")))) {
                List<Track> k = trks(t.termId);
                if (!k.isEmpty()) l.add(k.get(k.size() - 1));
            }
            return m("serverTime", System.currentTimeMillis(), "trkList", l);
        });
        API.put("qryLatestAlarms", (p, u) -> {
            String term = byTerm(u, s(p, "termId")).termId;
            List<Object> l = new ArrayList<>();
            for (int bit : new int[]{3, 27}) {
                long at = 0;
                int was = 0;
                for (Track k : trks(term)) {
                    int on = k.swList[0] >> bit & 1;
                    if (on > was) at = k.recvTime;
                    was = on;
                }
                if (at > 0) l.add(m("almType", String.format("%04d", bit), "almTime", at));
            }
            return m("almInfoList", l);
        });
        API.put("qryProfile", (p, u) -> {
            String scope = s(p, "scope"), name = s(p, "propName");
            List<Object> l = new ArrayList<>();
            ("*".equals(scope) ? global : u.profile).forEach((k, v) -> {
                if (name == null || name.equals(k)) l.add(m("scope", scope, "propName", k, "propValue", v));
            });
            return m("itemList", l);
        });
        API.put("saveProfile", (p, u) -> {
            for (JsonElement e : p.getAsJsonArray("itemList"))
                u.profile.put(s(e.getAsJsonObject(), "propName"), s(e.getAsJsonObject(), "propValue"));
            return null;
        });
        API.put("updateDevToken", (p, u) -> {
            // The token is only recorded for devToken(..) to read; nothing here sends pushes to
            // it.
            System.setProperty("backend.devToken." + u.phone, s(p, "devToken"));
            return null;
        });
        Home.init();
        Groups.init();
        Commands.init();
        Tracks.init();
        Fences.init();
        Reports.init();
        Messages.init();
        Account.init();
    }

    /** Starts the server once per JVM; when the port is taken by a copy from another class loader, that one serves. */
    public static synchronized void start() {
        if (started) return;
        started = true;
        load();
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(8081), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls()));
            server.createContext("/app/", BackendServer::serve);
            server.start();
            System.out.println("[backend] listening on port 8081");
        } catch (BindException e) {
            System.out.println("[backend] port 8081 already served");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static SSLContext tls() {
        try {
            char[] password = "backend".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(BackendServer.class.getResourceAsStream("/backend.p12"), password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) { start(); }

    // Read by tests; System properties reach across Robolectric's class loaders
    /** The last SMS code sent to the phone. */
    public static String smsCode(String phone) { return System.getProperty("backend.sms." + phone); }

    /** The answer of the last captcha issued. */
    public static String captcha() { return System.getProperty("backend.captcha"); }

    /** The push device token last sent by the account. */
    public static String devToken(String phone) { return System.getProperty("backend.devToken." + phone); }

    static void load() {
        Data d = GSON.fromJson(new InputStreamReader(BackendServer.class.getResourceAsStream("/backend-data.json"),
                StandardCharsets.UTF_8), Data.class);
        t0 = System.currentTimeMillis();
        global = d.global;
        d.commands.forEach((term, l) -> l.forEach(c -> Commands.store(term, c)));
        for (User u : d.users) users.put(u.phone, u);
        for (Fences.Fence f : d.fences) Fences.regions.put(f.id, f);
        for (Map<String, Object> m : d.messages) m.put("createTime", t0 - (long) ((Double) m.get("createTime") * 60000));
        messages.addAll(d.messages);
        d.reports.forEach((term, rows) -> {
            Arrays.sort(rows, (a, b) -> Double.compare(b[0], a[0]));
            List<Track> l = new ArrayList<>();
            Track prev = null;
            long total = 0, day = 0;
            for (double[] r : rows) {
                Track t = new Track();
                t.termId = term;
                t.trkId = term + "_" + l.size();
                t.recvTime = t0 - (long) (r[0] * 60000);
                t.termTime = t.recvTime - 3000;
                t.lat = r[1];
                t.lon = r[2];
                t.spd = String.valueOf((int) r[3]);
                t.swList = new int[]{(int) r[4]};
                t.work = r[5] > 0;
                t.baaccy = r.length > 6 ? (int) r[6] : -1;
                t.satl = t.baaccy == -1 ? 9 : 0;
                t.instant = r.length > 7 ? (int) r[7] : 0;
                if (prev != null) {
                    long w = prev.work ? t.recvTime - prev.recvTime : 0;
                    total += w;
                    day = date(prev.recvTime).equals(date(t.recvTime)) ? day + w : 0;
                    t.head = t.lat == prev.lat && t.lon == prev.lon ? prev.head : (int) (Math.toDegrees(Math.atan2(
                            (t.lon - prev.lon) * Math.cos(Math.toRadians(t.lat)), t.lat - prev.lat)) + 360) % 360;
                }
                t.pList.add(m("k", "B000002", "v", String.valueOf(total / 360000 / 10.0)));  // hours worked in all
                t.pList.add(m("k", "B000003", "v", String.valueOf(day / 60000)));  // minutes worked that day
                l.add(prev = t);
            }
            tracks.put(term, l);
        });
    }

    static void serve(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring(5), msg = "ok";
        Api a = API.get(name);
        if (a == null) {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        int code = 0;
        Object r = null;
        try {
            JsonObject p = new JsonObject();
            String q = x.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.addProperty(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            Scanner in = new Scanner(x.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = in.hasNext() ? in.next().trim() : "";
            if (body.startsWith("{"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
            User u = users.get(tokens.get(s(p, "loginToken")));
            if (u == null && !OPEN.contains(name)) throw new E(-2, "loginToken unknown or expired");
            r = a.run(p, u);
        } catch (E e) {
            code = e.code;
            msg = e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            code = -4;
            msg = String.valueOf(e);
        }
        System.out.println("[backend] " + name + " -> " + code);
        byte[] out = GSON.toJson(m("errCode", code, "errMsg", msg, "result", r)).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        x.sendResponseHeaders(200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static void open(String name, Api a) {
        API.put(name, a);
        OPEN.add(name);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String s(JsonObject p, String k) {
        JsonElement e = p.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The list of strings under k (null when absent). */
    @SuppressWarnings("unchecked")
    static List<String> strs(JsonObject p, String k) { return GSON.fromJson(p.get(k), List.class); }

    static String id() { return UUID.randomUUID().toString().replace("-", ""); }

    static String date(long t) { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t)); }

    /** "yyyy-MM-dd[ HH:mm:ss]" as millis. */
    static long at(String s) throws Exception {
        return new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(s).getTime();
    }

    static String password(JsonObject p, String k) {
        String s = s(p, k);
        if (s == null || s.length() < 6) throw new E(-4, "password too short");
        return s;
    }

    /** The SMS session of the token; verified says whether auth must have accepted its code. */
    static Auth auth(JsonObject p, String k, boolean verified) {
        Auth a = auths.get(s(p, k));
        if (a == null || verified && !a.ok) throw new E(-1, "auth token unknown or not verified");
        return a;
    }

    /** The account's targets among ids (all when ids is null). */
    static List<Target> pick(User u, List<?> ids) {
        List<Target> l = new ArrayList<>();
        for (Target t : u.targets) if (ids == null || ids.contains(t.targetId)) l.add(t);
        if (ids != null) for (Target t : Tracks.shared(u)) if (ids.contains(t.targetId) && !l.contains(t)) l.add(t);
        return l;
    }

    static Target byTerm(User u, String termId) {
        for (Target t : u.targets) if (t.termId.equals(termId)) return t;
        throw new E(-1, "no such terminal");
    }

    static List<Track> trks(String termId) { return tracks.getOrDefault(termId, Collections.emptyList()); }
}
