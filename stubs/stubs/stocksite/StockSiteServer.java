// Stand-in for the stock site (the agency site whose sales LiveStock follows), for runs and tests on loopback.
// A plain-JDK HTTP server on 127.0.0.1 that serves every endpoint the app calls, in the shape its parsing code
// reads: XML-RPC, web sign-in, HTML pages, CSV downloads, the Atom news feed, thumbnails and the developer's
// extra-data page, all computed from one account's data file (SiteData). Plain HTTP only; every site host
// (secure, www, image CDN, API host, the developer's host) is served from this one origin, paths kept as the app
// writes them, with a leading "/gb" optional.
package stubs.stocksite;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.stocksite.SiteData.*;

public final class StockSiteServer {
    /** Path of the XML-RPC endpoint (api_login_url / api_url); any POST whose body is a methodCall is also taken as XML-RPC. */
    public static final String XMLRPC_PATH = "/webservices/xmlrpc/";
    /** Path of the developer's extra-data page (extra_data_url). */
    public static final String EXTRA_DATA_PATH = "/livestock/extradata.html";
    public static final String SIGN_IN_PATH = "/sign-in/aHR0cDovL3d3dy5pc3RvY2twaG90by5jb20vaXN0b2NrX25ld3NfcnNzLnBocAo=";
    public static final String SESSION_COOKIE = "stocksite_session";
    public static final String DEFAULT_DATA_FILE = "stubs/stocksite-data.json";

    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy"),
            SALE = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm 'GMT'", Locale.US),
            MDY = DateTimeFormatter.ofPattern("MM/dd/yy"),
            DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            MONTH = DateTimeFormatter.ofPattern("yyyy-MM"),
            MAIL = DateTimeFormatter.ofPattern("dd/MM/yyyy'&nbsp;'HH:mm"),
            FEED = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss '+0000'", Locale.US),
            SERIAL = DateTimeFormatter.ofPattern("yyyyMMddHHmm");
    private static final Pattern PROTECTED = Pattern.compile("/(my_uploads|license_earnings|license_availableoptions_popup|file_downloads"
            + "|my_uploads_partner_program|sitemail|sitemail_read|user_view|ajax_tabcontroller|stats_download)\\.php"
            + "|/my-account/my-uploads/(gisales|subscriptions)/(\\d+)/.*");
    private static final String CSV_COLUMNS = "File Royalties ($),Print Royalties ($),Extended License Royalties ($),Total Royalties ($),"
            + "Partner Program Royalty,G.I. Sales Royalties ($),File Downloads,Print Downloads,Extended License Downloads,Total Downloads,"
            + "Partner Program Downloads,G.I. Sales Downloads,Referral Earning ($),Accepted Files,Rejected Files,Deactivated Files,"
            + "May Resubmit Files,Drawings ($),Admin Adjustment ($),Photo Downloads,Illustration Downloads,Flash Downloads,Video Downloads,Audio Downloads";

    private final SiteData d;
    private final int wantedPort;
    private HttpServer server;
    private ExecutorService pool;
    private volatile boolean refuseAll;
    private final Random random = new Random();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> rpcMethods = Collections.synchronizedList(new ArrayList<String>());
    private final Set<String> webSessions = ConcurrentHashMap.newKeySet(), rpcSessions = ConcurrentHashMap.newKeySet(),
            xsrfTokens = ConcurrentHashMap.newKeySet(), formTokens = ConcurrentHashMap.newKeySet();

    public StockSiteServer(String dataFile) throws IOException { this(new File(dataFile), 0); }
    public StockSiteServer(File dataFile, int port) throws IOException { d = new SiteData(dataFile); wantedPort = port; }

    public synchronized StockSiteServer start() throws IOException {
        // Port 0 lets the system pick a free port, and getPort() and origin() read the address
        // actually bound, so they only work after start().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) { Thread t = new Thread(r, "stocksite"); t.setDaemon(true); return t; }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() { public void handle(HttpExchange ex) { serve(ex); } });
        server.start();
        return this;
    }
    public synchronized void stop() { if (server != null) { server.stop(0); pool.shutdownNow(); server = null; } }
    public int getPort() { return server.getAddress().getPort(); }
    public String origin() { return "http://127.0.0.1:" + getPort(); }
    public SiteData data() { return d; }
    /** "METHOD /raw/path?query", with " [xmlrpcMethod]" appended for XML-RPC calls, oldest first. */
    public List<String> requests() { synchronized (requests) { return new ArrayList<String>(requests); } }
    public List<String> xmlRpcMethods() { synchronized (rpcMethods) { return new ArrayList<String>(rpcMethods); } }
    public void clearRequests() { requests.clear(); rpcMethods.clear(); }
    /** When on, every request is answered 500 (403 for the sign-in endpoints). */
    public void setRefuseAll(boolean refuse) { refuseAll = refuse; }

