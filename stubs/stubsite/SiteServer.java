/*
 * SiteServer: a small replacement for the retailer's web site (www.ikea.com) and the app's update
 * (updates.example), usage-report (www.app-register.example) and promotion (www.promo-host.example)
 * servers, for runs and tests. JDK only. It listens on 127.0.0.1 port 80 (the system property
 * stubsite.port changes it); stubs/hosts, given as -Djdk.net.hosts.file, sends those host names here.
 * Every answer is computed from the data file (format at the top of site-data.txt) and the request,
 * in the markup that the app's parsers read. Served (GET unless said), <site> being /<cc>/<lang>/:
 *   <site>catalog/allproducts/[department/]      catalogue: groups of category links
 *   <site>catalog/categories/<catId>/[?page=N]   product list, page size from the data
 *   <site>catalog/products/<id>/, <site>catalog/packagepopup/<id>/, <site>catalog/availability/<id>/<storeId>
 *   <site>search/?query=Q[&page=N], <site>store/<storeId>/store_info
 *   /images/products/<id>-<n>_S<1-4>.png, /addon/icons/<name>.png   generated images
 *   /upd/zentanor.php?channel=&locale=&version=, POST /mobile/RegisterUser.php, /addon/zentanor_promotion.php
 * Run: java stubs/stubsite/SiteServer.java [data file]    Tests: SiteServer.start(path) ... stop()
 */
package stubsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class SiteServer {
    private static final String HTML = "text/html; charset=utf-8", JSON = "application/json; charset=utf-8";
    private static final Pattern IMAGE = Pattern.compile("/images/products/(\\d+)-(\\d{1,3})_S([1-4])\\.png");
    /** Package popup columns: data cell class and header text. */
    private static final String[][] PACK_COLS = {{"colArticle", "Article number"}, {"colPack", "Packages"},
            {"colWidth", "Width"}, {"colHeight", "Height"}, {"colLength", "Length"}, {"colWeight", "Weight"}};

    /** A product line (product|id|catId|brand|name|description|price|images) and the lines after it. */
    private static final class Product {
        final String[] f;
        final Map<String, List<String[]>> sub = new HashMap<>();
        Product(String[] f) { this.f = f; }
        List<String[]> get(String kind) { return sub.getOrDefault(kind, List.of()); }
    }

    private final Map<String, List<String[]>> data = new HashMap<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer server;

    private SiteServer(Path dataFile, int port) throws IOException {
        Product last = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.trim().split("\\|", -1);
            if (f[0].equals("product")) products.put(f[1], last = new Product(f));
            else if (last != null && List.of("option", "package", "stock", "section").contains(f[0]))
                last.sub.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
            else data.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Reads dataFile and serves it on 127.0.0.1, port 80 or the system property stubsite.port. */
    public static SiteServer start(Path dataFile) throws IOException {
        return new SiteServer(dataFile, Integer.getInteger("stubsite.port", 80));
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/stubsite/site-data.txt");
        if (args.length == 0 && !Files.exists(file)) {
            try { // beside this source file (single-file launch) or in the classes folder
                Path src = Paths.get(SiteServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                file = Files.isDirectory(src) ? src.resolve("stubsite/site-data.txt") : src.resolveSibling("site-data.txt");
            } catch (Exception e) { /* keep the working-directory path */ }
        }
        start(file);
        System.out.println("SiteServer serving " + file + " on 127.0.0.1:" + Integer.getInteger("stubsite.port", 80));
    }

    // ---- data look-ups

    private List<String[]> all(String kind) { return data.getOrDefault(kind, List.of()); }

    /** First record of the kind whose field col equals value (any record when value is null). */
    private String[] find(String kind, int col, String value) {
        for (String[] f : all(kind)) if (value == null || (f.length > col && f[col].equals(value))) return f;
        return null;
    }

    private static int num(String s, int fallback) {
        try { return s == null ? fallback : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    private static String image(Product p, int n, int size) { return "/images/products/" + p.f[1] + "-" + n + "_S" + size + ".png"; }

    private static String article(Product p) { return p.f[1].replaceFirst("^(\\d{3})(\\d{3})(\\d{2})$", "$1.$2.$3"); }

    // ---- HTTP

    private void handle(HttpExchange x) {
        try {
            String path = x.getRequestURI().getPath(), method = x.getRequestMethod(), host = x.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "www.ikea.com" : host);
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.putIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            if (path.equals("/mobile/RegisterUser.php")) {
                if (method.equals("POST")) send(x, 200, JSON, report(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                else send(x, 405, HTML, "POST only");
                return;
            }
            // Any other method gets 405, HEAD included, whereas HTTP requires general-purpose
            // servers to answer HEAD wherever they answer GET.
            if (!method.equals("GET")) { send(x, 405, HTML, "GET only"); return; }
            if (path.equals("/upd/zentanor.php")) {
                String r = update(q);
                if (r != null) send(x, 200, JSON, r);
                else send(x, 400, JSON, "{\"error\":\"channel, locale (cn or en) and version (a number) are required\"}");
            } else if (path.equals("/addon/zentanor_promotion.php")) {
                send(x, 200, JSON, promotions(base));
            } else {
                byte[] png = path.endsWith(".png") ? picture(path) : null;
                String page = png == null ? page(Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new), q, base) : null;
                if (png != null) send(x, 200, "image/png", png);
                else if (page != null) send(x, 200, HTML, page);
                else send(x, 404, HTML, html("Not found", "<p>No such page: " + esc(path) + "</p>\n"));
            }
        } catch (IllegalArgumentException e) {
            send(x, 400, HTML, "Bad request: " + esc(String.valueOf(e.getMessage())));
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, HTML, "Server error");
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, Object body) {
        try {
            byte[] b = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", type);
            x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            try (OutputStream o = x.getResponseBody()) { o.write(b); }
        } catch (IOException e) { /* client went away */ }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, CharSequence body) {
        // Pages are bare documents holding only the classes and ids that the app's parsers look
        // for, with no styling, navigation or other content of the retailer's pages.
        return "<!DOCTYPE html>\n<html>\n<head><title>" + esc(title) + " - IKEA</title></head>\n<body>\n" + body + "</body>\n</html>\n";
    }

    // ---- pages of the web site: /<cc>/<lang>/...

    private String page(String[] s, Map<String, String> q, String base) {
        if (s.length < 3) return null;
        String[] c = null;
        for (String[] f : all("country")) if (f[1].equals(s[0]) && Arrays.asList(f[2].split(",")).contains(s[1])) c = f;
        if (c == null) return null;
        String site = "/" + s[0] + "/" + s[1] + "/";
        if (s[2].equals("search") && s.length == 3) return search(c, site, q, base);
        if (s[2].equals("store") && s.length == 5 && s[4].equals("store_info")) return storeInfo(c, s[3]);
        if (!s[2].equals("catalog") || s.length < 4) return null;
        if (s[3].equals("allproducts"))
            return s.length == 4 ? catalogue(site, "function", base)
                    : s.length == 5 && s[4].equals("department") ? catalogue(site, "department", base) : null;
        if (s.length < 5) return null;
        if (s[3].equals("categories")) return s.length == 5 ? category(c, site, s[4], q, base) : null;
        Product p = products.get(s[4]);
        if (p == null) return null;
        if (s.length == 5 && s[3].equals("products")) return product(c, site, p, base);
        if (s.length == 5 && s[3].equals("packagepopup")) return packagePopup(p);
        if (s.length == 6 && s[3].equals("availability")) return availability(c, p, s[5]);
        return null;
    }

    /** Catalogue (CatalogueParser): per group of the shop type a span "header" and a div "textContainer" of category links. */
    private String catalogue(String site, String view, String base) {
        StringBuilder b = new StringBuilder();
        for (String[] g : all("group")) {
            if (!g[2].equals(view)) continue;
            b.append("<div class=\"catalogueGroup\"><span class=\"header\">").append(esc(g[3]))
                    .append("</span>\n<div class=\"textContainer\">");
            for (String[] cat : all("category"))
                if (cat[view.equals("function") ? 2 : 3].equals(g[1]))
                    b.append("<a href=\"").append(base).append(site).append("catalog/categories/").append(cat[1]).append("/\">")
                            .append(esc(cat[4])).append("</a><br/>");
            b.append("</div></div>\n");
        }
        return html("All products", b);
    }

    /** Product list of a category (ProductParseTask), page ?page=N. */
    private String category(String[] c, String site, String catId, Map<String, String> q, String base) {
        String[] cat = find("category", 1, catId);
        if (cat == null) return null;
        List<Product> list = products.values().stream().filter(p -> p.f[2].equals(catId)).collect(Collectors.toList());
        return listPage(c, site, cat[4], "", list, q, base + site + "catalog/categories/" + catId + "/?page=", false, base);
    }

    /** Search (SearchResultTask): products whose brand, name or description hold every word of ?query=, page &page=N. */
    private String search(String[] c, String site, Map<String, String> q, String base) {
        String query = q.getOrDefault("query", "").trim();
        List<String> words = Arrays.asList(query.toLowerCase(Locale.ROOT).split("\\s+"));
        // Matching is unranked substring tests of every lower-cased word against brand, name and
        // description, with hits kept in data-file order; for the query "lack table" a product
        // needs both words somewhere in those fields, and an empty query always gives 0 results.
        List<Product> hits = products.values().stream().filter(p -> !query.isEmpty()
                && words.stream().allMatch((p.f[3] + " " + p.f[4] + " " + p.f[5]).toLowerCase(Locale.ROOT)::contains)).collect(Collectors.toList());
        String head = "<div class=\"search-result-summary-starter_alt\">" + hits.size() + " results for</div>\n";
        String pageUrl = base + site + "search/?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8) + "&amp;page=";
        return listPage(c, site, "Search", head, hits, q, pageUrl, true, base);
    }

    /** One page of products, then (with several pages) a div "pagination" of page links, the current one "#", and a last "Next" link. */
    private String listPage(String[] c, String site, String title, String head, List<Product> list, Map<String, String> q,
            String pageUrl, boolean search, String base) {
        int size = Integer.parseInt(find("pagesize", 0, null)[1]), pages = Math.max(1, (list.size() + size - 1) / size);
        int page = num(q.get("page"), 1);
        if (page < 1 || page > pages) return null;
        StringBuilder b = new StringBuilder(head);
        for (Product p : list.subList((page - 1) * size, Math.min(list.size(), page * size))) {
            String link = "<a href=\"" + site + "catalog/products/" + p.f[1] + "/\"><img src=\"" + base + image(p, 1, 2)
                    + "\" alt=\"" + esc(p.f[5]) + "\"/></a>";
            String price = esc(c[3] + p.f[6]);
            if (search) b.append("<div class=\"productPadding\">").append(link).append("\n<span class=\"prodName\">").append(esc(p.f[3]))
                    .append("</span><span class=\"prodDesp\">").append(esc(p.f[4])).append("</span><span class=\"prodPrice\">")
                    .append(price).append("</span><span>").append(esc(p.f[5])).append("</span></div>\n");
            else b.append("<div class=\"threeColumn product \"><div class=\"image\">").append(link)
                    .append("</div>\n<div class=\"productTitle floatLeft\">")
                    .append(esc(p.f[3])).append("</div><div class=\"productDesp\">").append(esc(p.f[4]))
                    .append("</div><div class=\"price regularPrice\">").append(price).append("</div></div>\n");
        }
        if (pages > 1) {
            b.append("<div class=\"pagination\">");
            for (int i = 1; i <= pages; i++) b.append("<a href=\"").append(i == page ? "#" : pageUrl + i).append("\">").append(i).append("</a>");
            b.append("<a href=\"").append(page < pages ? pageUrl + (page + 1) : "#").append("\">Next</a></div>\n");
        }
        return html(title, b);
    }

    /** Product page (ProductParser). */
    private String product(String[] c, String site, Product p, String base) {
        StringBuilder b = new StringBuilder("<script type=\"text/javascript\">\n");
        b.append("var jProductData = {\"product\":{\"items\":[{\"images\":{\"large\":[");
        for (int i = 1; i <= Integer.parseInt(p.f[7]); i++) b.append(i > 1 ? "," : "").append(jq(image(p, i, 4).substring(1)));
        b.append("]}}]}}\n</script>\n");
        List<String[]> stores = all("store").stream().filter(s -> s[2].equals(c[1])).collect(Collectors.toList());
        if (!stores.isEmpty()) {
            b.append("<form><input type=\"hidden\" name=\"localStores\" value=\"")
                    .append(stores.stream().map(s -> s[1] + "|" + s[1]).collect(Collectors.joining(":")))
                    .append("\"/>\n<select id=\"ikeaStoreNumber1\" name=\"ikeaStoreNumber1\"><option value=\"\">Choose a store</option>");
            for (String[] s : stores) b.append("<option value=\"").append(s[1]).append("\">").append(esc(s[3])).append("</option>");
            b.append("</select></form>\n");
        }
        int k = 0;
        for (String[] o : p.get("option")) {
            b.append("<div class=\"prodDropdown displaynone\"><label for=\"opt").append(++k).append("\">").append(esc(o[1]))
                    .append("</label><select id=\"opt").append(k).append("\">");
            for (int i = 2; i < o.length; i++)
                b.append("<option value=\"").append(p.f[1]).append('-').append(k).append('-').append(i - 1).append("\">")
                        .append(esc(o[i])).append("</option>");
            b.append("</select></div>\n");
        }
        b.append("<div id=\"leftNavBottom\"><img id=\"img_prodInfo_lnk\" src=\"").append(base).append(image(p, 1, 2))
                .append("\" alt=\"").append(esc(p.f[5])).append("\"/>\n<div id=\"productNameProdInfo\">").append(esc(p.f[3]))
                .append("</div><div id=\"productTypeProdInfo\">").append(esc(p.f[5]))
                .append("</div><div id=\"priceProdInfo\">").append(esc(c[3] + p.f[6])).append("</div>\n");
        if (!p.get("package").isEmpty())
            b.append("<div id=\"package_header\">Package dimensions</div><div id=\"package_text\">Packages: ")
                    .append(p.get("package").stream().mapToInt(r -> Integer.parseInt(r[1])).sum()).append("</div>\n");
        for (String[] s : p.get("section")) {
            b.append("<div id=\"").append(s[1]).append("\">").append(esc(s[3])).append("</div><div id=\"").append(s[2]).append("\">");
            for (int i = 4; i < s.length; i++) b.append(i > 4 ? "<br/>" : "").append(esc(s[i]));
            b.append("</div>\n");
        }
        return html(p.f[3] + " " + p.f[4], b.append("</div>\n"));
    }

    /** Package popup (ProductParser): header cells, then one row of data cells per package line; "&nbsp;" repeats the article. */
    private String packagePopup(Product p) {
        StringBuilder b = new StringBuilder("<div class=\"packageRow\">");
        for (int i = 0; i < PACK_COLS.length; i++)
            b.append("<div class=\"").append(i == 0 ? "colArticle liteBoxSubheadlines" : "colInstruction liteBoxSubheadlines " + PACK_COLS[i][0])
                    .append("\">").append(PACK_COLS[i][1]).append("</div>");
        b.append("</div>\n");
        int row = 0;
        for (String[] r : p.get("package")) {
            b.append("<div class=\"packageRow\">");
            for (int i = 0; i < PACK_COLS.length; i++)
                b.append("<div class=\"").append(PACK_COLS[i][0]).append("\">")
                        .append(i > 0 ? esc(r[i]) : row == 0 ? article(p) : "&nbsp;").append("</div>");
            b.append("</div>\n");
            row++;
        }
        return html(p.f[3] + " packages", b);
    }

    /** Stock of a product in a store of the country (StockAvailTask). */
    private String availability(String[] c, Product p, String storeId) {
        String[] store = null;
        for (String[] s : all("store")) if (s[1].equals(storeId) && s[2].equals(c[1])) store = s;
        if (store == null) return null;
        int n = 0;
        for (String[] s : p.get("stock")) if (s[1].equals(storeId)) n = Integer.parseInt(s[2]);
        return html("Availability", "<div class=\"sc_graph_product\"><div>" + esc(p.f[3] + " " + p.f[4]) + "</div><div>"
                + esc(p.f[5] + ", article " + article(p)) + "</div></div>\n<div class=\"sc_graph_container\"><div>Stock at "
                + esc(store[3]) + "</div><div>" + (n > 0 ? n + " in stock" : "Out of stock")
                + "</div></div>\n<div class=\"sc_graph_container\"><div>Price</div><div>" + esc(c[3] + p.f[6]) + "</div></div>\n");
    }

    /** Store page (opened in a browser from the product page's store dialog). */
    private String storeInfo(String[] c, String storeId) {
        // The store page holds nothing but the store's name and number.
        for (String[] s : all("store"))
            if (s[1].equals(storeId) && s[2].equals(c[1]))
                return html("IKEA " + s[3], "<h1>IKEA " + esc(s[3]) + "</h1>\n<p>Store " + s[1] + "</p>\n");
        return null;
    }

    /** Generated PNG (solid colour from the path) for product images and promotion icons that the data names. */
    private byte[] picture(String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        int w;
        if (m.matches()) {
            Product p = products.get(m.group(1));
            int n = Integer.parseInt(m.group(2));
            if (p == null || n < 1 || n > Integer.parseInt(p.f[7])) return null;
            // S1 to S4 give squares of 50, 100, 200 and 400 pixels (50 shifted left by the size
            // minus one, so S3 is 50 << 2 = 200), whatever shape a real product photo has.
            w = 50 << (Integer.parseInt(m.group(3)) - 1);
        } else if (all("promo").stream().anyMatch(f -> path.equals("/addon/icons/" + f[6] + ".png"))) w = 72;
        else return null;
        // The picture is one flat colour taken from the low 24 bits of the path's hash instead of
        // a photo, so a given path always gets the same colour and different paths usually differ.
        int rgb = path.hashCode();
        byte[] row = new byte[1 + 3 * w];
        for (int i = 0; i < w; i++) { row[1 + 3 * i] = (byte) (rgb >> 16); row[2 + 3 * i] = (byte) (rgb >> 8); row[3 + 3 * i] = (byte) rgb; }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { for (int y = 0; y < w; y++) d.write(row); }
        out.write(new byte[] {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(w); h.writeInt(w); h.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        d.writeInt(body.length); d.writeBytes(type); d.write(body); d.writeInt((int) crc.getValue());
    }

    // ---- JSON servers

    private static String jq(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char ch : s.toCharArray())
            b.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 32 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
        return b.append('"').toString();
    }

    /** Update check (UpdateCheckThread): ?channel=&locale=cn|en&version=N gives C, V, N, A, P; null when a parameter is wrong. */
    private String update(Map<String, String> q) {
        String channel = q.get("channel"), locale = q.get("locale");
        int version = num(q.get("version"), -1);
        if (channel == null || channel.isEmpty() || !("cn".equals(locale) || "en".equals(locale)) || version < 0) return null;
        String[] v = find("version", 0, null), note = find("note", 1, locale), ch = find("channel", 1, channel);
        if (ch == null) ch = find("channel", 1, "*");
        int latest = Integer.parseInt(v[1]);
        boolean cn = locale.equals("cn");
        String content = latest > version ? (cn ? "新版本 " + v[2] + " 可以下载了。" : "Version " + v[2] + " is available. ")
                : (cn ? "已是最新版本。" : "You have the latest version. ");
        return "{\"C\":" + jq(content) + ",\"V\":" + latest + ",\"N\":" + jq(note == null ? "" : note[2]) + ",\"A\":"
                + jq(v[3] + "?channel=" + URLEncoder.encode(channel, StandardCharsets.UTF_8)) + ",\"P\":" + (ch == null ? "0" : ch[2]) + "}";
    }

    /** Usage report (AppUsageReporter): a JSON object with e, c, p, d, k, l, m, v, t; r 0 when fine, else 1 to 4. */
    private String report(String body) throws Exception {
        Map<String, Object> m;
        try {
            Json j = new Json(body.trim());
            m = j.object();
            if (j.i != j.s.length()) throw new IllegalStateException();
        } catch (RuntimeException e) {
            return "{\"r\":1,\"error\":\"not a JSON object\"}";
        }
        for (String k : new String[] {"e", "c", "p", "d", "k", "l", "m", "v", "t"}) {
            Object v = m.get(k);
            boolean number = k.equals("v") || k.equals("t");
            boolean ok = number ? v instanceof BigDecimal && ((BigDecimal) v).stripTrailingZeros().scale() <= 0
                    : v instanceof String && (k.equals("e") ? ((String) v).matches("[a-z]{11}") : !((String) v).isEmpty());
            if (!ok)
                return "{\"r\":2,\"error\":" + jq("missing or ill-formed: " + k) + "}";
        }
        String[] r = find("report", 0, null);
        if (!r[1].equals(m.get("p"))) return "{\"r\":4,\"error\":\"unknown package\"}";
        StringBuilder md5 = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest((m.get("e") + ":" + r[2]).getBytes(StandardCharsets.UTF_8)))
            md5.append(String.format("%02x", x));
        return md5.toString().equals(m.get("k")) ? "{\"r\":0}" : "{\"r\":3,\"error\":\"wrong key\"}";
    }

    /** Promotions (PromotionLoader): {"cn":[...],"en":[...]} of L, S, D, U, I, icons served here. */
    private String promotions(String base) {
        StringBuilder b = new StringBuilder("{");
        for (String lang : new String[] {"cn", "en"}) {
            b.append(lang.equals("cn") ? "\"" : ",\"").append(lang).append("\":[");
            String sep = "";
            for (String[] p : all("promo")) {
                if (!p[1].equals(lang)) continue;
                b.append(sep).append("{\"L\":").append(jq(p[2])).append(",\"S\":").append(jq(p[3])).append(",\"D\":").append(jq(p[4]))
                        .append(",\"U\":").append(jq(p[5])).append(",\"I\":").append(jq(base + "/addon/icons/" + p[6] + ".png")).append('}');
                sep = ",";
            }
            b.append(']');
        }
        return b.append('}').toString();
    }

    /** Reader of a JSON object with string, number, true, false, null and object values; throws on anything else. */
    private static final class Json {
        final String s;
        int i;
        Json(String s) { this.s = s; }

        private char next() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= s.length()) throw new IllegalStateException("end of input");
            return s.charAt(i);
        }

        private boolean skip(char c) {
            if (next() != c) return false;
            i++;
            return true;
        }

        private void expect(char c) {
            if (!skip(c)) throw new IllegalStateException("expected " + c);
        }

        Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            expect('{');
            if (skip('}')) return m;
            do {
                String k = string();
                expect(':');
                m.put(k, value());
            } while (skip(','));
            expect('}');
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return m;
        }

        /**
         * Arrays are not read: a '[' falls through to the number scan and BigDecimal throws, so a
         * report body holding an array anywhere gets r 1, though it is valid JSON.
         */
        private Object value() {
            char c = next();
            if (c == '"') return string();
            if (c == '{') return object();
            for (String w : new String[] {"true", "false", "null"})
                if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
            int start = i;
            while (i < s.length() && "+-.eE0123456789".indexOf(s.charAt(i)) >= 0) i++;
            return new BigDecimal(s.substring(start, i)); // NumberFormatException for anything else
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            // Raw control characters inside a string are kept as they are, though JSON forbids
            // them; an unterminated string runs charAt past the end, and report turns that
            // exception into r 1.
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c != '\\') { b.append(c); continue; }
                c = s.charAt(i++);
                int at = "\"\\/bfnrt".indexOf(c);
                if (c == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                else if (at >= 0) b.append("\"\\/\b\f\n\r\t".charAt(at));
                else throw new IllegalStateException("bad escape");
            }
            return b.toString();
        }
    }
}
