// StubServer: a stand-in for every server the BenchTools app calls, for local runs and tests.
// It is NOT part of the app. One loopback port answers, routed by path:
//   /api/v1/<method>, /api/v2/<method>   backend (retrofit form POSTs and ProtocolsAPI posts)
//   POST multipart (any path)            S3 browser-form upload (key + file, 204); GET /<bucket>/<key> serves it
//   /logos/*, /avatars/*, /img/*, /twimg/*, /icons/* (*.png)   generated images
//   /source?tid=1&aid=, /articles/<aid>, /mendeley?uid=, /vendors/<id>   PubChase and vendor pages
//   /time, /subscribe, /publish, /history, /v2/history, /v2/presence   PubNub 3.5.6 REST (long-poll, presence)
//   /oauth/*, /1.1/*                      Twitter OAuth 1.0a sign-in stand-in (signs in whoever comes)
// State lives in memory; seeds are small and built in code.
// Run: java -cp ~/.m2/repository/com/google/code/gson/gson/2.3.1/gson-2.3.1.jar stubs/server/stub/StubServer.java PORT
package stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final Charset L1 = StandardCharsets.ISO_8859_1, U8 = StandardCharsets.UTF_8;
    static final int PAGE = 10, PROTO_PAGE = 20, CHEM_PAGE = 50;

    final HttpServer http;
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
    final SecureRandom rnd = new SecureRandom();
    final byte[] secret = new byte[20];

    static class Acct {
        int id; String email, pw, first = "", last = "", aff = "", img, tw, gp, fb, chatId; boolean chat;
        final Map<String, Long> lib = new LinkedHashMap<>();
        final Set<String> pdfs = new HashSet<>();
        final Map<String, JsonObject> lc = new LinkedHashMap<>(), gc = new LinkedHashMap<>(), pr = new LinkedHashMap<>(), cc = new LinkedHashMap<>();
        final Map<String, Map<Integer, String>> imgs = new LinkedHashMap<>();
        final Map<String, List<JsonObject>> tomb = new HashMap<>();
        String full() { return (first + " " + last).trim(); }
        String social() { return tw != null ? "twitter" : gp != null ? "google" : fb != null ? "facebook" : null; }
    }
    static class Proto { int id, owner; boolean pub; JsonObject json; }
    static class Ann { int id, pid, sid, author; String pub, text; long created, updated; Map<Integer, Integer> votes = new HashMap<>(); }
    static class Chem { int id, owner; String name, linfor; double mol; }
    static class Grant { int id, owner, parent; String bucket, name, type, aid, policy; boolean up, ok; }
    static class Rel { int from, to, status, blocker; }
    static class Art { String aid, title, journal, date, abs; int field, vol, sp, ep; boolean oa; String[] authors; }

    final Map<Integer, Acct> accts = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>(), pendingReset = new HashMap<>();
    final Map<Integer, Proto> protos = new TreeMap<>();
    final List<Ann> anns = new ArrayList<>();
    final Map<Integer, Chem> chems = new TreeMap<>();
    final List<JsonObject> pubChems = new ArrayList<>();
    final Map<Integer, Grant> grants = new HashMap<>();
    final Map<String, Grant> grantByName = new HashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    final List<Rel> rels = new ArrayList<>();
    final Map<String, Set<Integer>> emailInvites = new HashMap<>();
    final Map<String, int[]> settings = new HashMap<>();
    final Map<String, Integer> clicks = new HashMap<>();
    final List<Art> arts = new ArrayList<>();
    final List<JsonObject> vendors = new ArrayList<>(), essays = new ArrayList<>();
    final Map<Integer, String> fields = new LinkedHashMap<>();
    final Map<String, String[]> twReq = new HashMap<>();   // request token -> {secret, callback, verifier, userId}
    final Map<String, Long> twAccess = new HashMap<>();
    final Map<Long, String[]> twUsers = new LinkedHashMap<>(); // id -> {name, screen_name}
    int nextAcct = 1, nextProto = 1000, nextAnn = 1, nextChem = 1, nextFile = 1;

    // ---------------------------------------------------------------- life cycle

    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        rnd.nextBytes(secret);
        seed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        timer.scheduleAtFixedRate(this::sweepPresence, 5, 5, TimeUnit.SECONDS);
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
        synchronized (pnLock) { pnLock.notifyAll(); }
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]));
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static class Req {
        HttpExchange x; String method, path, base, ctype = ""; String[] seg; byte[] body;
        final Map<String, String> p = new HashMap<>(); int code = 200;
        String p(String k) { return p.get(k); }
        int i(String k, int d) { try { return Integer.parseInt(p.get(k).trim()); } catch (Exception e) { return d; } }
    }

    void handle(HttpExchange x) {
        try {
            Req r = new Req();
            r.x = x; r.method = x.getRequestMethod();
            r.path = x.getRequestURI().getRawPath();
            String host = x.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            String[] raw = r.path.split("/", -1);
            r.seg = new String[raw.length];
            for (int k = 0; k < raw.length; k++) r.seg[k] = pct(raw[k]);
            r.body = x.getRequestBody().readAllBytes();
            String ct = x.getRequestHeaders().getFirst("Content-Type");
            if (ct != null) r.ctype = ct;
            form(x.getRequestURI().getRawQuery(), null, r.p);
            if (r.ctype.startsWith("application/x-www-form-urlencoded")) {
                Matcher m = Pattern.compile("charset=([\\w-]+)").matcher(r.ctype);
                form(new String(r.body, L1), m.find() ? Charset.forName(m.group(1)) : null, r.p);
            }
            route(r);
        } catch (IOException | InterruptedException e) {
            x.close();
        } catch (Throwable e) {
            e.printStackTrace();
            try { send(x, 500, "text/plain", String.valueOf(e).getBytes(U8)); } catch (Exception ignored) { }
        }
    }

    void route(Req r) throws Exception {
        String p = r.path, s1 = r.seg.length > 1 ? r.seg[1] : "";
        if (p.startsWith("/api/v1/") || p.startsWith("/api/v2/")) {
            JsonElement out;
            synchronized (this) { out = api(r, r.seg[3]); }
            json(r, out);
        } else if (s1.equals("time") || s1.equals("subscribe") || s1.equals("publish") || s1.equals("history") || p.startsWith("/v2/presence/") || p.startsWith("/v2/history/")) {
            pubnub(r, s1);
        } else if (s1.equals("oauth") || s1.equals("1.1")) {
            synchronized (this) { twitter(r); }
        } else if (r.method.equals("POST") && r.ctype.startsWith("multipart/form-data")) {
            synchronized (this) { s3(r); }
        } else {
            synchronized (this) { pages(r, s1); }
        }
    }

    static void form(String q, Charset cs, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int e = kv.indexOf('=');
            into.put(dec(e < 0 ? kv : kv.substring(0, e), cs), e < 0 ? "" : dec(kv.substring(e + 1), cs));
        }
    }

    /** With no declared charset: UTF-8 if the bytes are valid UTF-8 (retrofit), else ISO-8859-1 (HttpClient's default). */
    static String dec(String s, Charset cs) {
        byte[] b = URLDecoder.decode(s, L1).getBytes(L1);
        if (cs != null) return new String(b, cs);
        try { return U8.newDecoder().decode(java.nio.ByteBuffer.wrap(b)).toString(); } catch (CharacterCodingException e) { return new String(b, L1); }
    }

    static String pct(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] in = s.getBytes(U8);
        for (int k = 0; k < in.length; k++) {
            if (in[k] == '%' && k + 2 < in.length) { b.write(Integer.parseInt(new String(in, k + 1, 2, L1), 16)); k += 2; }
            else b.write(in[k]);
        }
        return new String(b.toByteArray(), U8);
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        if (type != null) x.getResponseHeaders().set("Content-Type", type);
        if (code == 204 || code == 304) { x.sendResponseHeaders(code, -1); x.close(); return; }
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }

    static void json(Req r, JsonElement e) throws IOException { send(r.x, r.code, "application/json; charset=utf-8", G.toJson(e).getBytes(U8)); }
    static void text(Req r, int code, String type, String s) throws IOException { send(r.x, code, type, s.getBytes(U8)); }

    static JsonObject o(Object... kv) { JsonObject r = new JsonObject(); for (int k = 0; k < kv.length; k += 2) r.add((String) kv[k], j(kv[k + 1])); return r; }
    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Object[]) v = Arrays.asList((Object[]) v);
        if (v instanceof Iterable) { JsonArray a = new JsonArray(); for (Object e : (Iterable<?>) v) a.add(j(e)); return a; }
        return new JsonPrimitive(v.toString());
    }
    static String s(JsonObject o, String k) { JsonElement e = o == null ? null : o.get(k); return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static long l(String v, long d) { try { return Long.parseLong(v.trim()); } catch (Exception e) { return d; } }
    static JsonObject copy(JsonObject o) { return new JsonParser().parse(o.toString()).getAsJsonObject(); }
    static String nz(String s) { return s == null ? "" : s; }
    static long now() { return System.currentTimeMillis() / 1000; }

    /** Parses a form value holding JSON; ProtocolsAPI escapes every quote as \" before sending. */
    static JsonElement parse(String v) {
        if (v == null || v.trim().isEmpty()) return JsonNull.INSTANCE;
        String t = v.trim();
        if (t.matches("(?s)^[\\[{\\s]*\\\\\".*")) t = t.replace("\\\"", "\"");
        try { return new JsonParser().parse(t); } catch (JsonParseException e) { return JsonNull.INSTANCE; }
    }
    /** A form field that is present but not the JSON it should be. */
    static boolean bad(Req r, String k, boolean array) {
        String v = r.p(k);
        if (v == null || v.trim().isEmpty()) return false;
        JsonElement e = parse(v);
        return array ? !e.isJsonArray() : !e.isJsonObject() && !e.isJsonArray();
    }
    static List<JsonObject> objs(JsonElement e) {
        List<JsonObject> r = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) r.add(x.getAsJsonObject());
        return r;
    }
    static <T> List<T> page(List<T> all, int pid, int size) { int a = Math.max(0, pid) * size; return a >= all.size() ? new ArrayList<>() : all.subList(a, Math.min(all.size(), a + size)); }
    static int pages(int n, int size) { return (n + size - 1) / size; }

    String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); StringBuilder s = new StringBuilder(); for (byte x : b) s.append(String.format("%02x", x)); return s.toString(); }
    /**
     * The signing key is 20 random bytes drawn when this server starts, not an AWS secret key. A
     * policy signed with real AWS credentials therefore fails here, and every signature handed out
     * stops matching after a restart.
     */
    String sign(String policy) {
        try { Mac m = Mac.getInstance("HmacSHA1"); m.init(new SecretKeySpec(secret, "HmacSHA1")); return Base64.getEncoder().encodeToString(m.doFinal(policy.getBytes(U8))); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    // ---------------------------------------------------------------- backend API

    static JsonObject err(String why) {
        return o("request", "ERROR", "status", why, "chemicals", new JsonArray(), "articles", new JsonArray(), "people", new JsonArray(),
                "protocols", new JsonArray(), "annotations", new JsonArray(), "ids", new JsonArray(), "total_pages", 0, "total_protocols", 0);
    }

    JsonElement api(Req r, String m) {
        String uid = nz(r.p("uid"));
        Integer sid = sessions.get(uid);
        Acct me = sid == null ? null : accts.get(sid);
        switch (m) {
            case "mregister": return register(r, uid);
            case "mlogin": return login(r, uid);
            case "mresetpassword": return resetPassword(uid, me);
            case "mvalidate_twitter": {
                Acct a = find(x -> r.p("twitter") != null && r.p("twitter").equals(x.tw));
                Long owner = twAccess.get(nz(r.p("token")));
                if (owner != null && !owner.toString().equals(r.p("twitter"))) return err("Token does not belong to this Twitter user");
                return o("request", "OK", "email", a == null ? null : a.email);
            }
            case "mbtgetvendors": {
                JsonArray v = new JsonArray();
                for (JsonObject x : vendors) { JsonObject c = copy(x); c.addProperty("vendor_link", r.base + s(x, "vendor_link")); v.add(c); }
                return o("request", "OK", "vendors", v);
            }
            case "msettings": {
                int[] st = settings.computeIfAbsent(uid, k -> new int[2]);
                st[0] = r.i("dcs", st[0]); st[1] = r.i("pcs", st[1]);
                return o("request", "OK", "dcs", st[0], "pcs", st[1]);
            }
            case "maff": {
                int n = clicks.merge(nz(r.p("vendor")), 1, Integer::sum);
                return o("request", "OK", "vendor", r.p("vendor"), "clicks", n, "payload", r.i("payload", 0));
            }
            case "mtrends": case "msearch": case "mtoptenarticles": case "mlibrary": return articles(r, m, me);
            case "mtoptenfields": return topFields(r);
            case "messays": {
                List<JsonObject> pg = page(essays, r.i("pid", 0), PAGE);
                JsonArray a = new JsonArray();
                for (JsonObject e : pg) {
                    JsonObject c = copy(e); c.addProperty("profile_image", r.base + s(e, "profile_image"));
                    Art art = art(s(e, "article_id"));
                    c.addProperty("article_url", r.base + "/articles/" + art.aid);
                    c.addProperty("article_url_status", urlStatus(art, me));
                    a.add(c);
                }
                return o("request", "OK", "total_pages", pages(essays.size(), PAGE), "essays", a);
            }
            case "mbtgetprotocls": return getProtocols(r, me);
            case "mbtgetprotoclannotations": return getAnnotations(r, me);
            case "mbtgetchem": if ("1".equals(r.p("public"))) return publicChems(r); break;
            default:
        }
        if (me == null) { r.code = 403; return err("Not signed in"); }
        switch (m) {
            case "msaveuserinfo": return saveUserInfo(r, me);
            case "mbtjournal": return journal(r, me);
            case "mputimage": case "mputthumb": case "mputpdf": return grant(r, m, me);
            case "mverifyimage": case "mverifyvideo": case "mverifythumb": case "mverifypdf": {
                Grant g = grants.get(r.i("fid", -1));
                if (g == null || g.owner != me.id) return err("Unknown file");
                if (!g.up) return err("File not uploaded");
                g.ok = true;
                if (g.aid != null) me.pdfs.add(g.aid);
                return o("request", "OK", "file_id", g.id, "url", r.base + "/" + g.bucket + "/" + g.name);
            }
            case "mremoveimage": {
                int n = 0;
                for (String f : nz(r.p("fid")).split(",")) n += removeFile((int) l(f, -1), me);
                return o("request", "OK", "removed", n);
            }
            case "mbtsetprotocols": return setProtocols(r, me);
            case "mbtannotateprotocol": return annotate(r, me);
            case "mbtdelannotation": {
                Ann a = ann(r.i("aid", -1));
                if (a == null || a.author != me.id) return err("Not your annotation");
                anns.remove(a);
                return o("request", "OK");
            }
            case "mbtvoteannotation": {
                Ann a = ann(r.i("aid", -1));
                if (a == null) return err("Unknown annotation");
                int v = Integer.signum(r.i("vote", 0));
                if (v == 0) a.votes.remove(me.id); else a.votes.put(me.id, v);
                return o("request", "OK", "score_up", "" + score(a, 1), "score_down", "" + score(a, -1));
            }
            case "mbtgetchem": return privateChems(r, me);
            case "mbtsetchem": return setChems(r, me);
            case "mbtdelchem": {
                int n = 0;
                for (Iterator<Chem> it = chems.values().iterator(); it.hasNext(); ) {
                    Chem c = it.next();
                    if (c.owner == me.id && c.name.equalsIgnoreCase(nz(r.p("name"))) && nz(c.linfor).equals(nz(r.p("linfor")))) { it.remove(); n++; }
                }
                return o("request", n > 0 ? "OK" : "ERROR", "deleted", n);
            }
            case "mlibids": {
                List<JsonObject> ids = new ArrayList<>();
                for (String aid : me.lib.keySet()) ids.add(o("article_id", aid));
                return o("request", "OK", "total_articles", ids.size(), "library_article_ids", ids);
            }
            case "mlibadd":
                if (art(r.p("aid")) == null) return err("Unknown article");
                me.lib.putIfAbsent(r.p("aid"), System.currentTimeMillis());
                return o("request", "OK", "total_articles", me.lib.size());
            case "mlibremove":
                return me.lib.remove(nz(r.p("aid"))) == null ? err("Not in library") : o("request", "OK", "total_articles", me.lib.size());
            case "mgetchatinfo": return chatInfo(me);
            case "menablechat":
                if (me.chatId == null) me.chatId = "c" + me.id + hex(6);
                me.chat = true;
                Set<Integer> from = emailInvites.remove(nz(me.email).toLowerCase());
                if (from != null) for (int f : from) if (rel(f, me.id) == null && accts.containsKey(f)) addRel(f, me.id, 1);
                return o("request", "OK", "chat_id", me.chatId);
            case "mdisablechat":
                me.chat = false;
                return o("request", "OK", "chat_id", me.chatId);
            case "mfindpeople": return findPeople(r, me);
            case "msendinvite": {
                Acct t = byChat(r.p("chat_id"));
                return t == null ? err("No such chat user") : invite(me, t);
            }
            case "memailchatinvite": {
                int n = 0;
                for (String e : nz(r.p("emails")).split("[,;\\s]+")) {
                    if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) continue;
                    n++;
                    Acct t = byEmail(e);
                    if (t != null && t.chat && t != me) invite(me, t);
                    else if (t != me) emailInvites.computeIfAbsent(e.toLowerCase(), k -> new LinkedHashSet<>()).add(me.id);
                }
                return n > 0 ? o("request", "OK", "invited", n) : err("No valid e-mail address");
            }
            case "mrespondtochatinvite": case "mremovefromchat": case "mchatunblock": return chatState(r, m, me);
            default:
        }
        r.code = 404;
        return err("Unknown method " + m);
    }

    // ---------------------------------------------------------------- accounts

    interface AP { boolean t(Acct a); }
    Acct find(AP p) { for (Acct a : accts.values()) if (p.t(a)) return a; return null; }
    Acct byEmail(String e) { return e == null || e.isEmpty() ? null : find(a -> e.equalsIgnoreCase(a.email)); }
    Acct byChat(String c) { return c == null ? null : find(a -> a.chat && c.equals(a.chatId)); }

    Acct newAcct(String email, String first, String last) {
        Acct a = new Acct();
        a.id = nextAcct++; a.email = email; a.first = nz(first); a.last = nz(last);
        accts.put(a.id, a);
        return a;
    }

    JsonElement register(Req r, String uid) {
        String name = nz(r.p("ufn")).trim(), email = nz(r.p("zll")).trim(), pw = nz(r.p("zlp"));
        if (name.isEmpty()) return o("request", "ERROR", "status", "Please enter your full name.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return o("request", "ERROR", "status", "Please enter a valid e-mail address.");
        if (pw.length() < 4) return o("request", "ERROR", "status", "The password must have at least 4 characters.");
        Acct a = byEmail(email);
        if (a != null && a.pw != null) return o("request", "ERROR", "status", "This e-mail address is already registered.");
        int sp = name.indexOf(' ');
        if (a == null) a = newAcct(email, sp < 0 ? name : name.substring(0, sp), sp < 0 ? "" : name.substring(sp + 1).trim());
        a.pw = pw;
        sessions.put(uid, a.id);
        return o("request", "OK", "status", "Account created.", "user_id", a.id);
    }

    JsonElement login(Req r, String uid) {
        String email = nz(r.p("zll")).trim(), kind = null, sid = null;
        for (String k : new String[]{"twitter", "googleplus", "facebook"}) if (r.p(k) != null && !r.p(k).isEmpty()) { kind = k; sid = r.p(k); }
        Acct a;
        if (kind != null) {
            final String id = sid, kd = kind;
            a = find(x -> id.equals(kd.equals("twitter") ? x.tw : kd.equals("googleplus") ? x.gp : x.fb));
            Long owner = twAccess.get(nz(r.p("token")));
            if (kd.equals("twitter") && owner != null && !owner.toString().equals(id)) return o("request", "ERROR", "status", "Invalid Twitter token");
            if (a == null) a = byEmail(email);
            if (a == null) a = newAcct(email.isEmpty() ? null : email, r.p("first_name"), r.p("last_name"));
            if (kd.equals("twitter")) a.tw = id; else if (kd.equals("googleplus")) a.gp = id; else a.fb = id;
            if (a.email == null && !email.isEmpty()) a.email = email;
            if (r.p("first_name") != null && !r.p("first_name").isEmpty()) a.first = r.p("first_name");
            if (r.p("last_name") != null && !r.p("last_name").isEmpty()) a.last = r.p("last_name");
            if (r.p("img_url") != null && !r.p("img_url").isEmpty()) a.img = r.p("img_url");
        } else {
            a = byEmail(email);
            if (a == null) return o("request", "ERROR", "status", "Unknown account");
            if (a.pw == null) { pendingReset.put(uid, a.id); return o("request", "SOCIAL", "status", a.social()); }
            if (!a.pw.equals(r.p("zlp"))) return o("request", "ERROR", "status", "Wrong password");
        }
        sessions.put(uid, a.id);
        pendingReset.remove(uid);
        return o("request", "OK", "status", nz(a.social()), "user_id", a.id, "email", a.email, "first_name", a.first, "last_name", a.last,
                "full_name", a.full(), "affiliation", a.aff, "profile_image", a.img != null ? a.img : r.base + "/avatars/" + a.id + ".png");
    }

    JsonElement resetPassword(String uid, Acct me) {
        Integer pend = pendingReset.remove(uid);
        Acct a = pend != null ? accts.get(pend) : me;
        if (a == null || a.email == null) return o("request", "ERROR", "status", "No account to reset");
        a.pw = hex(4);
        System.out.println("[mail to " + a.email + "] Your BenchTools password was reset to: " + a.pw);
        return o("request", "OK");
    }

    JsonElement saveUserInfo(Req r, Acct a) {
        int fn = 0, ln = 0, af = 0, em = 0, pw = 0;
        String v;
        if ((v = r.p("first_name")) != null && !v.trim().isEmpty()) { a.first = v.trim(); fn = 1; }
        if ((v = r.p("last_name")) != null && !v.trim().isEmpty()) { a.last = v.trim(); ln = 1; }
        if ((v = r.p("affiliation")) != null && !v.trim().isEmpty()) { a.aff = v.trim(); af = 1; }
        if ((v = r.p("email")) != null && !v.trim().isEmpty()) {
            Acct o = byEmail(v.trim());
            if (!v.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || (o != null && o != a)) em = 2; else { a.email = v.trim(); em = 1; }
        }
        if ((v = r.p("password")) != null && !v.isEmpty()) { if (v.length() < 4) pw = 2; else { a.pw = v; pw = 1; } }
        boolean bad = em == 2 || pw == 2;
        return o("request", bad ? "ERROR" : "OK", "first_name", fn, "last_name", ln, "affiliation", af, "email", em, "password", pw);
    }

    // ---------------------------------------------------------------- journal

    static String key(JsonObject o, boolean sample) {
        String k = nz(s(o, "project_name")) + "\n" + nz(s(o, "experiment_name"));
        if (!sample) return k;
        String smp = s(o, "sample_name");
        JsonElement names = o.get("sample_names");
        if (smp == null && names != null && names.isJsonArray() && names.getAsJsonArray().size() > 0) smp = names.getAsJsonArray().get(0).getAsString();
        return k + "\n" + nz(smp);
    }

    JsonElement journal(Req r, Acct a) {
        if (r.p("giveAll") != null) return journalDelta(a);
        if (bad(r, "mod", false) || bad(r, "del", false)) { r.code = 400; return err("Malformed mod or del"); }
        JsonElement del = parse(r.p("del"));
        if (del.isJsonObject()) {
            for (String kind : new String[]{"lc", "gc", "pr", "cc"}) {
                for (JsonObject d : objs(del.getAsJsonObject().get(kind))) {
                    Map<String, JsonObject> store = kind.equals("lc") ? a.lc : kind.equals("gc") ? a.gc : kind.equals("cc") ? a.cc : a.pr;
                    boolean bySample = !kind.equals("gc") && d.has("sample_name");
                    String k = key(d, bySample);
                    store.keySet().removeIf(x -> bySample ? x.equals(k) : (x + "\n").startsWith(k + "\n"));
                    a.tomb.computeIfAbsent(kind, x -> new ArrayList<>()).add(o("experiment_name", s(d, "experiment_name"), "project_name", s(d, "project_name"), "timestamp", l(s(d, "timestamp"), now())));
                }
            }
        }
        JsonElement mod = parse(r.p("mod"));
        if (mod.isJsonObject()) {
            JsonObject m = mod.getAsJsonObject();
            for (JsonObject x : objs(m.get("lc"))) if (s(x, "project_name") != null) a.lc.put(key(x, true), x);
            for (JsonObject x : objs(m.get("cc"))) if (s(x, "project_name") != null) a.cc.put(key(x, true), x);
            for (JsonObject x : objs(m.get("gc"))) if (s(x, "project_name") != null) a.gc.put(key(x, false), x);
            for (JsonObject x : objs(m.get("pr"))) if (s(x, "project_name") != null && s(x, "experiment_name") != null) a.pr.put(key(x, true), x);
            for (JsonObject x : objs(m.get("images"))) {
                Map<Integer, String> set = a.imgs.computeIfAbsent(key(x, false), k -> new LinkedHashMap<>());
                for (JsonObject f : objs(x.get("images"))) set.put((int) l(s(f, "file_id"), 0), s(f, "file_name"));
            }
        }
        return o("request", "OK");
    }

    JsonElement journalDelta(Acct a) {
        Map<String, JsonObject> lc = new LinkedHashMap<>(), pr = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> e : a.lc.entrySet()) {
            String[] k = e.getKey().split("\n", -1);
            JsonObject v = e.getValue(), g = lc.computeIfAbsent(k[0] + "\n" + k[1], x -> o("project_name", k[0], "experiment_name", k[1], "sample_names", new JsonArray(), "counters", new JsonArray(), "timestamp", 0));
            g.getAsJsonArray("sample_names").add(j(k[2]));
            JsonElement c = v.get("counters");
            g.getAsJsonArray("counters").add(c == null ? new JsonArray() : c);
            String note = s(v, "note") != null ? s(v, "note") : s(v, "notes");
            if (note != null) g.addProperty("notes", note);
            g.addProperty("timestamp", Math.max(g.get("timestamp").getAsLong(), l(s(v, "timestamp"), 0)));
        }
        for (Map.Entry<String, JsonObject> e : a.pr.entrySet()) {
            String[] k = e.getKey().split("\n", -1);
            JsonObject v = copy(e.getValue()), g = pr.computeIfAbsent(k[0] + "\n" + k[1], x -> o("project_name", k[0], "experiment_name", k[1], "timestamp", "0", "sample_names", new JsonArray(), "protocols", new JsonArray()));
            g.getAsJsonArray("sample_names").add(j(k[2]));
            g.addProperty("timestamp", "" + Math.max(l(s(g, "timestamp"), 0), l(s(v, "timestamp"), 0)));
            for (String drop : new String[]{"sample_names", "project_name", "experiment_name", "timestamp"}) v.remove(drop);
            g.getAsJsonArray("protocols").add(v);
        }
        List<JsonObject> images = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, String>> e : a.imgs.entrySet()) {
            String[] k = e.getKey().split("\n", -1);
            List<JsonObject> fs = new ArrayList<>();
            for (Map.Entry<Integer, String> f : e.getValue().entrySet()) fs.add(o("file_id", f.getKey(), "file_name", f.getValue()));
            if (!fs.isEmpty()) images.add(o("timestamp", now(), "project_name", k[0], "experiment_name", k[1], "images", fs));
        }
        List<JsonObject> cc = new ArrayList<>();
        for (JsonObject v : a.cc.values()) { JsonObject c = copy(v); if (s(v, "note") != null) c.addProperty("notes", s(v, "note")); cc.add(c); }
        JsonObject del = new JsonObject();
        for (String kind : new String[]{"lc", "gc", "pr", "cc"}) del.add(kind, j(a.tomb.getOrDefault(kind, new ArrayList<>())));
        return o("request", "OK", "mod", o("lc", lc.values(), "gc", a.gc.values(), "pr", pr.values(), "cc", cc, "images", images), "del", del);
    }

    // ---------------------------------------------------------------- uploads and files

    JsonElement grant(Req r, String m, Acct me) {
        String ofn = nz(r.p("ofn")).replaceAll("[^\\w.-]", "_");
        if (ofn.isEmpty()) return err("No file name");
        Grant g = new Grant();
        g.id = nextFile++; g.owner = me.id; g.name = g.id + "_" + ofn;
        boolean video = ofn.matches("(?i).*\\.(mp4|3gp|mov)");
        if (m.equals("mputthumb")) { g.bucket = "zappy-thumbs"; g.type = "image/jpeg"; g.parent = r.i("fid", 0); }
        else if (m.equals("mputpdf")) { g.bucket = "pdf-bucket"; g.type = "application/pdf"; g.aid = r.p("aid"); }
        else { g.bucket = video ? "zappy-videos" : "zappy-images"; g.type = video ? "video/mp4" : "image/jpeg"; }
        String exp = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").format(new Date(System.currentTimeMillis() + 3600_000));
        g.policy = Base64.getEncoder().encodeToString(G.toJson(o("expiration", exp, "conditions", new Object[]{o("bucket", g.bucket), new Object[]{"eq", "$key", g.name}})).getBytes(U8));
        grants.put(g.id, g);
        grantByName.put(g.name, g);
        return o("request", "OK", "file_id", g.id, "file_name", g.name, "s3_bucket", g.bucket, "s3_root", r.base + "/" + g.bucket + "/",
                "s3_key", "STUB" + me.id, "policy_str", g.policy, "policy_sig", sign(g.policy), "ContentType", g.type);
    }

    int removeFile(int fid, Acct me) {
        Grant g = grants.get(fid);
        if (g == null || g.owner != me.id) return 0;
        grants.remove(fid);
        grantByName.remove(g.name);
        files.remove(g.bucket + "/" + g.name);
        for (Map<Integer, String> set : me.imgs.values()) set.remove(fid);
        int n = 1;
        for (Grant t : new ArrayList<>(grants.values())) if (t.parent == fid) n += removeFile(t.id, me);
        return n;
    }

    void s3(Req r) throws IOException {
        String b = r.ctype.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> f = new HashMap<>();
        byte[] data = null;
        String dataType = null;
        // Parts are taken in any order, so a field sent after the file part still counts. S3
        // requires the file to be the last field of the form and ignores any that follow it.
        for (String part : new String(r.body, L1).split(Pattern.quote("--" + b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            if (head.contains("filename=")) {
                data = val.getBytes(L1);
                Matcher ct = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(head);
                if (ct.find()) dataType = ct.group(1);
            } else f.put(nm.group(1), new String(val.getBytes(L1), U8));
        }
        String key = f.get("key");
        if (key == null || data == null) { text(r, 400, "application/xml", "<Error><Code>InvalidArgument</Code><Message>key and file are required</Message></Error>"); return; }
        Grant g = grantByName.get(key);
        String pol = f.get("Policy");
        // Only the HMAC-SHA1 of the Policy field under this server's start-up key is checked, and
        // only when a Policy is sent; a key handed out by grant must also carry its own exact
        // policy. S3 also requires the access key id, rejects a policy past its expiration and
        // enforces every condition the policy lists, and none of that happens here. An upload with
        // no Policy at all is stored as is, which S3 allows only for a bucket open to anonymous
        // writes.
        if (pol != null && (!sign(pol).equals(f.get("Signature")) || (g != null && !pol.equals(g.policy)))) {
            text(r, 403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>");
            return;
        }
        String bucket = g != null ? g.bucket : f.containsKey("bucket") ? f.get("bucket") : r.seg.length > 1 && !r.seg[1].isEmpty() ? r.seg[1] : null;
        String type = g != null ? g.type : f.containsKey("Content-Type") ? f.get("Content-Type") : dataType;
        files.put(bucket == null ? key : bucket + "/" + key, new Object[]{data, type});
        if (g != null) g.up = true;
        send(r.x, 204, null, new byte[0]);
    }

    void pages(Req r, String s1) throws IOException {
        String rest = r.path.length() > 1 ? pct(r.path.substring(1)) : "";
        Object[] file = files.get(rest);
        if (file != null) { send(r.x, 200, file[1] == null ? "application/octet-stream" : (String) file[1], (byte[]) file[0]); return; }
        if (s1.equals("source")) {
            Art a = art(r.p("aid"));
            Grant up = null;
            for (Grant g : grants.values()) if (g.ok && g.aid != null && g.aid.equals(r.p("aid"))) up = g;
            if (up != null && files.containsKey(up.bucket + "/" + up.name)) { send(r.x, 200, "application/pdf", (byte[]) files.get(up.bucket + "/" + up.name)[0]); return; }
            if (a == null || !a.oa) { text(r, 404, "text/plain", "No PDF for this article"); return; }
            r.x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + a.aid + ".pdf\"");
            send(r.x, 200, "application/pdf", pdf(a.title, String.join(", ", a.authors) + " - " + a.journal + " " + a.date));
        } else if (s1.equals("articles") && r.seg.length > 2 && art(r.seg[2]) != null) {
            Art a = art(r.seg[2]);
            text(r, 200, "text/html; charset=utf-8", "<html><body><h2>" + esc(a.title) + "</h2><p><i>" + esc(String.join(", ", a.authors)) + "</i><br>" + esc(a.journal) + " "
                    + a.vol + ":" + a.sp + "-" + a.ep + " (" + a.date + ")</p><p>" + esc(a.abs) + "</p>"
                    + (a.oa ? "<p><a href=\"/source?tid=1&aid=" + a.aid + "\">Download PDF</a></p>" : "") + "</body></html>");
        } else if (s1.equals("mendeley")) {
            Integer id = sessions.get(nz(r.p("uid")));
            Acct a = id == null ? null : accts.get(id);
            StringBuilder b = new StringBuilder("<html><body><h2>Mendeley export</h2>");
            if (a == null) b.append("<p>Please sign in to BenchTools first.</p>");
            else {
                b.append("<p>").append(esc(a.full())).append(": ").append(a.lib.size()).append(" articles in your library.</p><pre>");
                for (String aid : a.lib.keySet()) { Art x = art(aid); b.append("@article{").append(aid).append(",\n  title={").append(esc(x.title)).append("},\n  journal={").append(esc(x.journal)).append("},\n  year={").append(x.date, 0, 4).append("}\n}\n"); }
                b.append("</pre>");
            }
            text(r, 200, "text/html; charset=utf-8", b.append("</body></html>").toString());
        } else if (s1.equals("vendors") && r.seg.length > 2) {
            StringBuilder b = new StringBuilder("<html><body>");
            for (JsonObject v : vendors) if (s(v, "vendor_id").equals(r.seg[2])) b.append("<h2>").append(esc(s(v, "vendor_name"))).append("</h2><ul>");
            for (JsonObject c : pubChems) if (s(c, "vendor_id").equals(r.seg[2])) b.append("<li id=\"").append(s(c, "sku")).append("\">").append(esc(s(c, "chem_name"))).append(" ").append(nz(s(c, "sku"))).append("</li>");
            text(r, 200, "text/html; charset=utf-8", b.append("</ul></body></html>").toString());
        } else if (r.method.equals("GET") && r.path.endsWith(".png")) {
            send(r.x, 200, "image/png", png(r.path));
        } else text(r, 404, "text/plain", "Not found: " + r.path);
    }

    static String esc(String s) { return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static byte[] png(String seed) throws IOException {
        int c = seed.hashCode() | 0x404040;
        BufferedImage im = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) for (int y = 0; y < 32; y++) im.setRGB(x, y, ((x / 8 + y / 8) % 2 == 0 ? c : ~c | 0x808080) & 0xFFFFFF);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(im, "png", b);
        return b.toByteArray();
    }

    static byte[] pdf(String... lines) {
        StringBuilder t = new StringBuilder("BT /F1 14 Tf 72 740 Td 18 TL");
        for (String l : lines) t.append(" (").append(l.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") '");
        t.append(" ET");
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + t.length() + ">>\nstream\n" + t + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[obj.length];
        for (int k = 0; k < obj.length; k++) { off[k] = b.length(); b.append(k + 1).append(" 0 obj\n").append(obj[k]).append("\nendobj\n"); }
        int xref = b.length();
        b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
        for (int x : off) b.append(String.format("%010d 00000 n \n", x));
        b.append("trailer\n<</Size ").append(obj.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(L1);
    }

    // ---------------------------------------------------------------- protocols and annotations

    JsonObject protoJson(Proto p) {
        JsonObject c = copy(p.json);
        c.addProperty("protocol_id", "" + p.id);
        c.addProperty("annotations_count", "" + anns.stream().filter(a -> a.pid == p.id).count());
        return c;
    }

    JsonElement getProtocols(Req r, Acct me) {
        boolean pub = "1".equals(r.p("public"));
        int pid = r.i("pid", 0);
        if (!pub && me == null) { JsonObject e = err("Not signed in"); e.addProperty("total_pages", "0"); e.addProperty("total_protocols", "0"); e.addProperty("page_served", "" + pid); return e; }
        List<Proto> all = new ArrayList<>();
        for (Proto p : protos.values()) if (pub ? p.pub : !p.pub && p.owner == me.id) all.add(p);
        List<JsonObject> pg = new ArrayList<>();
        for (Proto p : page(all, pid, PROTO_PAGE)) pg.add(protoJson(p));
        return o("request", "OK", "protocols", pg, "total_pages", "" + pages(all.size(), PROTO_PAGE), "total_protocols", "" + pg.size(), "page_served", "" + pid);
    }

    JsonElement setProtocols(Req r, Acct me) {
        boolean pub = "1".equals(r.p("public"));
        if (bad(r, "mod", true) || bad(r, "del", true)) { r.code = 400; return err("Malformed mod or del"); }
        List<JsonObject> ids = new ArrayList<>();
        for (JsonObject x : objs(parse(r.p("mod")))) {
            String old = s(x, "protocol_id");
            Proto p = protos.get((int) l(old, -1));
            if (p == null || p.owner != me.id) {
                p = new Proto();
                p.id = nextProto++; p.owner = me.id; p.pub = pub;
                protos.put(p.id, p);
                if (old != null) ids.add(o("old", old, "new", "" + p.id));
            }
            x.remove("type");
            x.addProperty("protocol_id", "" + p.id);
            if (s(x, "last_modified") == null) x.addProperty("last_modified", "" + now());
            if (s(x, "vendor_id") == null) x.addProperty("vendor_id", "1");
            p.json = x;
        }
        int n = 0;
        for (JsonObject x : objs(parse(r.p("del")))) {
            Proto p = protos.get((int) l(s(x, "protocol_id"), -1));
            if (p != null && p.owner == me.id) { protos.remove(p.id); anns.removeIf(a -> a.pid == p.id); n++; }
        }
        return o("request", "OK", "ids", ids, "deleted", n);
    }

    Ann ann(int id) { for (Ann a : anns) if (a.id == id) return a; return null; }
    static int score(Ann a, int sign) { int n = 0; for (int v : a.votes.values()) if (v == sign) n++; return n; }

    JsonObject annJson(Ann a, Acct viewer) {
        Acct au = accts.get(a.author);
        return o("step_id", a.sid, "annotation_id", a.id, "chat_id", au == null ? "" : nz(au.chatId), "full_name", au == null ? "" : au.full(),
                "profile_image", au == null ? "" : au.img != null ? au.img : "/img/avatars/" + au.id + ".png", "affiliation", au == null ? "" : au.aff,
                "annotation", a.text, "created_date", a.created, "last_updated", a.updated, "score_up", score(a, 1), "score_down", score(a, -1),
                "can_edit", viewer != null && viewer.id == a.author ? 1 : 0);
    }

    List<JsonObject> annsOf(int pid, String pub, Integer sid, Acct viewer) {
        List<JsonObject> r = new ArrayList<>();
        for (Ann a : anns) if (a.pid == pid && (pub == null || pub.equals(a.pub)) && (sid == null || sid == a.sid)) r.add(annJson(a, viewer));
        return r;
    }

    JsonElement getAnnotations(Req r, Acct me) {
        int pid = r.i("pid", -1);
        String pub = r.p("public") == null || r.p("public").equals("null") ? null : r.p("public");
        Integer sid = r.p("sid") == null ? null : r.i("sid", 0);
        List<JsonObject> mixtures = new ArrayList<>();
        Proto p = protos.get(pid);
        if (p != null) for (JsonObject st : objs(p.json.get("steps"))) {
            String mix = s(st, "mixture_id");
            if (mix != null && !mix.isEmpty() && protos.containsKey((int) l(mix, -1)))
                mixtures.add(o("mixture_id", (int) l(mix, -1), "annotations", annsOf((int) l(mix, -1), null, null, me)));
        }
        return o("request", "OK", "annotations", annsOf(pid, pub, sid, me), "mixtures", mixtures);
    }

    JsonElement annotate(Req r, Acct me) {
        String note = nz(r.p("note")).trim();
        if (note.isEmpty()) return err("Empty note");
        if (r.p("aid") != null) {
            Ann a = ann(r.i("aid", -1));
            if (a == null || a.author != me.id) return err("Not your annotation");
            a.text = note; a.updated = now();
            return o("request", "OK");
        }
        int pid = r.i("pid", -1);
        if (!protos.containsKey(pid)) return err("Unknown protocol");
        Ann a = new Ann();
        a.id = nextAnn++; a.pid = pid; a.sid = r.i("sid", 0); a.author = me.id; a.text = note; a.created = a.updated = now();
        a.pub = r.p("public") == null || r.p("public").equals("null") ? (protos.get(pid).pub ? "1" : "0") : r.p("public");
        anns.add(a);
        return o("request", "OK", "aid", a.id);
    }

    // ---------------------------------------------------------------- chemicals

    JsonElement publicChems(Req r) {
        long last = l(r.p("last"), 0);
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject c : pubChems) if (c.get("added").getAsLong() >= last) { JsonObject x = copy(c); if (nz(s(x, "url")).startsWith("/")) x.addProperty("url", r.base + s(x, "url")); all.add(x); }
        List<JsonObject> pg = page(all, r.i("pid", 0), CHEM_PAGE);
        return o("request", "OK", "chemicals", pg, "total_pages", pages(all.size(), CHEM_PAGE), "total_chemicals", all.size());
    }

    JsonElement privateChems(Req r, Acct me) {
        List<JsonObject> all = new ArrayList<>();
        for (Chem c : chems.values()) if (c.owner == me.id) all.add(o("id", c.id, "chem_name", c.name, "linear_formula", c.linfor, "mol_weight", c.mol, "vendor_id", 0));
        return o("request", "OK", "chemicals", page(all, r.i("pid", 0), CHEM_PAGE), "total_pages", pages(all.size(), CHEM_PAGE), "total_chemicals", all.size());
    }

    JsonElement setChems(Req r, Acct me) {
        if (bad(r, "mod", true) || bad(r, "del", true)) { r.code = 400; return err("Malformed mod or del"); }
        List<Integer> ids = new ArrayList<>();
        for (JsonObject x : objs(parse(r.p("mod")))) {
            int id = (int) l(s(x, "id"), 0);
            Chem c = chems.get(id);
            if (c != null && c.owner != me.id) continue;
            if (c == null) {
                c = new Chem();
                c.id = id > 0 && !chems.containsKey(id) ? id : nextChem++;
                nextChem = Math.max(nextChem, c.id + 1);
                c.owner = me.id;
                chems.put(c.id, c);
                if (id == 0) ids.add(c.id);
            }
            c.name = nz(s(x, "name")); c.linfor = s(x, "linfor"); c.mol = x.has("mol") ? x.get("mol").getAsDouble() : 0;
        }
        int n = 0;
        for (JsonObject x : objs(parse(r.p("del")))) {
            Chem c = chems.get((int) l(s(x, "id"), -1));
            if (c != null && c.owner == me.id) { chems.remove(c.id); n++; }
        }
        return o("request", "OK", "ids", ids, "deleted", n);
    }

    // ---------------------------------------------------------------- articles

    Art art(String aid) { for (Art a : arts) if (a.aid.equals(aid)) return a; return null; }
    int popularity(Art a) { int n = 0; for (Acct x : accts.values()) if (x.lib.containsKey(a.aid)) n++; return n; }
    static int urlStatus(Art a, Acct me) { return me != null && me.pdfs.contains(a.aid) ? 1 : a.oa ? 2 : 3; }

    JsonObject artJson(Art a, Acct me, String base) {
        List<JsonObject> au = new ArrayList<>();
        for (int k = 0; k < a.authors.length; k++) {
            String[] n = a.authors[k].split(" ", 2);
            StringBuilder ini = new StringBuilder();
            for (String w : n[0].split("[ .-]+")) if (!w.isEmpty()) ini.append(w.charAt(0));
            au.add(o("first_name", n[0], "last_name", n.length > 1 ? n[1] : "", "initials", ini.toString(), "rank", k + 1));
        }
        return o("_id", arts.indexOf(a) + 1, "article_id", a.aid, "article_date", a.date, "abstract", a.abs, "has_related", 0, "journal_title", a.journal,
                "url_status", urlStatus(a, me), "journal_pages", a.sp + "-" + a.ep, "title", a.title, "url", base + "/articles/" + a.aid,
                "startPage", a.sp, "endPage", a.ep, "volume", a.vol, "authors", au, "field", fields.get(a.field));
    }

    static int relevance(Art a, String key) {
        int n = 0;
        String hay = (a.title + " " + a.abs + " " + a.journal + " " + String.join(" ", a.authors)).toLowerCase();
        for (String w : key.toLowerCase().split("\\W+")) if (!w.isEmpty() && hay.contains(w)) n += a.title.toLowerCase().contains(w) ? 3 : 1;
        return n;
    }

    JsonElement articles(Req r, String m, Acct me) {
        List<Art> list = new ArrayList<>();
        String key = nz(r.p("key")).trim(), sor = nz(r.p("sor")).toLowerCase();
        int pid = r.i("pid", 0);
        Comparator<Art> byDate = (x, y) -> y.date.compareTo(x.date), byPop = (x, y) -> popularity(y) - popularity(x);
        Comparator<Art> order;
        if (m.equals("mlibrary")) {
            if (me == null) { r.code = 403; return err("Not signed in"); }
            for (String aid : me.lib.keySet()) { Art a = art(aid); if (a != null && (key.isEmpty() || relevance(a, key) > 0)) list.add(a); }
            order = sor.equals("date") ? byDate : sor.equals("title") ? Comparator.comparing(x -> x.title.toLowerCase()) : (x, y) -> Long.compare(me.lib.get(y.aid), me.lib.get(x.aid));
        } else if (m.equals("msearch")) {
            // Only the articles of the last dcs days, the time frame this user saved through /msettings.
            int[] st = settings.get(nz(r.p("uid")));
            String since = st == null || st[0] <= 0 ? "" : LocalDate.now().minusDays(st[0]).toString();
            for (Art a : arts) if ((key.isEmpty() || relevance(a, key) > 0) && a.date.compareTo(since) >= 0) list.add(a);
            order = sor.equals("relevance") ? (x, y) -> relevance(y, key) - relevance(x, key) : byDate;
        } else if (m.equals("mtoptenarticles")) {
            for (Art a : arts) if (("" + a.field).equals(nz(r.p("fid")))) list.add(a);
            order = byPop.thenComparing(byDate);
        } else {
            list.addAll(arts);
            order = sor.equals("date") ? byDate : byPop.thenComparing(byDate);
            pid = 0;
        }
        list.sort(order);
        if (m.equals("mtrends") && list.size() > PAGE) list = list.subList(0, PAGE);
        List<JsonObject> out = new ArrayList<>();
        for (Art a : page(list, pid, PAGE)) out.add(artJson(a, me, r.base));
        return o("request", "OK", "total_articles", list.size(), "total_pages", pages(list.size(), PAGE), "articles", out);
    }

    JsonElement topFields(Req r) {
        List<Integer> ids = new ArrayList<>(fields.keySet());
        Map<Integer, int[]> score = new HashMap<>();
        for (int f : ids) score.put(f, new int[2]);
        for (Art a : arts) { score.get(a.field)[0] += popularity(a); score.get(a.field)[1]++; }
        ids.sort((x, y) -> score.get(y)[0] != score.get(x)[0] ? score.get(y)[0] - score.get(x)[0] : score.get(y)[1] - score.get(x)[1]);
        List<JsonObject> out = new ArrayList<>();
        for (int f : ids.subList(0, Math.min(10, ids.size()))) out.add(o("science_field_id", f, "description", fields.get(f), "icon", r.base + "/icons/field_" + f + ".png"));
        return o("request", "OK", "top_ten_fields", out);
    }

    // ---------------------------------------------------------------- chat accounts

    Rel rel(int a, int b) { for (Rel x : rels) if ((x.from == a && x.to == b) || (x.from == b && x.to == a)) return x; return null; }
    Rel addRel(int from, int to, int status) { Rel x = new Rel(); x.from = from; x.to = to; x.status = status; rels.add(x); return x; }

    JsonObject people(Acct a, int status) {
        return o("user_id", a.id, "chat_id", a.chatId, "full_name", a.full(), "affiliation", a.aff,
                "profile_image", a.img != null ? a.img : "/img/avatars/" + a.id + ".png", "invite_status", status, "lib_size", a.lib.size());
    }

    JsonElement chatInfo(Acct me) {
        List<JsonObject> mine = new ArrayList<>(), theirs = new ArrayList<>();
        for (Rel x : rels) {
            if (x.status == 2) continue;
            if (x.from == me.id && accts.containsKey(x.to)) mine.add(people(accts.get(x.to), x.status));
            if (x.to == me.id && accts.containsKey(x.from)) theirs.add(people(accts.get(x.from), x.status));
        }
        return o("request", "OK", "enabled", me.chat ? 1 : 0, "chat_id", me.chatId, "chat_info", o("i_invited", mine, "invited_me", theirs));
    }

    JsonElement findPeople(Req r, Acct me) {
        String key = nz(r.p("key")).trim().toLowerCase();
        if (key.isEmpty()) return err("Empty search");
        List<JsonObject> out = new ArrayList<>();
        for (Acct a : accts.values()) {
            if (a == me || !a.chat || !(a.full() + " " + nz(a.email) + " " + a.aff).toLowerCase().contains(key)) continue;
            Rel x = rel(me.id, a.id);
            out.add(people(a, x == null || x.status == 2 ? 0 : x.status));
        }
        return o("request", "OK", "people", out);
    }

    JsonElement invite(Acct me, Acct t) {
        if (t == me) return err("Cannot invite yourself");
        Rel x = rel(me.id, t.id);
        if (x != null && x.status == 3) return err("Blocked");
        if (x != null && x.status == 4) return o("request", "OK", "invite_status", 4);
        if (x == null) x = addRel(me.id, t.id, 1);
        x.from = me.id; x.to = t.id; x.status = 1;
        return o("request", "OK", "invite_status", 1);
    }

    JsonElement chatState(Req r, String m, Acct me) {
        Acct t = find(a -> a.chatId != null && a.chatId.equals(r.p("chat_id")));
        if (t == null) return err("No such chat user");
        Rel x = rel(me.id, t.id);
        int st = r.i("status", 0);
        if (m.equals("mchatunblock")) {
            if (x == null || x.status != 3 || x.blocker != me.id) return err("Not blocked");
            x.status = 4;
        } else if (m.equals("mrespondtochatinvite")) {
            if (x == null || x.to != me.id || st < 2 || st > 4) return err("No invite to answer");
            if (st == 2) rels.remove(x); else { x.status = st; x.blocker = st == 3 ? me.id : 0; }
        } else {
            if (st == 3) { if (x == null) x = addRel(me.id, t.id, 3); x.status = 3; x.blocker = me.id; }
            else if (x != null) rels.remove(x);
        }
        return o("request", "OK");
    }

    // ---------------------------------------------------------------- PubNub 3.5.6 REST

    final Object pnLock = new Object();
    final Map<String, List<Object[]>> chMsgs = new HashMap<>();        // channel -> [timetoken, message]
    final Map<String, Map<String, long[]>> here = new HashMap<>();    // channel -> uuid -> {lastSeen ms, active polls}
    long lastTT;

    long tt() { lastTT = Math.max(System.currentTimeMillis() * 10000, lastTT + 1); return lastTT; }

    void pnPost(String ch, JsonElement m) {
        List<Object[]> l = chMsgs.computeIfAbsent(ch, k -> new ArrayList<>());
        l.add(new Object[]{tt(), m});
        // A channel keeps only its last 100 messages in memory, so history calls and catch-up
        // subscribes cannot reach older ones. PubNub's message storage is not capped at a count
        // like this.
        if (l.size() > 100) l.remove(0);
        pnLock.notifyAll();
    }

    void presence(String ch, String uuid, String action) {
        pnPost(ch + "-pnpres", o("action", action, "timestamp", now(), "uuid", uuid, "occupancy", here.getOrDefault(ch, Map.of()).size()));
    }

    void sweepPresence() {
        synchronized (pnLock) {
            long t = System.currentTimeMillis();
            for (Map.Entry<String, Map<String, long[]>> e : here.entrySet())
                for (Iterator<Map.Entry<String, long[]>> it = e.getValue().entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry<String, long[]> u = it.next();
                    if (u.getValue()[1] <= 0 && t - u.getValue()[0] > 45_000) { it.remove(); presence(e.getKey(), u.getKey(), "timeout"); }
                }
        }
    }

    void pubnub(Req r, String s1) throws Exception {
        String[] g = r.seg;
        JsonElement out;
        synchronized (pnLock) {
            if (s1.equals("time")) out = j(new Object[]{tt()});
            else if (s1.equals("publish") && g.length > 7) {
                JsonElement msg = parse(String.join("/", Arrays.copyOfRange(g, 7, g.length)));
                pnPost(g[5], msg);
                out = j(new Object[]{1, "Sent", "" + lastTT});
            } else if (s1.equals("history") && g.length > 5) {
                List<Object[]> l = chMsgs.getOrDefault(g[3], List.of());
                int lim = (int) l(g[5], 100);
                List<JsonElement> h = new ArrayList<>();
                for (Object[] m : l.subList(Math.max(0, l.size() - lim), l.size())) h.add((JsonElement) m[1]);
                out = j(h);
            } else if (g.length > 6 && g[2].equals("history")) {
                long start = l(r.p("start"), Long.MAX_VALUE), end = l(r.p("end"), 0);
                List<Object[]> l = new ArrayList<>();
                for (Object[] m : chMsgs.getOrDefault(g[6], List.of())) if ((Long) m[0] < start && (Long) m[0] >= end) l.add(m);
                int n = Math.min(l.size(), (int) l(r.p("count"), 100));
                l = "true".equals(r.p("reverse")) ? l.subList(0, n) : l.subList(l.size() - n, l.size());
                List<JsonElement> h = new ArrayList<>();
                for (Object[] m : l) h.add((JsonElement) m[1]);
                out = j(new Object[]{h, l.isEmpty() ? 0 : l.get(0)[0], l.isEmpty() ? 0 : l.get(l.size() - 1)[0]});
            } else if (s1.equals("subscribe") && g.length > 5) {
                out = subscribe(g[3].split(","), g[5], nz(r.p("uuid")));
            } else if (g.length > 6 && g[2].equals("presence")) {
                String[] chs = g[6].split(",");
                if (g.length > 7 && g[7].equals("leave")) {
                    for (String ch : chs) if (here.getOrDefault(ch, new HashMap<>()).remove(nz(r.p("uuid"))) != null) presence(ch, r.p("uuid"), "leave");
                    out = o("status", 200, "action", "leave", "message", "OK", "service", "Presence");
                } else {
                    Set<String> u = here.getOrDefault(chs[0], Map.of()).keySet();
                    out = o("status", 200, "message", "OK", "service", "Presence", "uuids", u, "occupancy", u.size());
                }
            } else { text(r, 400, "text/plain", "Bad PubNub request"); return; }
        }
        json(r, out);
    }

    JsonElement subscribe(String[] chs, String since, String uuid) throws InterruptedException {
        long t0 = System.currentTimeMillis();
        List<long[]> mine = new ArrayList<>();
        for (String ch : chs) {
            if (ch.endsWith("-pnpres")) continue;
            Map<String, long[]> h = here.computeIfAbsent(ch, k -> new HashMap<>());
            long[] st = h.get(uuid);
            if (st == null) { h.put(uuid, st = new long[2]); presence(ch, uuid, "join"); }
            st[0] = t0; st[1]++;
            mine.add(st);
        }
        try {
            if (since.equals("0")) return j(new Object[]{new JsonArray(), "" + tt()});
            long from = l(since, 0);
            while (true) {
                List<Object[]> got = new ArrayList<>();
                for (String ch : chs)
                    for (Object[] m : chMsgs.getOrDefault(ch, List.of())) if ((Long) m[0] > from) got.add(new Object[]{m[0], m[1], ch});
                long left = t0 + 30_000 - System.currentTimeMillis();
                if (!got.isEmpty() || left <= 0) {
                    got.sort(Comparator.comparingLong(m -> (Long) m[0]));
                    List<Object> msgs = new ArrayList<>(), names = new ArrayList<>();
                    for (Object[] m : got) { msgs.add(m[1]); names.add(m[2]); }
                    String next = "" + (got.isEmpty() ? Math.max(from, lastTT) : (Long) got.get(got.size() - 1)[0]);
                    return got.isEmpty() ? j(new Object[]{msgs, next}) : j(new Object[]{msgs, next, String.join(",", names.toArray(new String[0]))});
                }
                pnLock.wait(left);
                if (pool.isShutdown()) return j(new Object[]{new JsonArray(), since});
            }
        } finally {
            for (long[] st : mine) { st[0] = System.currentTimeMillis(); st[1]--; }
        }
    }

    // ---------------------------------------------------------------- Twitter OAuth 1.0a stand-in

    void twitter(Req r) throws IOException {
        // No OAuth signature, nonce, timestamp or consumer key is checked on any endpoint here,
        // whereas Twitter rejects a request whose signature does not verify. The Authorization
        // header is read only for values such as the token, the verifier and the callback.
        Map<String, String> oa = new HashMap<>(r.p);
        String auth = r.x.getRequestHeaders().getFirst("Authorization");
        if (auth != null) { Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth); while (m.find()) oa.put(m.group(1), pct(m.group(2))); }
        String p = r.path;
        if (p.equals("/oauth/request_token")) {
            // A request token is issued to any caller without checking a consumer key as Twitter
            // does. The callback is stored as given, or as oob when none is sent.
            String tok = "rt" + hex(10), sec = hex(16);
            twReq.put(tok, new String[]{sec, oa.getOrDefault("oauth_callback", "oob"), null, null});
            text(r, 200, "text/plain", "oauth_token=" + tok + "&oauth_token_secret=" + sec + "&oauth_callback_confirmed=true");
        } else if (p.equals("/oauth/authenticate") || p.equals("/oauth/authorize")) {
            String[] rq = twReq.get(nz(r.p("oauth_token")));
            if (rq == null) { text(r, 401, "text/html", "<html><body>Unknown or expired request token.</body></html>"); return; }
            // Instead of asking for a password as Twitter does, this page signs the browser in at
            // once. A browser whose twid cookie names a known user gets that user back unless a
            // name parameter is given. Anyone else gets a new numbered user, named from the name
            // and screen_name parameters or from the number.
            String ck = nz(r.x.getRequestHeaders().getFirst("Cookie")).replaceAll(".*twid=(\\d+).*", "$1");
            long id = r.p("name") == null && twUsers.containsKey(l(ck, -1)) ? l(ck, -1) : 100000 + twUsers.size() + 1;
            String name = r.p("name") != null && !r.p("name").trim().isEmpty() ? r.p("name").trim() : "Bench User " + (id - 100000);
            twUsers.putIfAbsent(id, new String[]{name, r.p("screen_name") != null ? r.p("screen_name") : "bench_user" + (id - 100000)});
            rq[2] = hex(8); rq[3] = "" + id;
            r.x.getResponseHeaders().add("Set-Cookie", "twid=" + id + "; Path=/");
            String cb = rq[1];
            if (cb.equals("oob")) { text(r, 200, "text/html", "<html><body>Signed in as " + esc(name) + ". PIN: " + rq[2] + "</body></html>"); return; }
            String loc = cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + r.p("oauth_token") + "&oauth_verifier=" + rq[2];
            r.x.getResponseHeaders().set("Location", loc);
            text(r, 302, "text/html", "<html><body><a href=\"" + esc(loc) + "\">Continue</a></body></html>");
        } else if (p.equals("/oauth/access_token")) {
            String tok = nz(oa.get("oauth_token"));
            String[] rq = twReq.get(tok);
            if (rq == null || rq[2] == null || !rq[2].equals(oa.get("oauth_verifier"))) { text(r, 401, "text/plain", "Invalid request token or verifier"); return; }
            twReq.remove(tok);
            long id = Long.parseLong(rq[3]);
            String at = id + "-" + hex(12);
            twAccess.put(at, id);
            text(r, 200, "text/plain", "oauth_token=" + at + "&oauth_token_secret=" + hex(16) + "&user_id=" + id + "&screen_name=" + twUsers.get(id)[1]);
        } else if (p.equals("/1.1/users/show.json") || p.equals("/1.1/account/verify_credentials.json")) {
            // users/show answers with no authentication at all, which Twitter 1.1 requires.
            // verify_credentials finds the user only by the access token and never looks at the
            // token secret.
            Long id = p.contains("verify") ? twAccess.get(nz(oa.get("oauth_token"))) : r.p("user_id") != null ? (Long) l(r.p("user_id"), -1) : null;
            if (id == null && r.p("screen_name") != null) for (Map.Entry<Long, String[]> e : twUsers.entrySet()) if (e.getValue()[1].equalsIgnoreCase(r.p("screen_name"))) id = e.getKey();
            String[] u = id == null ? null : twUsers.get(id);
            if (u == null) { r.code = 404; json(r, o("errors", new Object[]{o("code", 50, "message", "User not found.")})); return; }
            String img = r.base + "/twimg/" + id + "_normal.png";
            // The profile is a fixed record with a constant creation time and zero follower,
            // friend and status counts, not figures kept for the user.
            json(r, o("id", id, "id_str", "" + id, "name", u[0], "screen_name", u[1], "profile_image_url", img, "profile_image_url_https", img,
                    "created_at", "Mon Jan 05 10:00:00 +0000 2015", "followers_count", 0, "friends_count", 0, "statuses_count", 0, "lang", "en"));
        } else text(r, 404, "text/plain", "Not found");
    }

    // ---------------------------------------------------------------- seed data

    void seed() {
        String[][] v = {{"1", "BenchTools Community", "Community"}, {"2", "Acme Biolabs", "Acme"}, {"3", "Northfield Reagents", "Northfield"}};
        for (String[] x : v) vendors.add(o("vendor_id", Integer.parseInt(x[0]), "vendor_name", x[1], "short_name", x[2], "vendor_link", "/vendors/" + x[0], "vendor_logo", "/logos/vendor_" + x[0] + ".png", "show_logo", 1));
        // Ids 1-8 are the app's asset seed public_chemicals.sql, added before the time of that data (MainActivity's
        // TIME_PUBLIC_CHEMICAL, 1385850175); the chemicals added later take ids after the seed's.
        long seeded = 1383264000L, added = 1420070400L;
        Object[][] c = {{1, "Sodium chloride", 58.44, "NaCl", 1, 5234, "PC-1001"}, {2, "Potassium chloride", 74.55, "KCl", 1, 4873, "PC-1002"},
                {3, "Tris base", 121.14, "NH2C(CH2OH)3", 1, 6503, "PC-1003"}, {4, "D-Glucose", 180.16, "C6H12O6", 1, 5793, null},
                {5, "Glycine", 75.07, "NH2CH2COOH", 1, 750, null}, {6, "Sodium dodecyl sulfate", 288.38, "CH3(CH2)11OSO3Na", 1, 3423265, "PC-1006"},
                {7, "HEPES", 238.30, "C8H18N2O4S", 1, 23831, null}, {8, "Sucrose", 342.30, "C12H22O11", 1, 5988, null},
                {9, "EDTA disodium salt dihydrate", 372.24, "C10H14N2Na2O8.2H2O", 2, 0, "AC-1001"},
                {10, "Magnesium chloride hexahydrate", 203.30, "MgCl2.6H2O", 2, 0, "AC-1002"}, {11, "HEPES", 238.30, "C8H18N2O4S", 3, 23831, "NR-2001"}};
        for (Object[] x : c) pubChems.add(o("id", x[0], "chem_name", x[1], "mol_weight", x[2], "linear_formula", x[3], "vendor_id", x[4], "pubchem_id", x[5], "sku", x[6],
                "url", x[6] == null ? null : x[4].equals(1) ? "https://shop.chemvendor.example/product/" + x[6] + "?utm_source=benchtools&utm_medium=ios" : "/vendors/" + x[4] + "#" + x[6],
                "added", (int) x[0] <= 8 ? seeded : added));
        String t = "" + added;
        seedProto(1, "2", "Agarose gel electrophoresis", "Separate DNA fragments by size on a 1% agarose gel.",
                new String[][]{{"Prepare 1x TAE buffer", "Make the running buffer.", "0", "", "", "", "3"},
                        {"Cast the gel", "Dissolve 1 g agarose in 100 ml 1x TAE, cool to 55 C and pour.", "1800", "Agarose", "100", "2", ""},
                        {"Load samples", "Mix 5 ul sample with 1 ul loading dye and load.", "300", "Loading dye", "1", "1", ""},
                        {"Run", "Run at 100 V until the dye front is 2/3 down the gel.", "2400", "", "", "", ""},
                        {"Image", "Stain and image under blue light.", "600", "", "", "", ""}}, t);
        seedProto(2, "2", "Plasmid miniprep (alkaline lysis)", "Isolate plasmid DNA from a 2 ml overnight culture.",
                new String[][]{{"Pellet cells", "Centrifuge 2 ml culture, discard supernatant.", "120", "", "", "", ""},
                        {"Resuspend", "Resuspend pellet in buffer with RNase A.", "60", "Resuspension buffer", "250", "1", ""},
                        {"Lyse", "Add lysis buffer, invert 5 times. Do not vortex.", "300", "Lysis buffer", "250", "1", ""},
                        {"Neutralize", "Add neutralization buffer, invert, spin 10 min.", "600", "Neutralization buffer", "350", "1", ""},
                        {"Elute", "Bind on column, wash, elute in water.", "120", "Water", "50", "1", ""}}, t);
        seedProto(3, "3", "1x TAE running buffer", "Dilute 50x TAE stock to 1 litre of 1x buffer.",
                new String[][]{{"Measure water", "Fill a cylinder with 980 ml deionized water.", "60", "Water", "980", "2", ""},
                        {"Add stock", "Add 20 ml 50x TAE and mix.", "60", "50x TAE", "20", "2", ""}}, t);
        String[] f = {"Cell Biology", "Microbiology", "Biochemistry", "Neuroscience", "Genetics"};
        for (int k = 0; k < f.length; k++) fields.put(k + 1, f[k]);
        String[][] a = {
                {"bt-1001", "Edge-based segmentation for counting bacterial colonies on agar plates", "Journal of Bench Methods", "21", "2", "12", "101", "109", "1", "Maria Okafor;Jun Li;Peter Haas",
                        "We describe a simple edge-detection pipeline that counts colonies on photographed agar plates and compare it with manual counts."},
                {"bt-1002", "Growth curve analysis with doubling-time estimates from sparse readings", "Laboratory Quantitation Letters", "270", "2", "7", "33", "41", "0", "Anna Berg;Samuel Price",
                        "Fitting exponential phases to a handful of optical density readings yields doubling times within ten percent of dense sampling."},
                {"bt-1003", "Buffer preparation errors and their effect on enzyme kinetics", "Bench Biochemistry Reports", "3", "3", "4", "210", "218", "1", "Lena Novak;Omar Haddad;Chen Wei;Ruth Adler;Tom Keane",
                        "Small molarity errors in common buffers shift measured Km values; a calculator-based workflow removes most of them."},
                {"bt-1004", "Shared protocols as a record of laboratory practice", "Open Lab Practice", "2700", "1", "2", "5", "12", "1", "Ines Duarte;Kofi Mensah",
                        "Versioned, shareable protocols with per-step annotations make it easier to reproduce and audit bench work."},
                {"bt-1005", "Calcium imaging of cultured neurons on a budget", "Neurotechnique Notes", "60", "4", "9", "77", "84", "0", "Priya Raman;Lucas Meyer",
                        "A low-cost setup for calcium imaging in primary neuron cultures, with a protocol for dye loading and analysis."},
                {"bt-1006", "Plasmid yield from alkaline lysis under varied culture volumes", "Journal of Bench Methods", "540", "5", "11", "301", "306", "1", "Hannah Cole;Diego Ramos",
                        "Plasmid yield scales sub-linearly with culture volume in miniprep columns; we suggest volumes that saturate the column."},
                {"bt-1007", "Pipette calibration drift over a year of daily use", "Laboratory Quantitation Letters", "10", "3", "8", "55", "61", "1", "Sofia Lindqvist;Ravi Menon",
                        "Gravimetric checks of twelve pipettes show drift within tolerance at most volumes but not at the smallest."},
                {"bt-1008", "Automated cell counting from phase-contrast images", "Cell Methods Today", "120", "1", "3", "14", "20", "0", "Elena Petrova;Marcus Hill",
                        "Thresholding and watershed splitting count adherent cells in phase-contrast images about as well as a haemocytometer."},
                {"bt-1009", "Colony PCR screening with a fast two-step cycle", "Genetics Bench Notes", "1200", "5", "6", "88", "93", "1", "Yusuf Demir;Clara Schultz",
                        "A shortened two-step cycling programme screens bacterial colonies for inserts in under an hour with few false negatives."}};
        // x[3] is how many days before the stub's start the article came out: one article within each of the
        // app's time frames (time_frame_values: 7, 14, 30, 90, 180, 365, 730, 1825, 3650 days).
        for (String[] x : a) {
            Art r = new Art();
            r.aid = x[0]; r.title = x[1]; r.journal = x[2]; r.date = LocalDate.now().minusDays(Integer.parseInt(x[3])).toString(); r.field = Integer.parseInt(x[4]); r.vol = Integer.parseInt(x[5]);
            r.sp = Integer.parseInt(x[6]); r.ep = Integer.parseInt(x[7]); r.oa = x[8].equals("1"); r.authors = x[9].split(";"); r.abs = x[10];
            arts.add(r);
        }
        essays.add(o("essay_id", 1, "full_name", "Maria Okafor", "profile_image", "/avatars/essay1.png", "article_date", "2015-04-02", "essay_title", "Why we stopped counting colonies by hand",
                "article_id", "bt-1001", "article_title", arts.get(0).title, "lead_quote", "<i>Counting is not science; deciding what to count is.</i>",
                "essay_body", "<p>Manual colony counts are slow and vary between people. An automated count is only useful if its errors are known.</p><p>We compared both on 200 plates.</p>"));
        essays.add(o("essay_id", 2, "full_name", "Ines Duarte", "profile_image", "/avatars/essay2.png", "article_date", "2013-10-01", "essay_title", "Protocols are living documents",
                "article_id", "bt-1004", "article_title", arts.get(3).title, "lead_quote", "<i>The protocol you ran is rarely the one you wrote.</i>",
                "essay_body", "<p>Every run changes a protocol a little. Recording those changes step by step turns a recipe into a record.</p>"));
    }

    void seedProto(int id, String vendor, String name, String desc, String[][] steps, String t) {
        List<JsonObject> st = new ArrayList<>();
        for (int k = 0; k < steps.length; k++) {
            String[] s = steps[k];
            st.add(o("step_id", "" + (k + 1), "step_name", s[0], "description", s[1], "duration", s[2], "reagent_name", s[3], "reagent_linfor", "", "amount", s[4],
                    "unit_id", s[5], "warning", "", "note", "", "version_id", "1", "product_type_id", s[6].isEmpty() ? 0 : 2, "mixture_id", s[6]));
        }
        Proto p = new Proto();
        p.id = id; p.pub = true;
        p.json = o("protocol_name", name, "date_created", t, "protocol_id", "" + id, "vendor_id", vendor, "description", desc, "version_id", "1",
                "last_modified", t, "warning", "", "before_start", "", "fork_id", 0, "is_child", 0, "steps", st);
        protos.put(id, p);
    }
}
