/*
 * Stand-in for the app's API server (the real one can't be had). It serves, on 127.0.0.1:
 * - the app's API under /nv/api/client/ (form POST, Sign checked, replies DES/ECB/PKCS5Padding with key
 *   "kk2016vd", then Base64), and the update API other/update (plain JSON);
 * - the partner hosts api.memeyule.com (/union/star_json, live rooms) and dl.sumeme.com (/app/*.apk);
 * - placeholder PNGs under /img/, generated media files under /media/ (Range aware), episode pages under /play/.
 * Data comes from stubs/server/data.json (relative to the working directory); its paths /img/..., /media/...,
 * /play/... get http://127.0.0.1:PORT put before them in replies. Favourites, uids and scores are kept in memory,
 * per device (the `device` param).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

    static final String API = "/nv/api/client/", SALT = "SIGN_SALT_PLACEHOLDER";
    static final int PAGE = 10, FAV_PAGE = 20, MEDIA_SIZE = 1536 * 1024;
    static final Pattern MEDIA_NAME = Pattern.compile("/(?:play|media)/([\\w-]+?)(?:\\.mp4)?$");
    static JsonObject data;
    static final Map<String, String> uids = new HashMap<>();
    static final Map<String, LinkedHashMap<String, String>> favourites = new HashMap<>();
    static final Map<String, Integer> scores = new HashMap<>();
    static final Map<String, byte[]> images = new HashMap<>();
    static final HttpHandler HANDLER = StubServer::handle;

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private StubServer(int port) throws IOException {
        data();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", HANDLER);
        server.setExecutor(pool);
        server.start();
    }

    /** A server started here knows no device yet (each test starts its own). */
    public static StubServer start(int port) throws IOException {
        synchronized (StubServer.class) {
            uids.clear();
            favourites.clear();
            scores.clear();
        }
        return new StubServer(port);
    }

    /** Also listens on 127.0.0.1:80 (api.memeyule.com, dl.sumeme.com resolve there); null if 80 can't be bound. */
    public static StubServer startPartnerHosts() {
        try {
            return new StubServer(80);
        } catch (IOException e) {
            return null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + API;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (startPartnerHosts() == null) {
            System.out.println("could not listen on 127.0.0.1:80: partner hosts not served");
        }
        System.out.println(s.baseUrl());
    }

    static synchronized JsonObject data() throws IOException {
        if (data == null) {
            data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return data;
    }

    static void handle(HttpExchange ex) {
        try {
            // the raw target: "//nv/api/..." would parse as an authority "nv"
            String path = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("[?#].*", "")
                    .replaceAll("/{2,}", "/");
            String base = "http://127.0.0.1:" + ex.getLocalAddress().getPort();
            Map<String, String> p = params(ex);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/media/") || path.startsWith("/app/")) {
                media(ex, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/play/")) {
                String name = path.substring(6);
                send(ex, 200, "text/html; charset=UTF-8", ("<html><head><title>" + name + "</title></head><body>"
                        + "<video src=\"" + base + "/media/" + name + ".mp4\" controls></video></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/union/star_json")) {
                JsonObject reply = page(all("liveRooms"), p, intOf(p.get("size"), 20), false);
                send(ex, 200, "application/json; charset=UTF-8", abs(reply, base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith(API)) {
                String route = path.substring(API.length());
                boolean signed = md5(p.get("packagename") + (isEmpty(p.get("uid")) ? p.get("device") : p.get("uid"))
                        + p.get("system") + p.get("timestamp") + SALT).equals(p.get("Sign"));
                JsonElement reply;
                synchronized (StubServer.class) {
                    reply = abs(route.equals("other/update") ? update(p, signed) : signed ? call(route, p) : fail("签名错误"), base);
                }
                if (route.equals("other/update")) {
                    send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "text/plain; charset=UTF-8", encrypt(reply.toString()).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("stubserver: " + ex.getRequestURI() + ": " + e);
            try {
                if (ex.getResponseCode() == -1) send(ex, 500, "text/plain", new byte[0]);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static JsonObject call(String route, Map<String, String> p) throws Exception {
        String dev = String.valueOf(p.get("device"));
        switch (route) {
            case "user/getuid": {
                JsonObject d = data.getAsJsonObject("user").deepCopy();
                if (!uids.containsKey(dev)) uids.put(dev, String.valueOf(10001 + uids.size()));
                d.addProperty("uid", uids.get(dev));
                return ok(d);
            }
            case "user/getadstate":
            case "user/getadstate1": {
                JsonObject d = new JsonObject();
                d.addProperty("showad", "0");
                d.addProperty("adshow", "0");
                return ok(d);
            }
            case "user/gethotsearch":
                return ok(wrap(data.getAsJsonArray("hotSearch")));
            case "user/suggestsearch": {
                Set<String> words = new LinkedHashSet<>();
                String key = p.getOrDefault("key", "").trim();
                for (JsonObject v : all("videos")) if (!key.isEmpty() && s(v, "Name").contains(key)) words.add(s(v, "Name"));
                for (JsonElement w : data.getAsJsonArray("hotSearch")) if (!key.isEmpty() && w.getAsString().contains(key)) words.add(w.getAsString());
                JsonArray a = new JsonArray();
                for (String w : words) a.add(w);
                return ok(wrap(a));
            }
            case "user/search": {
                String key = p.getOrDefault("key", "").trim().toLowerCase();
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject v : all("videos")) if (!key.isEmpty() && s(v, "Name").toLowerCase().contains(key)) found.add(v);
                return ok(page(found, p, PAGE, true));
            }
            case "home/gethomead": {
                JsonArray a = new JsonArray();
                for (JsonObject ad : all("homeAds")) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"Id", "Title", "Picture", "Clazz", "Params"}) o.addProperty(k, s(ad, k));
                    o.addProperty("LinkType", ad.get("LinkType").getAsInt());
                    o.add("Video", item(find("videos", s(ad, "Video"))));
                    a.add(o);
                }
                return ok(wrap(a));
            }
            case "home/getadlist":
                return ok(wrap(data.getAsJsonArray("adList")));
            case "home/gethometype": {
                JsonArray a = new JsonArray();
                for (JsonObject t : all("homeTypes")) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"Id", "Name", "HasMore", "Activity"}) o.addProperty(k, s(t, k));
                    o.addProperty("Columns", t.get("Columns").getAsInt());
                    o.addProperty("Params", t.has("Type") ? new Gson().toJson(type(s(t, "Type"))) : "");
                    JsonArray tiles = new JsonArray();
                    if (s(t, "Id").equals("1111")) {
                        for (JsonObject r : all("liveRooms")) if (tiles.size() < 4) tiles.add(liveTile(r));
                    } else {
                        for (JsonObject v : sectionVideos(s(t, "Id"))) if (tiles.size() < 4) tiles.add(tile(v));
                    }
                    o.add("HomeVideoList", tiles);
                    a.add(o);
                }
                return ok(wrap(a));
            }
            case "other/getmeinvzhibo": {
                JsonArray a = new JsonArray();
                for (JsonObject r : all("liveRooms")) a.add(liveTile(r));
                return ok(wrap(a));
            }
            case "home/getmorevideo":
                return ok(page(sectionVideos(p.get("type")), p, PAGE, true));
            case "home/gethomemorevideo":
                return ok(page(all("videos"), p, PAGE, true));
            case "other/getintersection": {
                // push mode: a topic id of the data file, or a video id (videos of the same root category)
                String id = String.valueOf(p.get("id"));
                List<JsonObject> list = new ArrayList<>();
                JsonObject topics = data.getAsJsonObject("topics");
                if (topics.has(id)) {
                    for (JsonElement v : topics.getAsJsonArray(id)) list.add(find("videos", v.getAsString()));
                } else if (find("videos", id) != null) {
                    for (JsonObject v : all("videos")) if (!s(v, "Id").equals(id) && root(v).equals(root(find("videos", id)))) list.add(v);
                }
                return ok(page(list, p, 30, true));
            }
            case "class/getclass":
            case "class/getfirstchildtype": {
                String parent = route.equals("class/getclass") ? "" : String.valueOf(p.get("parentId"));
                JsonArray a = new JsonArray();
                for (JsonObject t : all("types")) if (s(t, "Parent").equals(parent)) a.add(type(s(t, "Id")));
                return ok(wrap(a));
            }
            case "class/getvideolist": {
                String vt = p.get("videoType"), ht = p.get("homeType"), order = p.getOrDefault("order", "");
                List<JsonObject> list = new ArrayList<>();
                List<JsonObject> section = isEmpty(ht) ? null : sectionVideos(ht);
                for (JsonObject v : all("videos")) {
                    if (!isEmpty(vt) && !vt.equals(s(v, "Type")) && !vt.equals(root(v))) continue;
                    if (section != null && !section.contains(v)) continue;
                    list.add(v);
                }
                if (order.equals("1")) list.sort(Comparator.comparing((JsonObject v) -> Long.parseLong(s(v, "Id"))).reversed());
                if (order.equals("2")) list.sort(Comparator.comparing((JsonObject v) -> Long.parseLong(s(v, "Watchcount"))).reversed());
                return ok(page(list, p, PAGE, true));
            }
            case "home/getvideodetail": {
                JsonObject v = find("videos", p.get("id"));
                if (v == null) v = find("removedVideos", p.get("id")); // its record, with no episodes left
                if (v == null) return fail("影片不存在");
                JsonObject d = item(v);
                d.addProperty("Introduction", s(v, "Introduction"));
                d.addProperty("CanSave", true);
                d.add("VideoDetailList", episodes(v));
                return ok(d);
            }
            case "user/guesslike": {
                JsonObject self = find("videos", p.get("videoId"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : all("videos")) if (self != null && v != self && root(v).equals(root(self))) list.add(v);
                for (JsonObject v : all("videos")) if (v != self && !list.contains(v)) list.add(v);
                return ok(page(list.subList(0, Math.min(6, list.size())), new HashMap<>(), 6, true));
            }
            case "home/iscollected":
                return fav(dev).containsKey(p.get("id")) ? ok(new JsonObject()) : fail("未收藏");
            case "user/getscorecollect": {
                // videoId and thirdType may be comma-separated lists; type 1 adds, 0 removes
                String[] ids = p.getOrDefault("videoId", "").split(","), types = p.getOrDefault("thirdType", "").split(",");
                LinkedHashMap<String, String> fav = fav(dev);
                boolean add = "1".equals(p.get("type")), changed = false;
                for (int i = 0; i < ids.length; i++) {
                    fav.remove(ids[i]);
                    if (add && find("videos", ids[i]) != null) {
                        fav.put(ids[i], i < types.length ? types[i] : "");
                        changed = true;
                    }
                }
                if (add && !changed) return fail("影片不存在");
                JsonObject d = new JsonObject();
                d.addProperty("count", fav.size());
                return ok(d);
            }
            case "user/getcollectedvideo": {
                List<JsonObject> list = new ArrayList<>();
                for (String id : fav(dev).keySet()) list.add(find("videos", id));
                Collections.reverse(list);
                return ok(page(list, p, FAV_PAGE, true));
            }
            case "user/getscorewatch":
            case "user/getscoresave": {
                int n = 1;
                if (route.endsWith("save")) {
                    try {
                        n = JsonParser.parseString(p.getOrDefault("videoDetailId", "")).getAsJsonArray().size();
                    } catch (Exception e) {
                        n = 1;
                    }
                }
                scores.put(dev, scores.getOrDefault(dev, 0) + n);
                JsonObject d = new JsonObject();
                d.addProperty("Score", scores.get(dev));
                return ok(d);
            }
            case "other/setvideoerror":
                System.err.println("stubserver: video error from " + dev + ": " + p.get("data"));
                return ok(new JsonObject());
            /*
             * Play-URL resolution (for GetRealPathTask, GetRealPathTask2, GetDownLoadTask). An episode source's Url is
             * a page http://127.0.0.1:PORT/play/NAME (NAME = episodeId-resourceId); its media is /media/NAME.mp4.
             * - other/getrealurl (url, id) and other/getthirdvideo (url): one call, data {Url: media URL, UserAgent};
             *   with url empty, id (an episode Id) picks that episode's first valid source.
             * - the two-step manner of GetTVTask: other/getthirdvideorequest (id, url, step, data) answers
             *   data {Step: "1", Url: the page, Header: {"User-Agent": ...}, UserAgent}; the client GETs Url with
             *   Header and posts the page text as `data` to other/parsevideo (id, data, url), which answers
             *   data {Url: the media URL found in the page (else from url/id), UserAgent}.
             * - live TV: zhibo/getthirdzhiborequest (id, beizhu, step, data) and zhibo/parsezhibourl (id, data,
             *   beizhu) do the same for channel id (page /play/tvID, media /media/tvID.mp4).
             * Unresolvable input: ispost false, error "解析失败".
             */
            case "other/getrealurl":
            case "other/getthirdvideo":
            case "other/getthirdvideorequest":
            case "zhibo/getthirdzhiborequest":
            case "other/parsevideo":
            case "zhibo/parsezhibourl": {
                String url = route.startsWith("zhibo/") ? "/play/tv" + p.get("id") : p.get("url");
                String media = media(url, p.get("id"));
                Matcher m = Pattern.compile("src=\"([^\"]+)\"").matcher(p.getOrDefault("data", ""));
                if (route.endsWith("parsevideo") || route.endsWith("parsezhibourl")) media = m.find() ? m.group(1) : media;
                if (media == null) return fail("解析失败");
                JsonObject d = new JsonObject();
                String ua = s(data, "userAgent");
                d.addProperty("UserAgent", ua);
                if (route.endsWith("request")) {
                    JsonObject h = new JsonObject();
                    h.addProperty("User-Agent", ua);
                    d.addProperty("Step", "1");
                    d.addProperty("Url", media.replace("/media/", "/play/").replace(".mp4", ""));
                    d.add("Header", h);
                } else {
                    d.addProperty("Url", media);
                }
                return ok(d);
            }
            case "zhibo/getclass":
                return ok(wrap(data.getAsJsonArray("zhiboClasses")));
            case "zhibo/getzhibolist": {
                JsonArray a = new JsonArray();
                for (JsonObject z : all("zhibos")) if (s(z, "Class").equals(p.get("id"))) a.add(channel(z));
                return ok(wrap(a));
            }
            case "zhibo/getzhibodetail": {
                JsonObject z = find("zhibos", p.get("id"));
                return z == null ? fail("频道不存在") : ok(channel(z));
            }
            default:
                return ok(page(new ArrayList<>(), p, PAGE, true));
        }
    }

    /** Plain JSON for AppUpdate: code 0 and the UpdateBean fields when the data file's versionCode is newer. */
    static JsonObject update(Map<String, String> p, boolean signed) {
        JsonObject o = new JsonObject(), u = data.getAsJsonObject("update");
        boolean newer = u.get("versionCode").getAsInt() > intOf(p.get("versioncode"), 0);
        o.addProperty("code", !signed ? "-1" : newer ? "0" : "1");
        o.addProperty("msg", !signed ? "签名错误" : newer ? "" : "已是最新版本");
        if (signed && newer) o.add("data", u);
        return o;
    }

    static String media(String url, String id) {
        Matcher m = MEDIA_NAME.matcher(url == null ? "" : url);
        if (m.find()) return "/media/" + m.group(1) + ".mp4";
        if (id == null || id.length() < 3) return null;
        JsonObject v = find("videos", id.substring(0, id.length() - 2));
        if (v == null) return null;
        for (JsonElement e : episodes(v)) {
            if (!s(e.getAsJsonObject(), "Id").equals(id)) continue;
            for (JsonElement u : e.getAsJsonObject().getAsJsonArray("Urls")) {
                if (s(u.getAsJsonObject(), "Invalid").equals("0")) return media(s(u.getAsJsonObject(), "Url"), null);
            }
        }
        return null;
    }

    static JsonObject type(String id) {
        JsonObject t = find("types", id), o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Name", s(t, "Name"));
        o.addProperty("Icon", t.has("Icon") ? s(t, "Icon") : "/img/type" + id + ".png");
        if (t.has("Parent")) o.add("Parent", type(s(t, "Parent")));
        return o;
    }

    static String root(JsonObject v) {
        String parent = s(find("types", s(v, "Type")), "Parent");
        return parent.isEmpty() ? s(v, "Type") : parent;
    }

    static JsonObject item(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Id", "Name", "Picture", "Tag", "Share", "ThirdType", "Watchcount"}) o.addProperty(k, s(v, k));
        o.add("VideoType", type(s(v, "Type")));
        return o;
    }

    /** Episodes: Id = video Id + 2-digit number; one Url per source, a page /play/EPISODE-SOURCE. */
    static JsonArray episodes(JsonObject v) {
        JsonArray list = new JsonArray();
        int n = v.get("Episodes").getAsInt();
        List<String> invalid = strings(v.get("Invalid"));
        for (int i = 1; i <= n; i++) {
            String id = s(v, "Id") + (i < 10 ? "0" : "") + i;
            JsonObject e = new JsonObject();
            JsonArray urls = new JsonArray();
            e.addProperty("Id", id);
            e.addProperty("Name", n == 1 ? "正片" : "第" + i + "集");
            e.addProperty("Tag", "");
            e.addProperty("Introduction", s(v, "Name") + (n == 1 ? "" : " 第" + i + "集"));
            for (String r : strings(v.get("Sources"))) {
                JsonObject u = new JsonObject();
                u.addProperty("Id", id + r);
                u.addProperty("Url", "/play/" + id + "-" + r);
                u.addProperty("Invalid", invalid.contains(r) ? "1" : "0");
                u.addProperty("Selected", false);
                u.add("Resource", find("resources", r));
                urls.add(u);
            }
            e.add("Urls", urls);
            list.add(e);
        }
        return list;
    }

    static JsonObject tile(JsonObject v) {
        JsonObject o = new JsonObject();
        o.addProperty("Picture", s(v, "Picture"));
        o.add("Video", item(v));
        return o;
    }

    static JsonObject liveTile(JsonObject r) {
        JsonObject o = new JsonObject(), v = new JsonObject();
        v.addProperty("Id", s(r, "star_id"));
        v.addProperty("Name", s(r, "star_name"));
        v.addProperty("Picture", s(r, "image_url"));
        v.addProperty("Tag", s(r, "audience_num") + "人在看");
        v.addProperty("Share", "0");
        v.addProperty("ThirdType", "0");
        o.addProperty("Picture", s(r, "image_url"));
        o.add("Video", v);
        return o;
    }

    static JsonObject channel(JsonObject z) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"Id", "Name", "NowProgram", "Picture"}) o.addProperty(k, s(z, k));
        o.addProperty("Url", "/play/tv" + s(z, "Id"));
        o.addProperty("Beizhu", "");
        return o;
    }

    static List<JsonObject> sectionVideos(String id) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject t = find("homeTypes", id);
        if (t != null) for (String v : strings(t.get("Videos"))) list.add(find("videos", v));
        return list;
    }

    static LinkedHashMap<String, String> fav(String dev) {
        if (!favourites.containsKey(dev)) favourites.put(dev, new LinkedHashMap<String, String>());
        return favourites.get(dev);
    }

    /** {data: [items of page `page`], count: total}; videos go out as list items. */
    static JsonObject page(List<JsonObject> all, Map<String, String> p, int size, boolean videos) {
        int page = Math.max(1, intOf(p.get("page"), 1));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
            a.add(videos ? item(all.get(i)) : all.get(i));
        }
        JsonObject d = wrap(a);
        d.addProperty("count", all.size());
        return d;
    }

    static JsonObject wrap(JsonArray a) {
        JsonObject d = new JsonObject();
        d.add("data", a);
        return d;
    }

    static JsonObject ok(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("ispost", true);
        o.addProperty("error", "");
        o.add("data", d);
        return o;
    }

    static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("ispost", false);
        o.addProperty("error", error);
        return o;
    }

    static List<JsonObject> all(String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject find(String key, String id) {
        for (JsonObject o : all(key)) if (s(o, "Id").equals(id)) return o;
        return null;
    }

    static List<String> strings(JsonElement e) {
        List<String> list = new ArrayList<>();
        if (e != null) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
        return list;
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Paths of the data file made absolute URLs on the server that was asked. */
    static JsonElement abs(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) o.add(en.getKey(), abs(en.getValue(), base));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(abs(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().matches("/(img|media|play)/.*")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        if (e.isJsonPrimitive() && e.getAsString().startsWith("{")) {
            return new JsonPrimitive(abs(JsonParser.parseString(e.getAsString()), base).toString());
        }
        return e;
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        for (String part : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static String encrypt(String s) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("kk2016vd".getBytes(StandardCharsets.UTF_8))));
        return Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    static synchronized byte[] image(String path) throws IOException {
        if (!images.containsKey(path)) {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.4f, 0.8f);
            for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(path, out.toByteArray());
        }
        return images.get(path);
    }

    /** MEDIA_SIZE generated bytes (same for a name every time), honouring Range: bytes=N- and bytes=N-M. */
    static void media(HttpExchange ex, String name) throws IOException {
        int from = 0, to = MEDIA_SIZE - 1, code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d{1,9})-(\\d{0,9})").matcher(range == null ? "" : range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + name + "-" + MEDIA_SIZE + "\"");
        if (m.matches()) {
            from = Integer.parseInt(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + MEDIA_SIZE);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + MEDIA_SIZE);
        }
        byte[] body = new byte[to - from + 1];
        int seed = name.hashCode();
        for (int i = 0; i < body.length; i++) body[i] = (byte) ((from + i) * 31 + seed ^ (from + i) >> 9);
        send(ex, code, name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream", body);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }
}
