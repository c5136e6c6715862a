// Stand-in for the app's web services: a small plain-JDK HTTP server that builds every answer from the data files beside it and the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves app launch, geolocation, catalog, home, clip info, live EPG, livefeed, artists of the month, SSO sign-in,
 * statistics hits, placeholder images and playlists, and the Twitter REST calls (see {@link TwitterApi}).
 * Start it with {@code java -cp <classes> stubserver.StubServer [port]}, or in-process with {@link #start(int)}.
 */
public final class StubServer implements HttpHandler {

    public static final int DEFAULT_PORT = 8765;

    private static final String XML = "text/xml; charset=UTF-8";
    static final String JSON = "application/json; charset=UTF-8";
    static final long MINUTE = 60000L;
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    private static File sDataDir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static Properties sSettings;
    /** Issued token: login, expiry and creation in seconds. */
    private static Map<String, String[]> sTokens;
    private static Map<String, Set<String>> sDevices;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Stub server listening on http://localhost:" + sServer.getAddress().getPort() + "/ (data: " + sDataDir + ")");
    }

    /** Loads the data afresh (settings, tokens, posted statuses and kept requests start over) and listens on the port. */
    public static synchronized void start(int port) throws IOException {
        stop();
        System.setProperty("java.awt.headless", "true");
        sSettings = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(sDataDir, "service.properties")), StandardCharsets.UTF_8)) {
            sSettings.load(reader);
        }
        sTokens = new HashMap<>();
        sDevices = new HashMap<>();
        REQUESTS.clear();
        TwitterApi.load();
        sServer = HttpServer.create(new InetSocketAddress(port), 0);
        sServer.createContext("/", new StubServer());
        sExecutor = Executors.newCachedThreadPool();
        sServer.setExecutor(sExecutor);
        sServer.start();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sExecutor.shutdownNow();
            sServer = null;
        }
    }

    /** Changes a setting of service.properties until the next start, e.g. "update.latestVersion". */
    public static synchronized void setSetting(String key, String value) {
        sSettings.setProperty(key, value);
    }

    /** Every request received since start, as "METHOD /path?query". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    /** The statistics hits (graphite and audience) received since start, as "/stats/...?query". */
    public static List<String> statHits() {
        List<String> hits = new ArrayList<>();
        for (String request : requests()) {
            String uri = request.substring(request.indexOf(' ') + 1);
            if (uri.startsWith("/stats/")) {
                hits.add(uri);
            }
        }
        return hits;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        REQUESTS.add(method + " " + exchange.getRequestURI());
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            synchronized (StubServer.class) {
                reply = route(method, exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body, base,
                        exchange.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.duration != null) {
            exchange.getResponseHeaders().set("X-Content-Duration", reply.duration);
        }
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Reply route(String method, String path, String query, String body, String base, String auth) throws Exception {
        Matcher m;
        if (path.startsWith("/twitter/1.1/")) {
            return TwitterApi.handle(method, path.substring("/twitter/1.1/".length()), params(query, body), auth, base);
        } else if (path.equals("/applaunch.xml")) {
            return xml(appLaunch(base));
        } else if (path.equals("/geoloc.xml")) {
            StringBuilder b = new StringBuilder("<Backstage_Webservices_User_Geolocalisation><GetGeo><content><area>");
            for (String area : sSettings.getProperty("geoloc.areas").split(",")) {
                b.append(el("item", area.trim()));
            }
            return xml(b.append("</area></content></GetGeo></Backstage_Webservices_User_Geolocalisation>"));
        } else if (path.equals("/catalog/catalog.xml")) {
            return xml(catalog());
        } else if (path.equals("/catalog/home.xml")) {
            return xml(home(base));
        } else if ((m = match("/catalog/clip/(\\d+)\\.xml", path)) != null) {
            return clip(m.group(1), base);
        } else if ((m = match("/epg/(\\w+)\\.xml", path)) != null) {
            return epg(m.group(1), base);
        } else if (path.equals("/livefeed.json")) {
            return new Reply(200, JSON, TwitterApi.livefeed(params(query).get("q"), base));
        } else if (path.equals("/artists.json")) {
            return new Reply(200, JSON, artists(base));
        } else if ((m = match("/artists/(\\d+)/image\\.json", path)) != null) {
            List<String[]> artists = table("artists.tsv");
            int index = Integer.parseInt(m.group(1)) - 1;
            return index < 0 || index >= artists.size() ? notFound(path)
                    : new Reply(200, JSON, "{\"url\":" + q(base + "images/artist_" + slug(artists.get(index)[0]) + ".png") + "}");
        } else if (path.equals("/sso") && "POST".equals(method)) {
            return xml(sso(body));
        } else if (path.startsWith("/stats/")) {
            return new Reply(200, "text/plain", "");
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            return png(path);
        } else if ((m = match("/video/clips/(\\d+)_and\\.m3u8", path)) != null) {
            String[] clip = row("clips.tsv", m.group(1), 0);
            return clip == null ? notFound(path) : playlist(clip[4], clip[3]);
        } else if ((m = match("/live/(\\d+)\\.m3u8", path)) != null) {
            String[] channel = row("channels.tsv", m.group(1), 1);
            return channel == null || !"yes".equals(channel[3]) ? notFound(path) : playlist(channel[4], "-1");
        } else if (path.equals("/contest.html")) {
            String[] contest = row("home.tsv", "contest.html", 1);
            return new Reply(200, "text/html; charset=UTF-8", "<html><body><h1>" + x(contest[3]) + "</h1><p>" + x(contest[4]) + "</p></body></html>");
        }
        return notFound(path);
    }

    private static String appLaunch(String base) throws IOException {
        StringBuilder b = new StringBuilder("<channel><item>")
                .append(el("updateFrequency", sSettings.getProperty("update.frequency")))
                .append(el("updateAppStoreUrl", sSettings.getProperty("update.storeUrl")))
                .append(el("updateLatestVersion", sSettings.getProperty("update.latestVersion")))
                .append(el("updateTitle", sSettings.getProperty("update.title")))
                .append(el("updateForce", sSettings.getProperty("update.force")))
                .append(el("updateMessage", sSettings.getProperty("update.message")))
                .append(el("capptain_appid", sSettings.getProperty("capptain.appid")))
                .append(el("wsImagePrefix", base + "images"))
                .append("<chaines>");
        List<String[]> channels = table("channels.tsv");
        for (String[] c : channels) {
            b.append("<chaine>").append(el("id_chaine", c[0])).append(el("id_app", c[1])).append(el("order", c[2])).append(el("title", c[4])).append("</chaine>");
        }
        b.append("</chaines>")
                .append(el("mention", sSettings.getProperty("mention")))
                .append(el("SSO_refresh", sSettings.getProperty("sso.refreshSeconds")))
                .append(el("default_channel", sSettings.getProperty("live.defaultChannel")))
                .append("<urls_direct>");
        for (String[] c : channels) {
            if ("yes".equals(c[3])) {
                b.append("<url_direct>").append(el("id_app", c[1])).append(el("url", base + "live/" + c[1] + ".m3u8")).append("</url_direct>");
            }
        }
        return b.append("</urls_direct>")
                .append(el("catalogue_base_url", base + "catalog/"))
                .append(el("text_geobloc", sSettings.getProperty("geoloc.message")))
                .append(el("url_mediametrie", base + "stats/mediametrie"))
                .append(el("video_base_url", base + "video/"))
                .append(el("tcin", sSettings.getProperty("chapter.tcin")))
                .append(el("graphite_url", base + "stats/graphite"))
                .append("</item></channel>").toString();
    }

    private static String catalog() throws IOException {
        StringBuilder b = new StringBuilder("<catalog><service><serviceItem>")
                .append(el("generatedDate", sSettings.getProperty("catalog.generatedDate"))).append("</serviceItem></service><gnrList>");
        for (String[] c : table("channels.tsv")) {
            b.append("<gnrListItem id=\"").append(c[0]).append("\">").append(el("name", c[4])).append("</gnrListItem>");
        }
        b.append("</gnrList><pgmList>");
        for (String[] p : table("programs.tsv")) {
            String[] clipIds = p[4].split(",");
            b.append("<pgmListItem>").append(el("idGnr", p[0])).append(el("name", p[5]))
                    .append("<img>").append(el("vignette_big", "program_" + clipIds[0] + ".png")).append(el("mea", "program_" + clipIds[0] + "_big.png")).append("</img>")
                    .append(el("prio", p[1])).append(el("publiDate", p[2])).append("<area>").append(el("item", p[3])).append("</area><clpList><vi>");
            for (String clipId : clipIds) {
                b.append(el("id", clipId));
            }
            b.append("</vi></clpList></pgmListItem>");
        }
        b.append("</pgmList><clpList>");
        for (String[] c : table("clips.tsv")) {
            b.append("<clpListItem id=\"").append(c[0]).append("\">").append(el("pdtName", c[4])).append(el("csa", c[2]))
                    .append("<img>").append(el("vignette", "clip_" + c[0] + ".png")).append("</img>").append(el("idGnr", c[1])).append("</clpListItem>");
        }
        return b.append("</clpList></catalog>").toString();
    }

    private static String home(String base) throws IOException {
        StringBuilder b = new StringBuilder("<mea><service>");
        int index = 0;
        for (String[] h : table("home.tsv")) {
            if ("contest".equals(h[0]) && !Boolean.parseBoolean(sSettings.getProperty("home.contest"))) {
                continue;
            }
            // A video address ends with "<clip id>-<title>", the contest page lives on this server.
            String url = "video".equals(h[0]) ? "/replay/" + h[1] + "-" + slug(h[3]) : "contest".equals(h[0]) ? base + h[1] : h[1];
            b.append("<item>").append(el("title", h[3])).append(el("subTitle1", h[4])).append(el("url", url))
                    .append(el("bkgImg", "home_" + (++index) + ".png")).append(el("zone", h[2])).append("</item>");
        }
        return b.append("</service></mea>").toString();
    }

    private static Reply clip(String clipId, String base) throws IOException {
        String[] c = row("clips.tsv", clipId, 0);
        if (c == null) {
            return notFound(clipId);
        }
        StringBuilder b = new StringBuilder("<catalog><category><categoryItem>").append(el("idGnr", c[1])).append("</categoryItem></category>")
                .append(el("clpName", c[4])).append(el("duration", c[3])).append("<chapter>");
        int index = 0;
        for (String chapter : c[5].split(";")) {
            String[] f = chapter.split("\\|");
            b.append("<chapterItem>").append(el("title", f[1])).append(el("singer", f[2])).append(el("tcIn", f[0]))
                    .append("<img>").append(el("vignette", base + "images/chapter_" + clipId + "_" + (++index) + ".png")).append("</img>")
                    .append(el("csa", f[3])).append("</chapterItem>");
        }
        String genre = row("channels.tsv", c[1], 0)[4].toLowerCase(Locale.ROOT);
        b.append("</chapter><asset><assetItem>").append(el("url", "clips/" + clipId + "-and.m3u8")).append("<estat>")
                .append(el("nv1", "musique")).append(el("nv2", genre)).append(el("nv3", "clip")).append(el("nv4", slug(c[4])))
                .append(el("nv5", clipId)).append(el("gnr", "clip")).append(el("flux", "vod"));
        return xml(b.append("</estat></assetItem></asset></catalog>"));
    }

    /** The channel's schedule repeats from local midnight; items run from an hour ago to three hours ahead. */
    private static Reply epg(String epgId, String base) throws IOException {
        List<String[]> slots = new ArrayList<>();
        for (String[] row : table("epg.tsv")) {
            if (row[0].equals(epgId)) {
                slots.add(row);
            }
        }
        if (slots.isEmpty()) {
            return notFound(epgId);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        StringBuilder b = new StringBuilder("<Backstage_Webservices_Video_Clip><GuideTv><content><channel>");
        long start = midnight.getTimeInMillis();
        for (int i = 0; start < now + 180 * MINUTE; i++) {
            String[] slot = slots.get(i % slots.size());
            long end = start + Long.parseLong(slot[1]) * MINUTE;
            if (end > now - 60 * MINUTE) {
                b.append("<item>").append(el("id", start / MINUTE)).append(el("id_pgm_replay", slot[2])).append(el("title_program", slot[3]))
                        .append(el("subtitle", slot[4])).append(el("image", base + "images/epg_" + slot[2] + ".png"))
                        .append(el("date_diffusion", format.format(new Date(start)))).append(el("date_end", format.format(new Date(end)))).append("</item>");
            }
            start = end;
        }
        return xml(b.append("</channel></content></GuideTv></Backstage_Webservices_Video_Clip>"));
    }

    private static String artists(String base) throws IOException {
        StringBuilder b = new StringBuilder("[");
        int index = 0;
        for (String[] a : table("artists.tsv")) {
            b.append(index == 0 ? "" : ",").append("{\"lastname\":").append(q(a[0] + "||" + a[1]))
                    .append(",\"firstname\":").append(q(a[2])).append(",\"bio\":").append(q(a[5]))
                    .append(",\"published_at\":").append(q(a[3])).append(",\"image\":{\"copyright\":").append(q(a[4]))
                    .append(",\"_links\":{\"url\":{\"href\":").append(q(base + "artists/" + (++index) + "/image.json")).append("}}}}");
        }
        return b.append("]").toString();
    }

    /** Signs in with a login and password (issuing a token) or checks a token; answers the SSO status codes. */
    private static String sso(String body) {
        int status;
        String token = null;
        String[] session = null;
        long now = System.currentTimeMillis() / 1000;
        try {
            Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            String login = text(request, "Login");
            token = text(request, "AuthToken");
            if (!"OTT_AUTH.Authentication".equals(text(request, "ScriptInfo")) || (login == null) == (token == null)) {
                status = -2;
            } else if (token != null) {
                session = sTokens.get(token);
                status = session == null ? -7 : Long.parseLong(session[1]) <= now ? -6 : 1;
            } else {
                String[] user = row("users.tsv", login, 0);
                Set<String> devices = sDevices.containsKey(login) ? sDevices.get(login) : new HashSet<String>();
                String device = text(request, "DeviceKeyId");
                if (user == null || !user[1].equals(text(request, "Password"))) {
                    status = -3;
                } else if (!"yes".equals(user[3])) {
                    status = -4;
                } else if (!devices.contains(device) && devices.size() >= Integer.parseInt(user[2])) {
                    status = -5;
                } else {
                    devices.add(device);
                    sDevices.put(login, devices);
                    token = UUID.randomUUID().toString();
                    session = new String[] {login, String.valueOf(now + Long.parseLong(sSettings.getProperty("sso.tokenLifetimeSeconds"))), String.valueOf(now)};
                    sTokens.put(token, session);
                    status = 1;
                }
            }
        } catch (SAXException e) {
            status = -2;
        } catch (Exception e) {
            status = -1;
        }
        StringBuilder b = new StringBuilder("<RestCallResult>").append(el("Status", status));
        if (status == 1) {
            b.append("<Output>").append(el("AuthToken", token)).append(el("Expirationdate", session[1])).append(el("CreationDate", session[2])).append("</Output>");
        }
        return b.append("</RestCallResult>").toString();
    }

    /** The stand-in renderer reads the duration (seconds, -1 for live) from the X-Content-Duration header. */
    private static Reply playlist(String title, String seconds) {
        // Per RFC 8216, an HLS media playlist needs an #EXT-X-TARGETDURATION tag, a media segment
        // URI after each #EXTINF, and a duration that is not negative. This body has none of
        // these, and the live value -1 is not a valid duration, so a player that follows the
        // standard gets no media from it; it carries only the title and the duration.
        Reply reply = new Reply(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXTINF:" + seconds + "," + title + "\n");
        reply.duration = seconds;
        return reply;
    }

    /** A blank placeholder, its colour taken from its name, bigger for "big" names. */
    private static Reply png(String name) throws IOException {
        boolean big = name.contains("big");
        BufferedImage image = new BufferedImage(big ? 640 : 320, big ? 360 : 180, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.3f, 0.8f));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    static List<String[]> table(String name) throws IOException {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(sDataDir, name)), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        }
        return rows;
    }

    private static String[] row(String table, String key, int column) throws IOException {
        for (String[] row : table(table)) {
            if (row[column].equals(key)) {
                return row;
            }
        }
        return null;
    }

    static Map<String, String> params(String... encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pairs : encoded) {
            if (pairs != null && !pairs.isEmpty()) {
                for (String pair : pairs.split("&")) {
                    int equals = pair.indexOf('=');
                    params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static Matcher match(String regex, String path) {
        Matcher matcher = Pattern.compile(regex).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static String slug(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String el(String name, Object value) {
        return "<" + name + ">" + x(String.valueOf(value)) + "</" + name + ">";
    }

    /** A JSON string literal. */
    static String q(String text) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static String x(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply xml(CharSequence document) {
        return new Reply(200, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + document);
    }

    private static Reply notFound(String what) {
        return new Reply(404, "text/plain", "Not found: " + what);
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        String duration;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        Reply(int code, String type, String body) {
            this(code, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