    /** Manual tries: java stubs.stocksite.StockSiteServer [dataFile] [port] (either order; defaults: stubs/stocksite-data.json, a free port). */
    public static void main(String[] a) throws Exception {
        String file = DEFAULT_DATA_FILE;
        int port = 0;
        for (String x : a) if (x.matches("\\d+")) port = Integer.parseInt(x); else file = x;
        StockSiteServer s = new StockSiteServer(new File(file), port).start();
        System.out.println(s.origin());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ transport

    private static final class Reply {
        final int status; final String type; final byte[] body; final List<String[]> headers = new ArrayList<String[]>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        Reply(int status, String type, String body) { this(status, type, body.getBytes(StandardCharsets.UTF_8)); }
        Reply header(String k, String v) { headers.add(new String[]{k, v}); return this; }
    }
    private static Reply html(String title, String body) {
        return new Reply(200, "text/html; charset=UTF-8", "<!DOCTYPE html>\n<html>\n<head><title>" + esc(title)
                + "</title></head>\n<body>\n" + body + "\n</body>\n</html>\n");
    }
    private static Reply status(int code) { return new Reply(code, "text/plain; charset=UTF-8", "status " + code + "\n"); }

    private void serve(HttpExchange ex) {
        String method = ex.getRequestMethod();
        URI u = ex.getRequestURI();
        String line = method + " " + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery());
        Reply r;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = u.getRawPath().startsWith("/gb/") ? u.getRawPath().substring(3) : u.getRawPath();
            Map<String, String> query = form(u.getRawQuery(), "UTF-8");
            String head = new String(body, 0, Math.min(body.length, 64), StandardCharsets.ISO_8859_1).trim();
            // XML-RPC is picked out before refuseAll is checked, so the method name still reaches
            // the log, and xmlRpc refuses on its own after reading it. The prefix test leaves out
            // the trailing slash, so /webservices/xmlrpc matches too, and a POST to any path whose
            // body opens with an XML declaration or methodCall is also taken as XML-RPC.
            if ("POST".equals(method) && (path.startsWith(XMLRPC_PATH.substring(0, XMLRPC_PATH.length() - 1)) || head.startsWith("<?xml") || head.startsWith("<methodCall"))) {
                String[] name = {null};
                r = xmlRpc(body, query, name);
                line += " [" + name[0] + "]";
                if (name[0] != null) rpcMethods.add(name[0]);
            } else if (refuseAll) {
                r = status(path.startsWith("/sign-in") || path.startsWith("/api/authorization") ? 403 : 500);
            } else {
                r = route(method, path, query, body, ex.getRequestHeaders());
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=UTF-8", "stand-in error: " + e + "\n");
        }
        requests.add(line);
        try {
            Headers h = ex.getResponseHeaders();
            for (String[] kv : r.headers) h.add(kv[0], kv[1]);
            // A length of -1 tells HttpExchange that no body follows; HEAD replies still carry the
            // Content-Type, but 204 replies do not.
            boolean noBody = "HEAD".equals(method) || r.status == 204 || r.status == 304 || r.body.length == 0;
            if (r.status != 204) h.set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, noBody ? -1 : r.body.length);
            if (!noBody) ex.getResponseBody().write(r.body);
        } catch (IOException ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, Headers h) throws Exception {
        if (path.startsWith("/sign-in")) return "POST".equals(method) ? formLogin(body, h) : signInPage();
        if (path.equals("/api/authorization")) return jsonLogin(body, h);
        if (path.startsWith("/webservices/feeds")) return feed();
        if (path.startsWith("/file_thumbview_approve/")) return thumbnail(path);
        if (path.equals(EXTRA_DATA_PATH)) return extraData();
        Matcher m = PROTECTED.matcher(path);
        if (!m.matches()) return status(404);
        // The redirect target is an absolute URL on this origin, so following it stays on this
        // server.
        if (!signedIn(h)) return new Reply(302, "text/plain; charset=UTF-8", "sign in\n").header("Location", origin() + SIGN_IN_PATH);
        int page = num(q.get("page"), 1);
        // group(2) is set only for the gisales and subscriptions paths, and their page number is
        // the digits in the path rather than the page query.
        if (m.group(2) != null) return m.group(2).equals("gisales") ? countList("gi", num(m.group(3), 1)) : subscriptionList(num(m.group(3), 1));
        String name = m.group(1);
        if (name.equals("my_uploads")) return uploads(page);
        if (name.equals("license_earnings")) return licenseEarnings(page);
        if (name.equals("license_availableoptions_popup")) return licenseOptions(num(q.get("id"), 0));
        if (name.equals("file_downloads")) return fileDownloads(q.get("PageSetting"), num(q.get("id"), 0), page);
        if (name.equals("my_uploads_partner_program")) return countList("partner", page);
        if (name.equals("sitemail")) return sitemailList();
        if (name.equals("sitemail_read")) return sitemailRead(num(q.get("ID"), 0));
        if (name.equals("user_view")) return userView();
        if (name.equals("ajax_tabcontroller")) return statsTab(form(new String(body, StandardCharsets.ISO_8859_1), charset(h)));
        // Only stats_download.php is left at this point; any type other than daily, or none, gives
        // the monthly CSV.
        return csv("daily".equals(q.get("type")));
    }

    // ------------------------------------------------------------------ sign-in

    private String token() { synchronized (random) { return Long.toHexString(random.nextLong() | Long.MIN_VALUE); } }

