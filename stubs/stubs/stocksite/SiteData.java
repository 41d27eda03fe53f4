// Stand-in for the stock site, for runs and tests on loopback: the data of one account, read from a
// small JSON file (stubs/stocksite-data.json), with the sums the site's pages are computed from.
// Dates in the file are "yyyy-MM-dd[ HH:mm]" or relative to today: "today[ HH:mm]" or "-Nd[ HH:mm]"
// (N days before today; today is the "today" field if given, else the server's clock, in the site's
// time zone, America/Edmonton).
package stubs.stocksite;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.*;

/**
 * Sales, inspections, mails and news are sorted newest first because the server's pages read index
 * 0 as the latest and take the first twenty mails, while lightboxes and notes keep file order;
 * Collections.sort is stable, so entries with equal dates keep the file's order.
 */
public final class SiteData {
    public static final String[] KINDS = {"credit", "subscription", "el", "partner", "gi"};
    public static final String[] MEDIA = {"Photo", "Illustration", "Video", "Audio", "Flash"};

    public static final class FileRec {
        public int id, views, taxonomyId, licenseType, rgb;
        public String title, description, type, media;
        public LocalDateTime uploaded;
        public final LinkedHashMap<String, Integer> sizes = new LinkedHashMap<String, Integer>();
    }
    public static final class Sale {
        public int file, credits, licenseId;
        public String kind, size, license, party;
        public LocalDateTime date;
        public long cents;
        public final List<String> options = new ArrayList<String>();
    }
    public static final class Item { public int fileId; public String member, type, title; }
    public static final class Lightbox { public int id, views; public String name, isPublic; public final List<Item> items = new ArrayList<Item>(); }
    public static final class Inspection { public int file; public boolean accepted; public String reason; public LocalDateTime date; }
    public static final class Mail { public int id; public boolean read; public String from, subject, body; public LocalDateTime date; }
    public static final class News { public String id, title; public LocalDateTime date; }
    public static final class Note { public LocalDateTime date; public String text; }

    public String username, password, apiKey, memberId, balance;
    public LocalDate today, memberSince;
    public int pendingUploads, pageSize, cashCreditThreshold;
    public LocalDateTime rcSerial;
    public final Map<String, Integer> royaltyPercent = new LinkedHashMap<String, Integer>();
    public final List<String[]> uploadStatus = new ArrayList<String[]>();      // type, uploadstatus, exclusive
    public final Map<String, String> rcTargets = new LinkedHashMap<String, String>();
    public final List<FileRec> files = new ArrayList<FileRec>();
    public final List<Sale> sales = new ArrayList<Sale>();                     // newest first
    public final List<Lightbox> lightboxes = new ArrayList<Lightbox>();
    public final List<Inspection> inspections = new ArrayList<Inspection>();   // newest first
    public final List<Mail> mails = new ArrayList<Mail>();                     // newest first
    public final List<News> news = new ArrayList<News>();
    public final List<Note> messages = new ArrayList<Note>();

