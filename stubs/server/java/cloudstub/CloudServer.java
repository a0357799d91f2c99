/*
 * Stand-in for the SDK vendor's cloud (the "client", "brs" and "cloud" API hosts) and for the third-party
 * picture-book audio service, which can't be had here. A small HTTP server on loopback (JDK
 * com.sun.net.httpserver); the system property vt.server (= baseUrl()) points the SDK at it.
 * - Content endpoints work on what they receive and on the data folder stubs/server/data: config.json
 *   (device parameters, goods, latest app version), catalogue.json (books and their pages), pages/ (page
 *   images), books/<bookId>/ (each book's package: audio.json, finger/finger.json, audio files), ad/ (the
 *   splash ad), himalaya/<albumId>/<name>.mp3 (the provider's audio).
 * - Licence endpoints always refuse (70001): no key is made and nothing passes the check.
 * - Billing endpoints answer unpaid: an order stays NO_SHIPPED unless a test calls markPaid(orderId).
 */
package cloudstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int LICENSE_INVALID = 70001;
    private static final int NO_MATCH = 10007;
    private static final int ORDER_NOT_EXIST = 30000;
    private static final int NO_PRODUCT = 30002;

    private final File data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject config;
    private final List<Book> books = new ArrayList<>();
    private final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> packages = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> currentRepo = new ConcurrentHashMap<>();
    private final AtomicLong seq = new AtomicLong();

    private static class Book {
        JsonObject info;
        int id;
        List<Page> pages = new ArrayList<>();
    }

    private static class Page {
        JsonObject info;
        Book book;
        PageImages.Grey image;
        int[] thumb;
    }

    private static class Order {
        String id;
        double amount;
        volatile boolean paid;
    }

    private static class Part {
        String filename;
        byte[] data;
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the data folder stubs/server/data. */
    public static CloudServer start(int port) throws IOException {
        CloudServer s = new CloudServer(new File("stubs/server/data"), port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private CloudServer(File data, int port) throws IOException {
        this.data = data;
        config = readJson(new File(data, "config.json")).getAsJsonObject();
        for (JsonElement e : readJson(new File(data, "catalogue.json")).getAsJsonObject().getAsJsonArray("books")) {
            Book b = new Book();
            b.info = e.getAsJsonObject();
            b.id = b.info.get("bookId").getAsInt();
            for (JsonElement pe : b.info.getAsJsonArray("pages")) {
                Page p = new Page();
                p.info = pe.getAsJsonObject();
                p.book = b;
                p.image = PageImages.read(new File(data, p.info.get("image").getAsString()));
                p.thumb = PageImages.thumb(p.image);
                b.pages.add(p);
            }
            books.add(b);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloudstub");
            t.setDaemon(true);
            return t;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** The value for the vt.server system property, e.g. http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * What an endpoint accepted, one map per request, oldest first; endpoint as in the API without the
     * api-xxx/ prefix (e.g. "record/book", "userFeedBack", "saveLog", "recognize"). Query parameters and
     * form fields are Strings, file parts byte[] (their file name under "name.filename"), a JSON body the
     * String under "body"; "recognize" keeps the decoded image's size (imageWidth, imageHeight), not the image.
     */
    public List<Map<String, Object>> records(String endpoint) {
        List<Map<String, Object>> list = records.get(endpoint);
        return list == null ? Collections.<Map<String, Object>>emptyList() : new ArrayList<>(list);
    }

    /** Every request received, as "METHOD /path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** A test's own call: the order is paid, so getOrderState answers DELIVER. False for an unknown order. */
    public boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) {
            o.paid = true;
        }
        return o != null;
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(1);
            requests.add(method + " " + ex.getRequestURI());
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if ("GET".equals(method) && path.startsWith("files/")) {
                sendFile(ex, path.substring("files/".length()));
                return;
            }
            if ("GET".equals(method) && path.startsWith("download/") && path.endsWith(".zip")) {
                Book b = book(path.substring("download/".length(), path.length() - ".zip".length()));
                if (b == null || !new File(data, "books/" + b.id).isDirectory()) {
                    send(ex, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
                } else {
                    sendRange(ex, packages.computeIfAbsent(b.id, this::zip), "application/zip");
                }
                return;
            }
            JsonObject reply = route(method, path, query, ex);
            if (reply == null) {
                send(ex, 404, "text/plain", ("no endpoint " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject route(String method, String path, Map<String, String> q, HttpExchange ex) throws IOException {
        if ("GET".equals(method) && path.startsWith("api-client/book/query/")) {
            return bookQuery(path.substring("api-client/book/query/".length()));
        }
        switch (method + " " + path) {
            case "GET api-client/app/commonOperatingConfig":
                return commonConfig();
            case "GET api-client/device/deviceConfigParameters":
                return deviceParams();
            case "GET api-client/device/edgeconfig":
                JsonObject edge = new JsonObject();
                edge.addProperty("huibenUrl", baseUrl() + "readRecord?channel=qrcode");
                return ok(edge);
            case "GET api-client/app/version/check":
                return versionCheck(q.get("version"));
            case "POST api-brs/recognize":
                return recognize(multipart(ex), q);
            case "POST api-client/book/bookFingerData":
                return fingerData(jsonBody(ex));
            case "POST api-client/recogn/listBookRepoPriority":
                return listBookRepo(jsonBody(ex));
            case "POST api-client/recogn/updateBookRepo":
                return updateBookRepo(jsonBody(ex));
            case "POST api-client/record/book":
                return recordBook(jsonBody(ex));
            case "POST api-client/userFeedBack":
                return feedback(multipart(ex));
            case "POST api-cloud/user/book/saveReason":
                return saveReason(jsonBody(ex));
            case "POST api-client/saveLog":
                return saveLog(multipart(ex));
            case "GET api/content/getAudio":
                return providerAudio(q.get("albumId"), q.get("name"));
            // licence: always refused
            case "GET api-client/app/getLicense":
            case "GET api-client/login/license":
            case "POST api-client/app/getAppLicenseInfo":
            case "GET api-client/app/getQrCodeInfo":
                return answer(LICENSE_INVALID, "license invalid");
            // billing: unpaid unless a test marks the order paid
            case "POST api-client/app/getQrCodeGoodsInfo":
                return ok(config.get("goods"));
            case "POST api-client/payment/createOrder":
                return createOrder(q.get("goodsId"), q.get("goodsCount"));
            case "POST api-client/payment/aliAppPay":
            case "POST api-client/payment/aliCodePay":
            case "POST api-client/payment/wxAppPay":
            case "POST api-client/payment/wxCodePay":
            case "POST api-client/payment/getOrderState":
                return payment(path.substring(path.lastIndexOf('/') + 1), orders.get(String.valueOf(q.get("orderId"))));
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- content

    private JsonObject commonConfig() {
        JsonObject c = new JsonObject();
        c.addProperty("imageURL", "");
        c.addProperty("videoURL", "");
        File[] ads = new File(data, "ad").listFiles();
        if (ads != null) {
            Arrays.sort(ads);
            for (File f : ads) {
                String n = f.getName().toLowerCase();
                String key = n.matches(".*\\.(png|jpe?g|gif|webp)") ? "imageURL" : n.matches(".*\\.(mp4|3gp|webm)") ? "videoURL" : null;
                if (key != null && c.get(key).getAsString().isEmpty()) {
                    c.addProperty(key, baseUrl() + "files/ad/" + f.getName());
                }
            }
        }
        return ok(c);
    }

    private JsonObject deviceParams() {
        JsonObject d = config.getAsJsonObject("device");
        JsonObject p = new JsonObject();
        for (String k : new String[]{"cloudParam", "fixAlgParam", "edgeAlgParam", "projectParam"}) {
            p.addProperty(k, GSON.toJson(d.get(k))); // the SDK reads these as JSON strings
        }
        JsonArray images = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("imageConfigParam")) {
            JsonObject i = e.getAsJsonObject().deepCopy();
            i.addProperty("parameters", GSON.toJson(i.get("parameters")));
            images.add(i);
        }
        p.add("imageConfigParam", images);
        return ok(p);
    }

    private JsonObject versionCheck(String version) {
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            return answer(1, "version required");
        }
        String latest = config.get("latestVersion").getAsString();
        String[] a = version.split("\\."), b = latest.split("\\.");
        int cmp = 0;
        for (int i = 0; i < Math.max(a.length, b.length) && cmp == 0; i++) {
            cmp = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
        }
        JsonObject v = new JsonObject();
        v.addProperty("latestVersion", latest);
        v.addProperty("needUpdate", cmp < 0);
        return ok(v);
    }

    private JsonObject bookQuery(String id) throws IOException {
        Book b = book(id);
        if (b == null) {
            return answer(1, "book not found: " + id);
        }
        JsonObject i = b.info;
        JsonObject r = new JsonObject();
        r.addProperty("id", b.id);
        r.addProperty("bookId", b.id);
        for (String k : new String[]{"securityId", "name", "author", "publisher", "isbn", "description", "seriesTitle", "extraData"}) {
            r.add(k, i.get(k));
        }
        r.addProperty("totalPage", b.pages.size());
        r.addProperty("coverImage", baseUrl() + "files/" + b.pages.get(0).info.get("image").getAsString());
        r.addProperty("thumbnailCoverImage", r.get("coverImage").getAsString());
        r.addProperty("repoId", repoOf(b));
        File pkg = new File(data, "books/" + b.id);
        r.addProperty("resourceDownloadURL", pkg.isDirectory() ? baseUrl() + "download/" + b.id + ".zip" : "");
        r.addProperty("timestamp", packageTimestamp(pkg));
        return ok(r);
    }

    /** The package's own time stamp: audio.json "timestame" (sic), else finger/finger.json "timestamp". */
    private long packageTimestamp(File pkg) throws IOException {
        File audio = new File(pkg, "audio.json"), finger = new File(pkg, "finger/finger.json");
        if (audio.isFile()) {
            return readJson(audio).getAsJsonObject().get("timestame").getAsLong();
        }
        return finger.isFile() ? readJson(finger).getAsJsonObject().get("timestamp").getAsLong() : 0;
    }

    private JsonObject recognize(Map<String, Part> parts, Map<String, String> q) throws IOException {
        long startAt = System.currentTimeMillis();
        Part image = parts.get("image");
        PageImages.Grey img = image == null ? null : PageImages.decode(image.data);
        String index = text(parts, "index");
        if (img == null || !("1".equals(index) || "2".equals(index) || "3".equals(index))) {
            return answer(1, img == null ? "image missing or unreadable" : "index must be 1, 2 or 3");
        }
        Map<String, Object> kept = fields(parts, q);
        kept.remove("image");
        kept.put("imageWidth", img.w);
        kept.put("imageHeight", img.h);
        keep("recognize", kept);

        int[] thumb = PageImages.thumb(img);
        Page best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Book b : books) {
            for (Page p : b.pages) {
                int d = PageImages.diff(thumb, p.thumb);
                if (d < bestDiff) {
                    bestDiff = d;
                    best = p;
                }
            }
        }
        JsonObject r = new JsonObject();
        if (!"2".equals(index)) {
            JsonObject brs = new JsonObject();
            if (best == null || bestDiff > PageImages.MATCH_MAX_DIFF) {
                brs.addProperty("code", NO_MATCH);
                brs.addProperty("msg", "no book page matched");
            } else {
                brs.addProperty("code", 0);
                brs.addProperty("msg", "success");
                JsonObject d = new JsonObject();
                d.addProperty("LocationData", Base64.getEncoder().encodeToString((img.w + " " + img.h).getBytes(StandardCharsets.US_ASCII)));
                d.addProperty("LocationSuccess", true);
                d.add("book", bookBean(best.book));
                d.add("page", pageBean(best));
                d.addProperty("imageId", "img-" + seq.incrementAndGet());
                d.addProperty("recType", 1);
                d.add("similarBooks", new JsonArray());
                JsonObject perf = new JsonObject();
                perf.addProperty("startAt", startAt);
                perf.addProperty("imageSize", image.data.length);
                perf.addProperty("recognitionTotal", System.currentTimeMillis() - startAt);
                d.add("performance", perf);
                brs.add("data", d);
            }
            r.add("brs", brs);
        }
        if (!"1".equals(index)) {
            long t0 = System.currentTimeMillis();
            int[] tip = best == null || bestDiff > PageImages.FINGER_PAGE_MAX_DIFF ? null : PageImages.fingertip(img, best.image);
            JsonObject fds = new JsonObject();
            fds.addProperty("code", 200);
            fds.addProperty("msg", "success");
            fds.addProperty("device", text(parts, "device"));
            fds.addProperty("state", tip == null ? 0 : 1);
            if (tip != null) {
                JsonObject p = new JsonObject();
                p.addProperty("x", tip[0]);
                p.addProperty("y", tip[1]);
                fds.add("prediction", p);
            }
            fds.addProperty("preprocess_time", 0.0);
            fds.addProperty("prediction_time", (System.currentTimeMillis() - t0) / 1000.0);
            r.add("fds", fds);
        }
        return ok(r);
    }

    private JsonObject bookBean(Book b) {
        JsonObject i = b.info;
        JsonObject r = new JsonObject();
        r.addProperty("bookId", b.id);
        r.add("bookName", i.get("name"));
        for (String k : new String[]{"securityId", "author", "publisher", "isbn", "description", "seriesTitle", "extraData", "resourceType"}) {
            r.add(k, i.get(k));
        }
        r.addProperty("mainPage", b.pages.get(0).info.get("pageId").getAsInt());
        r.addProperty("totalPage", b.pages.size());
        r.addProperty("thumbnailCoverImage", baseUrl() + "files/" + b.pages.get(0).info.get("image").getAsString());
        JsonArray repos = repos(b);
        r.add("repos", repos);
        for (JsonElement e : repos) {
            if (e.getAsJsonObject().get("id").getAsInt() == repoOf(b)) {
                r.add("currentRepo", e);
            }
        }
        return r;
    }

    private JsonObject pageBean(Page p) {
        JsonObject r = p.info.deepCopy();
        String image = r.remove("image").getAsString();
        r.addProperty("bookId", p.book.id);
        r.addProperty("imageId", image.substring(image.lastIndexOf('/') + 1));
        r.addProperty("extraData", "");
        return r;
    }

    private JsonArray repos(Book b) {
        JsonArray r = new JsonArray();
        for (JsonElement e : b.info.getAsJsonArray("repos")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("bookId", b.id);
            r.add(o);
        }
        return r;
    }

    private int repoOf(Book b) {
        Integer r = currentRepo.get(b.id);
        return r != null ? r : b.info.getAsJsonArray("repos").get(0).getAsJsonObject().get("id").getAsInt();
    }

    private JsonObject fingerData(JsonObject body) throws IOException {
        Book b = body == null ? null : book(body.has("bookId") ? body.get("bookId").getAsString()
                : body.has("securityId") ? body.get("securityId").getAsString() : null);
        File f = b == null ? null : new File(data, "books/" + b.id + "/finger/finger.json");
        if (f == null || !f.isFile()) {
            return answer(1, b == null ? "bookId or securityId of a known book required" : "book has no finger data");
        }
        return ok(readJson(f));
    }

    private JsonObject listBookRepo(JsonObject body) {
        Book b = body == null || !body.has("bookId") ? null : book(body.get("bookId").getAsString());
        if (b == null) {
            return answer(1, "请重新识别封面");
        }
        keep("recogn/listBookRepoPriority", jsonRecord(body));
        JsonArray all = repos(b), sorted = new JsonArray();
        for (JsonElement e : all) { // the current repository first
            if (e.getAsJsonObject().get("id").getAsInt() == repoOf(b)) sorted.add(e);
        }
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsInt() != repoOf(b)) sorted.add(e);
        }
        return ok(sorted);
    }

    private JsonObject updateBookRepo(JsonObject body) {
        Book b = body == null || !body.has("bookId") ? null : book(body.get("bookId").getAsString());
        if (b == null || !body.has("repoId")) {
            return answer(1, "bookId and repoId required");
        }
        int repoId = body.get("repoId").getAsInt();
        for (JsonElement e : b.info.getAsJsonArray("repos")) {
            if (e.getAsJsonObject().get("id").getAsInt() == repoId) {
                currentRepo.put(b.id, repoId);
                keep("recogn/updateBookRepo", jsonRecord(body));
                return ok(null);
            }
        }
        return answer(1, "book " + b.id + " has no repository " + repoId);
    }

    private JsonObject recordBook(JsonObject body) {
        if (body == null || !body.has("bookId") || book(body.get("bookId").getAsString()) == null
                || !body.has("pagesReadInfoArray") || !body.get("pagesReadInfoArray").isJsonArray()) {
            return answer(1, "bookId of a known book and pagesReadInfoArray required");
        }
        for (JsonElement e : body.getAsJsonArray("pagesReadInfoArray")) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("pageId") || !e.getAsJsonObject().has("readInfo")) {
                return answer(1, "each page needs pageId and readInfo");
            }
        }
        keep("record/book", jsonRecord(body));
        return ok(null);
    }

    private JsonObject feedback(Map<String, Part> parts) {
        for (String k : new String[]{"deviceType", "userDeviceId", "feedBackType", "content"}) {
            if (!parts.containsKey(k)) {
                return answer(1, k + " required");
            }
        }
        Part image = parts.get("image");
        if (image == null || image.filename == null || image.data.length == 0) {
            return answer(1, "image file required");
        }
        keep("userFeedBack", fields(parts, Collections.<String, String>emptyMap()));
        return ok(null);
    }

    private JsonObject saveReason(JsonObject body) {
        String isbn = body == null || !body.has("isbn") || body.get("isbn").isJsonNull() ? "" : body.get("isbn").getAsString().replace("-", "");
        if (!isbn.matches("\\d{9}[\\dXx]|\\d{13}")) {
            return answer(1, "isbn (10 or 13 digits) required");
        }
        keep("user/book/saveReason", jsonRecord(body));
        return ok(new JsonObject());
    }

    private JsonObject saveLog(Map<String, Part> parts) {
        boolean any = false;
        for (Part p : parts.values()) {
            any |= p.data.length > 0;
        }
        if (!any) {
            return answer(1, "log file required");
        }
        keep("saveLog", fields(parts, Collections.<String, String>emptyMap()));
        return ok(null);
    }

    /** The third-party audio lookup: the track "name" of album "albumId" in data/himalaya. */
    private JsonObject providerAudio(String albumId, String name) {
        if (albumId == null || name == null || !albumId.matches("[\\w-]+") || !name.matches("[\\w-]+")) {
            return answer(1, "albumId and name required");
        }
        if (!new File(data, "himalaya/" + albumId + "/" + name + ".mp3").isFile()) {
            return answer(10001, "未查询到单曲");
        }
        JsonObject info = new JsonObject();
        info.addProperty("id", albumId + "-" + name);
        info.addProperty("name", name);
        info.addProperty("audioUrl", baseUrl() + "files/himalaya/" + albumId + "/" + name + ".mp3");
        JsonObject r = answer(0, "success");
        r.add("info", info);
        return r;
    }

    // ---------------------------------------------------------------- billing

    private JsonObject createOrder(String goodsId, String goodsCount) {
        JsonObject goods = config.getAsJsonObject("goods");
        int count = goodsCount != null && goodsCount.matches("\\d{1,6}") ? Integer.parseInt(goodsCount) : 0;
        if (!goods.get("id").getAsString().equals(goodsId) || count < 1) {
            return answer(NO_PRODUCT, "该批次授权码暂无对应商品");
        }
        Order o = new Order();
        o.id = "CS" + System.currentTimeMillis() + "-" + seq.incrementAndGet();
        o.amount = Math.round(goods.get("price").getAsDouble() * count * 100) / 100.0;
        orders.put(o.id, o);
        return ok(order(o));
    }

    private JsonObject order(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("orderId", o.id);
        r.addProperty("totalAmount", o.amount);
        return r;
    }

    private JsonObject payment(String what, Order o) throws IOException {
        if (o == null) {
            return answer(ORDER_NOT_EXIST, "订单不存在");
        }
        JsonObject r = order(o);
        String subject = config.getAsJsonObject("goods").get("name").getAsString();
        switch (what) {
            case "getOrderState":
                r.addProperty("result", o.paid ? "DELIVER" : "NO_SHIPPED");
                break;
            case "aliAppPay": // an Alipay app-pay order string
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", o.id);
                biz.addProperty("total_amount", String.format("%.2f", o.amount));
                biz.addProperty("subject", subject);
                // No sign, sign_type, timestamp or version parameter is added here, while a real
                // alipay.trade.app.pay order string carries all four and is signed with the
                // merchant's private key. The Alipay client therefore cannot complete a payment
                // with this string.
                r.addProperty("aliPayBack", "app_id=cloudstub&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + URLEncoder.encode(GSON.toJson(biz), "UTF-8"));
                break;
            case "aliCodePay": // the content of the QR code to scan
                r.addProperty("aliPayBack", "cloudstub://alipay/qr?orderId=" + o.id + "&amount=" + String.format("%.2f", o.amount));
                break;
            case "wxCodePay": // WeChat Native pay: the code_url to show as a QR code
                JsonObject code = new JsonObject();
                code.addProperty("code_url", "weixin://wxpay/bizpayurl?pr=" + o.id);
                r.add("weChatPayBack", code);
                break;
            default: // wxAppPay: the fields of the WeChat PayReq, signed as WeChat pay v2 signs them
                Map<String, String> req = new TreeMap<>();
                // A real PayReq uses an appid, partnerid and prepayid issued by WeChat, with the
                // prepayid coming from a unified-order call. Here all three are made up locally,
                // and the fixed "cloudstub" key takes the place of the merchant's API key. The
                // sign keeps the v2 format (sorted fields, key appended, uppercase MD5), but the
                // WeChat app would not accept it as a payment.
                req.put("appid", "wxcloudstub");
                req.put("partnerid", "cloudstub");
                req.put("prepayid", "wx" + o.id);
                req.put("package", "Sign=WXPay");
                req.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> e : req.entrySet()) {
                    s.append(e.getKey()).append('=').append(e.getValue()).append('&');
                }
                req.put("sign", md5(s.append("key=cloudstub").toString()));
                r.add("weChatPayBack", GSON.toJsonTree(req));
                break;
        }
        return ok(r);
    }

    private static String md5(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                h.append(String.format("%02X", b));
            }
            return h.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private Book book(String id) {
        for (Book b : books) {
            if (String.valueOf(b.id).equals(id) || b.info.get("securityId").getAsString().equals(id)) {
                return b;
            }
        }
        return null;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject r = answer(0, "success");
        r.add("data", data);
        return r;
    }

    private static JsonObject answer(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        return r;
    }

    private void keep(String endpoint, Map<String, Object> record) {
        records.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>())).add(record);
    }

    private static Map<String, Object> jsonRecord(JsonObject body) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("body", GSON.toJson(body));
        return r;
    }

    private static Map<String, Object> fields(Map<String, Part> parts, Map<String, String> query) {
        Map<String, Object> r = new LinkedHashMap<String, Object>(query);
        for (Map.Entry<String, Part> e : parts.entrySet()) {
            Part p = e.getValue();
            if (p.filename == null) {
                r.put(e.getKey(), new String(p.data, StandardCharsets.UTF_8));
            } else {
                r.put(e.getKey(), p.data);
                r.put(e.getKey() + ".filename", p.filename);
            }
        }
        return r;
    }

    private static String text(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    private static JsonElement readJson(File f) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        }
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        try {
            JsonElement e = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** The parts of a multipart body by name. */
    private static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (!bm.find()) {
            return parts;
        }
        byte[] body = readAll(ex.getRequestBody());
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)[;:]\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Part p = new Part();
                p.filename = file.find() ? file.group(1) : null;
                p.data = Arrays.copyOfRange(body, headerEnd + 4, next);
                parts.put(name.group(1), p);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A book's package: its folder books/<bookId>/ zipped under a top-level folder <bookId>/. */
    private byte[] zip(int bookId) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                addToZip(z, new File(data, "books/" + bookId), bookId + "/");
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void addToZip(ZipOutputStream z, File dir, String prefix) throws IOException {
        ZipEntry d = new ZipEntry(prefix);
        d.setTime(dir.lastModified());
        z.putNextEntry(d);
        z.closeEntry();
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(z, f, prefix + f.getName() + "/");
            } else {
                ZipEntry e = new ZipEntry(prefix + f.getName());
                e.setTime(f.lastModified());
                z.putNextEntry(e);
                try (InputStream in = new FileInputStream(f)) {
                    z.write(readAll(in));
                }
                z.closeEntry();
            }
        }
    }

    private void sendFile(HttpExchange ex, String rel) throws IOException {
        File f = new File(data, rel);
        if (!f.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String n = f.getName().toLowerCase();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".json") ? "application/json"
                : "application/octet-stream";
        try (InputStream in = new FileInputStream(f)) {
            sendRange(ex, readAll(in), type);
        }
    }

    /** Answers a GET with Content-Length, honouring a single "Range: bytes=a-b" (206) as the downloader sends it. */
    private static void sendRange(HttpExchange ex, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range.trim());
        if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, type, body);
            return;
        }
        long len = body.length, a, b;
        if (m.group(1).isEmpty()) { // suffix: the last n bytes
            a = Math.max(0, len - Long.parseLong(m.group(2)));
            b = len - 1;
        } else {
            a = Long.parseLong(m.group(1));
            b = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
        }
        if (a >= len || a > b) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + len);
        ex.sendResponseHeaders(206, b - a + 1);
        ex.getResponseBody().write(body, (int) a, (int) (b - a + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