    private boolean signedIn(Headers h) {
        List<String> cookies = h.get("Cookie");
        if (cookies != null) for (String c : cookies) for (String part : c.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(SESSION_COOKIE) && webSessions.contains(kv[1])) return true;
        }
        return false;
    }
    private Reply withSession(Reply r) {
        String id = token();
        webSessions.add(id);
        return r.header("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
    }
    private Reply signInPage() {
        String xsrf = token(), ft = token();
        xsrfTokens.add(xsrf);
        formTokens.add(ft);
        return html("Sign in", "<h1>Sign in</h1>\n<form method=\"post\" action=\"" + SIGN_IN_PATH + "\">\n"
                + "<input type=\"hidden\" name=\"signinFormtoken\" value=\"" + ft + "\">\n"
                + "<input type=\"text\" name=\"identity\"> <input type=\"password\" name=\"credential\">\n"
                + "<input type=\"submit\" name=\"submit\" value=\"Sign In\">\n</form>").header("Set-Cookie", "XSRF-TOKEN=" + xsrf + "; Path=/");
    }
    /** L3: JSON sign-in; needs the X-XSRF-TOKEN header from the sign-in page's cookie. 200 + session cookie, or 401/403. */
    @SuppressWarnings("unchecked")
    private Reply jsonLogin(byte[] body, Headers h) {
        String json = "application/json";
        String x = h.getFirst("X-XSRF-TOKEN");
        // The XSRF token is only checked for membership and stays in the set, so one sign-in page
        // can back several JSON sign-ins; formLogin, by contrast, removes its form token on first
        // use.
        if (x == null || !xsrfTokens.contains(x)) return new Reply(403, json, "{\"error\":\"missing or unknown XSRF token\"}");
        Map<String, Object> m;
        try { m = (Map<String, Object>) new SiteData.Json(new String(body, StandardCharsets.UTF_8)).value(); }
        catch (RuntimeException e) { return new Reply(400, json, "{\"error\":\"bad JSON\"}"); }
        if (!d.username.equals(m.get("identity")) || !d.password.equals(m.get("credential")))
            return new Reply(401, json, "{\"error\":\"wrong member name or password\"}");
        return withSession(new Reply(200, json, "{\"status\":\"ok\"}"));
    }
    /** L4: form sign-in; needs a signinFormtoken issued by the sign-in page (used once). 200 and a page + session cookie, or 401/403. */
    private Reply formLogin(byte[] body, Headers h) throws UnsupportedEncodingException {
        Map<String, String> f = form(new String(body, StandardCharsets.ISO_8859_1), charset(h));
        String ft = f.get("signinFormtoken");
        if (ft == null || !formTokens.remove(ft)) return status(403);
        if (!d.username.equals(f.get("identity")) || !d.password.equals(f.get("credential"))) return status(401);
        return withSession(html("Signed in", "<p>Signed in as " + esc(d.username) + ".</p>"));
    }

    // ------------------------------------------------------------------ XML-RPC

    private Reply xmlRpc(byte[] body, Map<String, String> query, String[] name) throws Exception {
        Document doc;
        try { doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)); }
        catch (Exception e) { return fault(-32700, "parse error: " + e.getMessage()); }
        NodeList names = doc.getElementsByTagName("methodName");
        name[0] = names.getLength() == 0 ? "" : names.item(0).getTextContent().trim();
        // The method name is read before the refusal, so serve can log it even while every call
        // gets 500.
        if (refuseAll) return status(500);
        Map<String, Object> p = new HashMap<String, Object>();
        NodeList members = doc.getElementsByTagName("member");
        for (int i = 0; i < members.getLength(); i++) {
            Element mb = (Element) members.item(i);
            Node n = mb.getElementsByTagName("name").item(0), v = mb.getElementsByTagName("value").item(0);
            if (n != null && v != null) p.put(n.getTextContent().trim(), scalar((Element) v));
        }
        // Only the part after the last dot counts, lower-cased and without an api_ prefix, so both
        // x.api_getAccountInfo and getaccountinfo reach the same branch.
        String m = name[0].substring(name[0].lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (m.startsWith("api_")) m = m.substring(4);
        // Every method, login included, is checked against the data file's apiKey first; a call
        // without an apiKey member compares against null and gets fault 2.
        if (!d.apiKey.equals(p.get("apiKey"))) return fault(2, "Invalid API key");
        if (m.equals("login")) {
            String sid = "";
            if (d.username.equals(p.get("loginMembername")) && d.password.equals(p.get("loginPassword"))) rpcSessions.add(sid = "S" + token());
            // A wrong name or password is not a fault: the reply is the usual string, with an
            // empty sessionid attribute and an error element inside.
            return rpc("<rsp sessionid=\"" + sid + "\">" + (sid.isEmpty() ? "<error code=\"100\" msg=\"Invalid member name or password\"/>" : "") + "</rsp>");
        }
        String sid = query.get("sessionID");
        // The session id comes from the sessionID query of the URL, not from the call's
        // parameters, and it must be one that this server's login issued.
        if (sid == null || !rpcSessions.contains(sid)) return fault(3, "Invalid session");
        StringBuilder b = new StringBuilder("<rsp sessionid=\"").append(esc(sid)).append("\">");
        if (m.equals("getaccountinfo")) {
            int unread = 0;
            for (Mail x : d.mails) if (!x.read) unread++;
            b.append("<accountInfo accountBalance=\"").append(esc(d.balance)).append("\" totalDownloads=\"").append(d.sales.size())
                    .append("\" totalUploads=\"").append(d.files.size()).append("\" totalEarnings=\"").append(SiteData.money(SiteData.sum(d.sales)))
                    .append("\" newSiteMails=\"").append(unread).append("\" totalPendingUploads=\"").append(d.pendingUploads).append("\"/>")
                    .append("<member memberID=\"").append(esc(d.memberId)).append("\" membername=\"").append(esc(d.username))
                    .append("\" membersince=\"").append(d.memberSince).append("\"/>");
        } else if (m.equals("getmemberinfo")) {
            if (!d.memberId.equals(String.valueOf(p.get("userID")))) return fault(4, "No such member");
            for (String[] s : d.uploadStatus)
                b.append("<fileType type=\"").append(esc(s[0])).append("\" uploadstatus=\"").append(esc(s[1])).append("\" exclusive=\"").append(esc(s[2])).append("\"/>");
        } else if (m.equals("getrecentlyinspected")) {
            for (int pass = 0; pass < 2; pass++) {
                b.append(pass == 0 ? "<acceptedImageList>" : "<rejectedImageList>");
                for (Inspection i : d.inspections)
                    if (i.accepted == (pass == 0))
                        b.append("<image fileid=\"").append(i.file).append(pass == 0 ? "" : "\" reason=\"" + esc(i.reason)).append("\"/>");
                b.append(pass == 0 ? "</acceptedImageList>" : "</rejectedImageList>");
            }
        } else if (m.equals("getprivateimageinfo")) {
            FileRec f = d.file(num(p.get("fileID"), 0));
            if (f == null) return fault(404, "No such file of this member");
            List<Sale> s = d.siteSales(f.id);
            b.append("<image fileid=\"").append(f.id).append("\" title=\"").append(esc(f.title)).append("\" type=\"").append(esc(f.type))
                    .append("\" taxonomyid=\"").append(f.taxonomyId).append("\" totalroyalty=\"").append(SiteData.money(SiteData.sum(s)))
                    .append("\" totaldownloads=\"").append(s.size()).append("\" lastdownloaddate=\"").append(s.isEmpty() ? "" : DAY.format(s.get(0).date))
                    .append("\" totalviews=\"").append(f.views).append("\" creationdate=\"").append(DAY.format(f.uploaded)).append("\"/>")
                    .append("<description>").append(esc(f.description)).append("</description>")
                    .append("<licenseType>").append(f.licenseType).append("</licenseType><files>");
            for (Map.Entry<String, Integer> e : f.sizes.entrySet())
                b.append("<file size=\"").append(esc(e.getKey())).append("\" credits=\"").append(e.getValue()).append("\"/>");
            b.append("</files>");
        } else if (m.equals("getdailystats") || m.equals("getmonthlystats")) {
            boolean daily = m.equals("getdailystats");
            int year = num(p.get("year"), 0), month = num(p.get("month"), 0);
            TreeMap<Integer, List<Sale>> by = new TreeMap<Integer, List<Sale>>();
            for (Sale s : d.sales)
                if (s.date.getYear() == year && (!daily || s.date.getMonthValue() == month)) bucket(by, daily ? s.date.getDayOfMonth() : s.date.getMonthValue()).add(s);
            for (Map.Entry<Integer, List<Sale>> e : by.entrySet())
                b.append(daily ? "<dayStats day=\"" : "<monthStats month=\"").append(e.getKey()).append("\" download=\"").append(e.getValue().size())
                        .append("\" royalty=\"").append(SiteData.money(SiteData.sum(e.getValue()))).append("\"/>");
        } else if (m.equals("listlightboxes")) {
            for (Lightbox l : d.lightboxes)
                b.append("<lightbox lightboxid=\"").append(l.id).append("\" name=\"").append(esc(l.name)).append("\" public=\"").append(esc(l.isPublic))
                        .append("\" itemcount=\"").append(l.items.size()).append("\" views=\"").append(l.views).append("\"/>");
        } else if (m.equals("lightboxcontents")) {
            Lightbox l = null;
            for (Lightbox x : d.lightboxes) if (x.id == num(p.get("lightboxID"), 0)) l = x;
            if (l == null) return fault(404, "No such lightbox");
            // Both paging values are at least 1. With 5 items, perPage 2 and page 3, the loop runs
            // from index 4 to index 4; a page past the end lists nothing but still reports
            // totalitems.
            int per = Math.max(1, num(p.get("perPage"), 200)), pg = Math.max(1, num(p.get("page"), 1));
            b.append("<imageList totalitems=\"").append(l.items.size()).append("\" page=\"").append(pg).append("\" perPage=\"").append(per).append("\">");
            for (int i = (pg - 1) * per; i < Math.min(l.items.size(), pg * per); i++) {
                Item it = l.items.get(i);
                b.append("<image fileid=\"").append(it.fileId).append("\" membername=\"").append(esc(it.member)).append("\" type=\"")
                        .append(esc(it.type)).append("\" title=\"").append(esc(it.title)).append("\"/>");
            }
            b.append("</imageList>");
        } else {
            return fault(1, "Unknown method " + name[0]);
        }
        return rpc(b.append("</rsp>").toString());
    }
    private static Object scalar(Element value) {
        for (Node c = value.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() != Node.ELEMENT_NODE) continue;
            String t = c.getTextContent().trim(), tag = c.getNodeName();
            if (tag.equals("int") || tag.equals("i4") || tag.equals("i8")) return Integer.valueOf(t);
            if (tag.equals("boolean")) return t.equals("1") || t.equalsIgnoreCase("true");
            if (tag.equals("double")) return Double.valueOf(t);
            return c.getTextContent();
        }
        return value.getTextContent();
    }
    /** The app parses the returned string as an XML document, so every reply is one XML-RPC string holding it. */
    private static Reply rpc(String inner) {
        return new Reply(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><params><param><value><string>"
                + esc(inner) + "</string></value></param></params></methodResponse>\n");
    }
    private static Reply fault(int code, String msg) {
        return new Reply(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse><fault><value><struct>"
                + "<member><name>faultCode</name><value><int>" + code + "</int></value></member>"
                + "<member><name>faultString</name><value><string>" + esc(msg) + "</string></value></member>"
                + "</struct></value></fault></methodResponse>\n");
    }

    // ------------------------------------------------------------------ HTML pages

    private <T> List<T> slice(List<T> l, int page) {
        // With pageSize 20, page 2 covers indexes 20 to 39. Page 0 or less starts at 0, like page
        // 1; a page past the end gives a new empty list, and any other page gives a subList view.
        int from = Math.max(0, (page - 1) * d.pageSize);
        return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + d.pageSize));
    }
    private static String thumb(int id) { return "/file_thumbview_approve/" + id + "/3/stock-photo-" + id + "-.jpg"; }
    private static String money(long c) { return "$" + SiteData.money(c); }

    /** Files ordered by the newest sale of the given kinds (files with none last, by id). */
    private List<FileRec> filesByLatest(final String... kinds) {
        List<FileRec> l = new ArrayList<FileRec>(d.files);
        Collections.sort(l, new Comparator<FileRec>() {
            public int compare(FileRec a, FileRec b) {
                List<Sale> sa = d.sales(a.id, kinds), sb = d.sales(b.id, kinds);
                if (sa.isEmpty() || sb.isEmpty()) return sa.isEmpty() == sb.isEmpty() ? a.id - b.id : sa.isEmpty() ? 1 : -1;
                int c = sb.get(0).date.compareTo(sa.get(0).date);
                return c != 0 ? c : a.id - b.id;
            }
        });
        return l;
    }

    /** H1: my_uploads.php?order=LastDownload&page=N — files by last download, count = on-site sales; a page past the last one has no table. */
    private Reply uploads(int page) {
        List<FileRec> files = slice(filesByLatest("credit", "subscription", "el"), page);
        if (files.isEmpty() && page > 1) return html("My uploads", "<h1>My uploads</h1>\n<p>No files on this page.</p>");
        StringBuilder b = new StringBuilder("<h1>My uploads</h1>\n<table class=\"data\">\n<tr class=\"head\"><th>File</th><th>Downloads</th><th>Last download</th></tr>\n");
        int n = 0;
        for (FileRec f : files) {
            List<Sale> s = d.siteSales(f.id);
            b.append("<tr class=\"").append(n++ % 2 == 0 ? "odd" : "even").append("\"><td><a href=\"file_downloads.php?id=").append(f.id)
                    .append("\"><img src=\"").append(thumb(f.id)).append("\" alt=\"\"></a></td><td><a href=\"file_downloads.php?id=").append(f.id)
                    .append("\">").append(s.size()).append("</a></td><td class=\"c\">").append(s.isEmpty() ? "-" : DMY.format(s.get(0).date)).append("</td></tr>\n");
        }
        return html("My uploads", b.append("</table>").toString());
    }

    /** H2: license_earnings.php — extended licences, newest first. */
    private Reply licenseEarnings(int page) {
        StringBuilder b = new StringBuilder("<h1>Extended license earnings</h1>\n<table class=\"data\">\n<tr><th></th><th>File</th><th>Date</th><th>Royalty</th><th>Options</th></tr>\n");
        for (Sale s : slice(d.sales(0, "el"), page)) {
            FileRec f = d.file(s.file);
            String media = d.media(s.file), icon = media.equals("Audio") ? "cassette" : media.toLowerCase(Locale.ROOT);
            b.append("<tr><td><span class=\"icons ").append(icon).append("\"></span></td><td><a href=\"file_closeup_edit.php?id=").append(s.file).append("\">")
                    .append(esc(f == null ? "" : f.title)).append("</a></td><td class=\"c\">").append(MDY.format(s.date)).append("</td><td>").append(money(s.cents))
                    .append("</td><td><a href=\"#\" onclick=\"window.open('license_availableoptions_popup.php?id=").append(s.licenseId)
                    .append("','opts');return false;\">options</a></td></tr>\n");
        }
        return html("Extended license earnings", b.append("</table>").toString());
    }

    /** H3: license_availableoptions_popup.php?id=L — one &lt;li&gt; per option bought. */
    private Reply licenseOptions(int id) {
        StringBuilder b = new StringBuilder("<h2>Options</h2>\n<ul>\n");
        for (Sale s : d.sales(0, "el")) if (s.licenseId == id) for (String o : s.options) b.append("<li>").append(esc(o)).append("</li>\n");
        return html("License options", b.append("</ul>").toString());
    }

    /** H4, H6, H8, H9b: file_downloads.php?[PageSetting=X&]page=P&id=F — one file's sales of one kind, newest first. */
    private Reply fileDownloads(String setting, int id, int page) {
        FileRec f = d.file(id);
        if (f == null) return status(404);
        String kind = setting == null ? "credit" : setting.equals("PartnerProgram") ? "partner" : setting.equals("GISales") ? "gi" : setting.equals("Subscriptions") ? "subscription" : null;
        if (kind == null) return status(404);
        StringBuilder b = new StringBuilder("<h2 class=\"np\"><a href=\"file_closeup.php?id=").append(id).append("\">").append(esc(f.title)).append("</a></h2>\n");
        if (setting != null) b.append("<form action=\"file_downloads.php?PageSetting=").append(setting).append("&amp;id=").append(id).append("\" method=\"get\"></form>\n");
        b.append("<table class=\"reporttable\">\n<tr><th>").append(kind.equals("credit") ? "Date</th><th>Size</th><th>License</th><th>Royalty"
                : kind.equals("subscription") ? "#</th><th>Date</th><th>Royalty" : "Date</th><th>" + (kind.equals("gi") ? "Agency" : "Partner") + "</th><th>Royalty").append("</th></tr>\n");
        List<Sale> all = d.sales(id, kind);
        // n is the number of rows before this page, and subscription rows are numbered down from
        // the total, so with 45 sales and pageSize 20, page 2 starts at 25.
        int n = (Math.max(1, page) - 1) * d.pageSize;
        for (Sale s : slice(all, page)) {
            String date = SALE.format(s.date);
            if (kind.equals("credit")) {
                String dims = DIMS.get(s.size);
                b.append("<tr><td>").append(date).append("</td><td>").append(esc(s.size)).append(dims == null ? "" : " (" + dims + ")").append("</td><td>")
                        .append(esc(s.license)).append("</td><td>").append(money(s.cents)).append("</td></tr>\n");
            } else if (kind.equals("subscription")) {
                b.append("<tr><td>").append(all.size() - n++).append("</td><td><div>").append(date).append("</div></td><td>").append(money(s.cents)).append(" USD</td></tr>\n");
            } else {
                b.append("<tr><td>").append(date).append("</td><td>").append(esc(s.party)).append("</td><td>").append(money(s.cents)).append(" USD</td></tr>\n");
            }
        }
        return html("File downloads", b.append("</table>").toString());
    }
    private static final Map<String, String> DIMS = new HashMap<String, String>();
    static {
        String[] dims = {"XSmall", "425x282", "Small", "849x565", "Medium", "1698x1130", "Large", "2508x1672", "XLarge", "3744x2496", "XXLarge", "4992x3328", "XXXLarge", "6000x4000"};
        for (int i = 0; i < dims.length; i += 2) DIMS.put(dims[i], dims[i + 1]);
    }

    /** H5 (partner) and H7 (gi): files by royalty of that kind, "count (this month)" / "count(this month)". */
    private Reply countList(final String kind, int page) {
        List<FileRec> l = new ArrayList<FileRec>(d.files);
        Collections.sort(l, new Comparator<FileRec>() {
            public int compare(FileRec a, FileRec b) {
                int c = Long.compare(SiteData.sum(d.sales(b.id, kind)), SiteData.sum(d.sales(a.id, kind)));
                return c != 0 ? c : a.id - b.id;
            }
        });
        boolean pp = kind.equals("partner");
        StringBuilder b = new StringBuilder(pp ? "<div id=\"wrapper\">\n<h1>Partner program</h1>\n<p><a href=\"my_uploads_partner_program.php?order=Royalty&amp;page=1\">by royalty</a></p>\n"
                : "<div id=\"wrapper\">\n<h1>Agency partner sales</h1>\n");
        b.append("<table class=\"data\">\n<tr><th></th><th>File</th><th>Type</th><th>Downloads</th></tr>\n");
        for (FileRec f : slice(l, page)) {
            List<Sale> s = d.sales(f.id, kind);
            int month = 0;
            for (Sale x : s) if (x.date.getYear() == d.today.getYear() && x.date.getMonthValue() == d.today.getMonthValue()) month++;
            if (pp) b.append("<tr><td class=\"thumb\"><a href=\"file_closeup_edit.php?id=").append(f.id).append("\"><img src=\"").append(thumb(f.id))
                    .append("\" alt=\"\"></a></td><td>").append(esc(f.title)).append("</td><td>").append(f.media).append("</td><td>").append(s.size()).append(" (").append(month).append(")</td></tr>\n");
            else b.append("<tr><td><img src=\"").append(thumb(f.id)).append("\" alt=\"\"></td><td><a href=\"file_closeup_edit.php?id=").append(f.id).append("\">")
                    .append(esc(f.title)).append("</a></td><td>").append(f.media).append("</td><td>").append(s.size()).append("(").append(month).append(")</td></tr>\n");
        }
        return html(pp ? "Partner program" : "Agency partner sales", b.append("</table>\n</div>").toString());
    }

    /** H9: my-account/my-uploads/subscriptions/N/lastsubdl/desc — files by last subscription download. */
    private Reply subscriptionList(int page) {
        StringBuilder b = new StringBuilder("<table class=\"filters\"><tr class=\"f\"><td>Subscription downloads</td></tr></table>\n")
                .append("<table class=\"data\">\n<tr class=\"head\"><th>File</th><th>Title</th><th>Type</th><th>Downloads</th></tr>\n");
        for (FileRec f : slice(filesByLatest("subscription"), page))
            b.append("<tr class=\"odd\"><td><a href=\"file_closeup.php?id=").append(f.id).append("\"><img src=\"").append(thumb(f.id)).append("\" alt=\"\"></a></td><td>")
                    .append(esc(f.title)).append("</td><td>").append(f.media).append("</td><td>").append(d.sales(f.id, "subscription").size()).append("</td></tr>\n");
        return html("Subscription downloads", b.append("</table>").toString());
    }

    /** H10: sitemail.php — newest 20 messages: icon | sender | subject | date. */
    private Reply sitemailList() {
        StringBuilder b = new StringBuilder("<h1>Sitemail</h1>\n<table class=\"reporttable\">\n<tr><th></th><th>From</th><th>Subject</th><th>Date</th></tr>\n");
        for (Mail m : d.mails.subList(0, Math.min(20, d.mails.size())))
            b.append("<tr><td><img src=\"/i/").append(m.read ? "read" : "unread").append(".gif\" alt=\"").append(m.read ? "Read" : "Unread").append("\"></td><td>")
                    .append(esc(m.from)).append("</td><td><a href=\"sitemail_read.php?ID=").append(m.id).append("\">\n\t").append(esc(m.subject))
                    .append("</a></td><td>").append(MAIL.format(m.date)).append("</td></tr>\n");
        return html("Sitemail", b.append("</table>").toString());
    }

    /** H11: sitemail_read.php?ID=M — the body sits after the last horBorder divider inside the message-table markers. */
    private Reply sitemailRead(int id) {
        for (Mail m : d.mails)
            if (m.id == id)
                return html("Sitemail", "<h1>Sitemail</h1>\n<!-- Start Sitemail Message Table -->\n<table class=\"sitemail\"><tr><td>From: " + esc(m.from)
                        + "</td></tr><tr><td>Subject: " + esc(m.subject) + "</td></tr><tr><td>" + MAIL.format(m.date) + "</td></tr></table>\n"
                        + "<div class=\"horBorder\"></div>\n<div class=\"message\">" + m.body + "</div>\n<!-- End Sitemail Message Table -->");
        return status(404);
    }

    private String statsTabId() { return "stats" + d.memberId; }

    /** H12: user_view.php — carries the stats tab id in a requestTab call before the InfoContent line. */
    private Reply userView() {
        return html("Member", "<script type=\"text/javascript\">\nfunction showStats() { requestTab('Info', 'StatsTab', '" + statsTabId() + "'); }\n</script>\n"
                + "<h1>" + esc(d.username) + "</h1>\n<div id=\"InfoContent\">\n</div>");
    }

    /** H13: ajax_tabcontroller.php — redeemed credits (sum of pay-as-you-go credits) and royalty % per media type. */
    private Reply statsTab(Map<String, String> f) {
        // The POSTed form must carry ShowTab equal to stats plus the memberId, as user_view.php
        // prints it, and ajax_action GetContent; otherwise the reply is 400.
        if (!statsTabId().equals(f.get("ShowTab")) || !"GetContent".equals(f.get("ajax_action"))) return status(400);
        StringBuilder b = new StringBuilder("<table class=\"stats\">\n");
        for (String media : SiteData.MEDIA) {
            int credits = 0;
            for (Sale s : d.sales(0, "credit")) if (d.media(s.file).equals(media)) credits += s.credits;
            Integer pct = d.royaltyPercent.get(media);
            if (pct == null && credits == 0) continue;
            // A media type with credits but no royaltyPercent entry is shown at a fixed 20%, and
            // one with neither is skipped.
            b.append("<tr><td><h4 class=\"nm\">").append(media).append("</h4></td><td>").append(pct == null ? 20 : pct)
                    .append("%</td><td></td><td class=\"r\">").append(credits).append(" credits</td></tr>\n");
        }
        return new Reply(200, "text/html; charset=UTF-8", b.append("</table>\n<h3>Contributor Stats</h3>\n<p>Redeemed credits by media type.</p>\n").toString());
    }

    // ------------------------------------------------------------------ CSV, feed, extra data, thumbnails

    private static <K> List<Sale> bucket(Map<K, List<Sale>> m, K k) {
        List<Sale> l = m.get(k);
        if (l == null) m.put(k, l = new ArrayList<Sale>());
        return l;
    }

    /** C1/C2: stats_download.php?type=daily|monthly&offset=N — every day with activity, or every month since member-since (offset ignored). */
    private Reply csv(boolean daily) {
        DateTimeFormatter key = daily ? DAY : MONTH;
        TreeMap<String, List<Sale>> by = new TreeMap<String, List<Sale>>();
        // Monthly rows start at the month of memberSince and run through today's month, even when
        // a month is empty; daily rows exist only for days with a sale or an inspection.
        if (!daily) for (LocalDateTime t = d.memberSince.withDayOfMonth(1).atStartOfDay(); !t.toLocalDate().isAfter(d.today); t = t.plusMonths(1)) bucket(by, key.format(t));
        for (Sale s : d.sales) bucket(by, key.format(s.date)).add(s);
        for (Inspection i : d.inspections) bucket(by, key.format(i.date));
        StringBuilder b = new StringBuilder("Royalty statement for ").append(d.username).append("\n\n").append(daily ? "Date," : "Month,").append(CSV_COLUMNS).append("\n");
        for (Map.Entry<String, List<Sale>> e : by.entrySet()) {
            List<Sale> s = e.getValue();
            Map<String, List<Sale>> k = new HashMap<String, List<Sale>>();
            int[] media = new int[SiteData.MEDIA.length];
            for (Sale x : s) { bucket(k, x.kind.equals("subscription") ? "credit" : x.kind).add(x); media[Arrays.asList(SiteData.MEDIA).indexOf(d.media(x.file))]++; }
            int acc = 0, rej = 0;
            for (Inspection i : d.inspections) if (key.format(i.date).equals(e.getKey())) { if (i.accepted) acc++; else rej++; }
            List<Sale> file = bucket(k, "credit"), el = bucket(k, "el"), pp = bucket(k, "partner"), gi = bucket(k, "gi");
            // Print royalties and downloads, referral earning, deactivated and may-resubmit files,
            // drawings and admin adjustment are always written as zero. The media counts follow
            // the header's order of Photo, Illustration, Flash, Video and Audio, which is why the
            // indexes into MEDIA run 0, 1, 4, 2, 3.
            b.append(e.getKey()).append(',').append(SiteData.money(SiteData.sum(file))).append(",0.00,").append(SiteData.money(SiteData.sum(el))).append(',')
                    .append(SiteData.money(SiteData.sum(s))).append(',').append(SiteData.money(SiteData.sum(pp))).append(',').append(SiteData.money(SiteData.sum(gi)))
                    .append(',').append(file.size()).append(",0,").append(el.size()).append(',').append(s.size()).append(',').append(pp.size()).append(',')
                    .append(gi.size()).append(",0.00,").append(acc).append(',').append(rej).append(",0,0,0.00,0.00,")
                    .append(media[0]).append(',').append(media[1]).append(',').append(media[4]).append(',').append(media[2]).append(',').append(media[3]).append('\n');
        }
        return new Reply(200, "text/csv; charset=UTF-8", b.toString()).header("Content-Disposition", "attachment; filename=\"stats_" + (daily ? "daily" : "monthly") + ".csv\"");
    }

    /** F1: webservices/feeds/?... — Atom 0.3 news feed. */
    private Reply feed() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed version=\"0.3\" xmlns=\"http://purl.org/atom/ns#\">\n<title>Contributor news</title>\n");
        for (News n : d.news)
            b.append("<entry><title>").append(esc(n.title)).append("</title><issued>").append(FEED.format(n.date)).append("</issued><id>").append(esc(n.id)).append("</id></entry>\n");
        return new Reply(200, "application/atom+xml; charset=UTF-8", b.append("</feed>\n").toString());
    }

    /** E1: the developer's page with the RC-DATA, CASH-CREDIT-THRESHOLD and MESSAGES blocks. */
    private Reply extraData() {
        StringBuilder b = new StringBuilder("==LIVESTOCK-RC-DATA-START== ").append(SERIAL.format(d.rcSerial));
        // The keys here use Vector rather than Illustration as in MEDIA, and a key missing from
        // rcTargets is written as 0,0,0.
        for (String k : new String[]{"Photo", "Vector", "Video", "Audio", "Flash"}) b.append(" {").append(k).append(':').append(d.rcTargets.containsKey(k) ? d.rcTargets.get(k) : "0,0,0").append('}');
        b.append(" ==LIVESTOCK-RC-DATA-END==<br>\n==LIVESTOCK-CASH-CREDIT-THRESHOLD-START== ").append(d.cashCreditThreshold).append(" ==LIVESTOCK-CASH-CREDIT-THRESHOLD-END==<br>\n==LIVESTOCK-MESSAGES-START==");
        // Braces delimit each note, so a closing brace in the text becomes a parenthesis, and
        // spaces become &nbsp;.
        for (Note n : d.messages) b.append(" {").append(SERIAL.format(n.date)).append(' ').append(n.text.replace("}", ")").replace(" ", "&nbsp;")).append('}');
        return html("LiveStock data", b.append(" ==LIVESTOCK-MESSAGES-END==").toString());
    }

    /** T1: file_thumbview_approve/ID/CODE/stock-photo-ID-.jpg — a solid-colour JPEG (code 3: 100x75, 6: 300x225, else 170x128). */
    private Reply thumbnail(String path) throws IOException {
        String[] p = path.split("/");
        int id = num(p.length > 2 ? p[2] : null, -1);
        if (id < 0) return status(404);
        String code = p.length > 3 ? p[3] : "";
        int w = code.equals("3") ? 100 : code.equals("6") ? 300 : 170, h = w * 3 / 4;
        FileRec f = d.file(id);
        int[] px = new int[w * h];
        Arrays.fill(px, f != null ? f.rgb : (int) ((id * 2654435761L) & 0xFFFFFF));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return new Reply(200, "image/jpeg", out.toByteArray());
    }

    // ------------------------------------------------------------------ small helpers

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    private static int num(Object o, int def) {
        try { return o == null ? def : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim()); }
        catch (NumberFormatException e) { return def; }
    }
    private static String charset(Headers h) {
        String ct = h.getFirst("Content-Type");
        int i = ct == null ? -1 : ct.toLowerCase(Locale.ROOT).indexOf("charset=");
        // Without a charset in Content-Type, form bodies are decoded as ISO-8859-1; quotes and any
        // later parameters are stripped from the charset name.
        return i < 0 ? "ISO-8859-1" : ct.substring(i + 8).replace("\"", "").split(";")[0].trim();
    }
    private static Map<String, String> form(String raw, String charset) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<String, String>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], charset), p.length > 1 ? URLDecoder.decode(p[1], charset) : "");
        }
        return m;
    }
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