    @SuppressWarnings("unchecked")
    public SiteData(File file) throws java.io.IOException {
        Map<String, Object> m = (Map<String, Object>) new Json(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).value();
        String t = str(m, "today", null);
        today = t == null ? LocalDate.now(ZoneId.of("America/Edmonton")) : LocalDate.parse(t);
        username = str(m, "username", "jdoe"); password = str(m, "password", "secret");
        apiKey = str(m, "apiKey", ""); memberId = str(m, "memberId", "1"); balance = str(m, "balance", "0.00");
        memberSince = when(str(m, "memberSince", "-365d")).toLocalDate();
        pendingUploads = num(m, "pendingUploads", 0);
        pageSize = Math.max(1, Math.min(20, num(m, "pageSize", 20)));
        for (Map.Entry<String, Object> e : map(m, "royaltyPercent").entrySet()) royaltyPercent.put(e.getKey(), Integer.parseInt(e.getValue().toString()));
        for (Map<String, Object> u : maps(m, "uploadStatus"))
            uploadStatus.add(new String[]{str(u, "type", ""), str(u, "uploadstatus", "approved"), str(u, "exclusive", "no")});
        for (Map<String, Object> o : maps(m, "files")) {
            FileRec f = new FileRec();
            f.id = num(o, "id", 0); f.title = str(o, "title", "File " + f.id);
            f.description = str(o, "description", f.title); f.type = str(o, "type", "Image"); f.media = str(o, "media", "Photo");
            f.uploaded = when(str(o, "uploaded", "-300d")); f.views = num(o, "views", 0);
            f.taxonomyId = num(o, "taxonomyId", 0); f.licenseType = num(o, "licenseType", 1);
            String c = str(o, "colour", null);
            // Without a colour entry, the thumbnail colour is worked out from the id alone by
            // keeping the low 24 bits of a product, so a given id always gets the same colour; the
            // thumbnail handler does the same for ids that have no record.
            f.rgb = c != null ? Integer.parseInt(c.replace("#", ""), 16) : (int) ((f.id * 2654435761L) & 0xFFFFFF);
            for (Map.Entry<String, Object> e : map(o, "sizes").entrySet()) f.sizes.put(e.getKey(), Integer.parseInt(e.getValue().toString()));
            files.add(f);
        }
        for (Map<String, Object> o : maps(m, "sales")) {
            Sale s = new Sale();
            s.file = num(o, "file", 0); s.kind = str(o, "kind", "credit"); s.date = when(str(o, "date", "today"));
            s.cents = cents(o.get("royalty")); s.size = str(o, "size", ""); s.license = str(o, "license", "Standard");
            s.party = str(o, "party", ""); s.licenseId = num(o, "licenseId", 0);
            for (Object x : list(o, "options")) s.options.add(x.toString());
            FileRec f = file(s.file);
            Integer cr = f == null ? null : f.sizes.get(s.size);
            // Credits come from the file's sizes table, not from the sale entry, so a sale of an
            // unknown file, or of a size that file does not list, counts 0 credits, and that is
            // what the stats tab sums.
            s.credits = cr == null ? 0 : cr;
            // A kind outside KINDS stops the whole load with IllegalArgumentException, and the
            // sale is never added.
            if (!Arrays.asList(KINDS).contains(s.kind)) throw new IllegalArgumentException("sale kind " + s.kind);
            sales.add(s);
        }
        for (Map<String, Object> o : maps(m, "lightboxes")) {
            Lightbox b = new Lightbox();
            b.id = num(o, "id", 0); b.name = str(o, "name", "Lightbox"); b.isPublic = str(o, "public", "true"); b.views = num(o, "views", 0);
            for (Object x : list(o, "items")) {
                Item it = new Item();
                if (x instanceof Map) {
                    Map<String, Object> xm = (Map<String, Object>) x;
                    it.fileId = num(xm, "fileid", 0); it.member = str(xm, "membername", "someone");
                    it.type = str(xm, "type", "Image"); it.title = str(xm, "title", "File " + it.fileId);
                } else {
                    FileRec f = file(Integer.parseInt(x.toString()));
                    it.fileId = Integer.parseInt(x.toString()); it.member = username;
                    it.type = f == null ? "Image" : f.type; it.title = f == null ? "File " + it.fileId : f.title;
                }
                b.items.add(it);
            }
            lightboxes.add(b);
        }
        for (Map<String, Object> o : maps(m, "inspections")) {
            Inspection i = new Inspection();
            // Only the exact result string accepted counts as an acceptance, and a missing result
            // also counts as accepted; any other string, rejected included, counts as a rejection.
            i.file = num(o, "file", 0); i.accepted = "accepted".equals(str(o, "result", "accepted"));
            i.reason = str(o, "reason", ""); i.date = when(str(o, "date", "today"));
            inspections.add(i);
        }
        for (Map<String, Object> o : maps(m, "sitemail")) {
            Mail x = new Mail();
            x.id = num(o, "id", 0); x.from = str(o, "from", "admin"); x.subject = str(o, "subject", "(no subject)");
            x.body = str(o, "body", ""); x.read = Boolean.TRUE.equals(o.get("read")); x.date = when(str(o, "date", "today"));
            mails.add(x);
        }
        for (Map<String, Object> o : maps(m, "news")) {
            News n = new News();
            n.id = str(o, "id", "news"); n.title = str(o, "title", "News"); n.date = when(str(o, "date", "today"));
            news.add(n);
        }
        Map<String, Object> x = map(m, "extraData");
        rcSerial = when(str(x, "serial", "today"));
        cashCreditThreshold = num(x, "cashCreditThreshold", 150);
        for (Map.Entry<String, Object> e : map(x, "targets").entrySet()) rcTargets.put(e.getKey(), e.getValue().toString());
        for (Map<String, Object> o : maps(x, "messages")) {
            Note n = new Note(); n.date = when(str(o, "date", "today")); n.text = str(o, "text", ""); messages.add(n);
        }
        Comparator<Sale> bySale = new Comparator<Sale>() { public int compare(Sale a, Sale b) { return b.date.compareTo(a.date); } };
        Collections.sort(sales, bySale);
        Collections.sort(inspections, new Comparator<Inspection>() { public int compare(Inspection a, Inspection b) { return b.date.compareTo(a.date); } });
        Collections.sort(mails, new Comparator<Mail>() { public int compare(Mail a, Mail b) { return b.date.compareTo(a.date); } });
        Collections.sort(news, new Comparator<News>() { public int compare(News a, News b) { return b.date.compareTo(a.date); } });
    }

    /** "yyyy-MM-dd[ HH:mm]", "today[ HH:mm]" or "-Nd[ HH:mm]"; the time defaults to 10:00. */
    public LocalDateTime when(String s) {
        String[] p = s.trim().split("\\s+");
        LocalDate d = p[0].equals("today") ? today
                : p[0].startsWith("-") && p[0].endsWith("d") ? today.minusDays(Long.parseLong(p[0].substring(1, p[0].length() - 1)))
                : LocalDate.parse(p[0]);
        return d.atTime(p.length > 1 ? LocalTime.parse(p[1]) : LocalTime.of(10, 0));
    }

    public FileRec file(int id) { for (FileRec f : files) if (f.id == id) return f; return null; }

    /** Sales of the given kinds (all kinds when none given) of one file (0 = every file), newest first. */
    public List<Sale> sales(int file, String... kinds) {
        List<Sale> r = new ArrayList<Sale>();
        for (Sale s : sales)
            if ((file == 0 || s.file == file) && (kinds.length == 0 || Arrays.asList(kinds).contains(s.kind))) r.add(s);
        return r;
    }
    /** Sales on the site itself (pay-as-you-go credits, subscriptions, extended licences): the per-file downloads. */
    public List<Sale> siteSales(int file) { return sales(file, "credit", "subscription", "el"); }
    public static long sum(List<Sale> l) { long c = 0; for (Sale s : l) c += s.cents; return c; }
    public static String money(long cents) { return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100); }
    public String media(int file) { FileRec f = file(file); return f == null ? "Photo" : f.media; }

    // ---- helpers for the JSON tree ----
    static String str(Map<String, Object> m, String k, String def) { Object o = m.get(k); return o == null ? def : o.toString(); }
    static int num(Map<String, Object> m, String k, int def) { Object o = m.get(k); return o == null ? def : new BigDecimal(o.toString()).intValue(); }
    static long cents(Object o) { return o == null ? 0 : new BigDecimal(o.toString()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValue(); }
    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Map<String, Object> m, String k) { Object o = m.get(k); return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>(); }
    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String k) { Object o = m.get(k); return o instanceof List ? (List<Object>) o : new ArrayList<Object>(); }
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Map<String, Object> m, String k) { return (List<Map<String, Object>>) (List<?>) list(m, k); }

    /** A minimal JSON reader: objects become LinkedHashMap, arrays ArrayList, numbers BigDecimal. */
    static final class Json {
        private final String s; private int i;
        Json(String s) { this.s = s; }
        Object value() {
            ws();
            if (i >= s.length()) throw err("value");
            char c = s.charAt(i);
            if (c == '{') {
                i++; Map<String, Object> m = new LinkedHashMap<String, Object>(); ws();
                if (peek('}')) return m;
                while (true) { ws(); String k = string(); ws(); need(':'); m.put(k, value()); ws(); if (peek(',')) continue; need('}'); return m; }
            }
            if (c == '[') {
                i++; List<Object> l = new ArrayList<Object>(); ws();
                if (peek(']')) return l;
                while (true) { l.add(value()); ws(); if (peek(',')) continue; need(']'); return l; }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
            if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            int st = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            if (st == i) throw err("value");
            return new BigDecimal(s.substring(st, i));
        }
        private String string() {
            need('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                    default: b.append(e);
                }
            }
        }
        private boolean peek(char c) { if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
        private void need(char c) { if (!peek(c)) throw err("'" + c + "'"); }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private IllegalArgumentException err(String what) { return new IllegalArgumentException("JSON: expected " + what + " at offset " + i); }
    }
}
