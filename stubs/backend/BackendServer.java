// Stand-in for the app's backend (AppConfig's api-host, not reachable here): a small HTTP server on this
// machine with its own seed data. It keeps users, balances, transactions, downloads and devices, checks each
// request, and serves the offers page, the category and design images and the design files.
// Run alone: java -cp <classes and Gson> backend.BackendServer [port]
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class BackendServer {

    static class User {
        int uid;
        String name, email, mobile, password, code;
        double balance;
        int isMember = 1, isExpired;
        String expiry;
        String alert, msgExpired;
        Map<String, Object> notification;
        final List<Map<String, Object>> trans = new ArrayList<>();
    }

    static class Category {
        int id;
        String name;
        final List<Category> childs = new ArrayList<>();
    }

    static class Design {
        int id, catId, fileRate, imgRate;
        String name, comment;
    }

    final HttpServer server;
    final String base;
    final Gson gson = new Gson();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final Map<Integer, Design> designs = new TreeMap<>();
    /** Download id to whether the app reported it done. */
    public final Map<Integer, Boolean> downloads = new HashMap<>();
    /** Registered devices: dev_token, version_code and version_name each. */
    public final List<Map<String, String>> devices = new ArrayList<>();
    /** Loads from an app older than this are refused. */
    public int minVersionCode = 1;
    /** When set, each design file breaks off halfway, as a dropped connection does. */
    public boolean dropDownloads;

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        seed();
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    void seed() {
        user(1, "Asha Patel", "asha@example.com", "9800000001", "rose123", 120, 0, "2027-12-31");
        user(2, "Ravi Kumar", "ravi@example.com", "9800000002", "lily456", 5, 0, "2027-06-30");
        user(3, "Meena Shah", "meena@example.com", "9800000003", "lace789", 40, 1, "2026-10-31");
        credit(users.get(1), 150, "2026-11-02 10:15");
        debit(users.get(1), 30, "Design 102 (EMB)", "2026-11-05 18:40");
        credit(users.get(2), 5, "2026-11-20 09:00");
        credit(users.get(3), 40, "2026-09-01 12:30");
        users.get(3).alert = "Renew your membership to download new designs.";
        users.get(3).msgExpired = "Your membership expired on 2026-10-31.";
        users.get(3).notification = new LinkedHashMap<>(Map.of("title", "Membership", "body", "Your membership has expired."));

        Category floral = category(null, 1, "Floral");
        category(floral, 11, "Roses");
        category(floral, 12, "Lilies");
        Category borders = category(null, 2, "Borders");
        category(borders, 21, "Lace Borders");
        category(borders, 22, "Geometric Borders");
        category(null, 3, "Appliqué Monograms");
        category(null, 4, "Kids");

        design(101, 11, "Rose Bud", 0, 0, "Small rose for cuffs");
        design(102, 11, "Rose Garland", 30, 10, "Garland for necklines");
        design(103, 11, "Rose Corner", 50, -1, "Corner motif — EMB only");
        design(111, 12, "Tiger Lily", 20, 5, "");
        design(201, 21, "Scalloped Lace", 25, 5, "Lace edge");
        design(221, 22, "Greek Key", 15, 5, "");
        design(301, 3, "Letter A", 10, 2, "Script monogram");
        design(401, 4, "Teddy Bear", 0, 0, "Free for kids wear");
    }

    void user(int uid, String name, String email, String mobile, String password, double balance, int expired, String expiry) {
        User u = new User();
        u.uid = uid;
        u.name = name;
        u.email = email;
        u.mobile = mobile;
        u.password = password;
        u.code = Integer.toHexString((email + password).hashCode());
        u.balance = balance;
        u.isExpired = expired;
        u.expiry = expiry;
        users.put(uid, u);
    }

    Category category(Category parent, int id, String name) {
        Category c = new Category();
        c.id = id;
        c.name = name;
        (parent == null ? categories : parent.childs).add(c);
        return c;
    }

    void design(int id, int catId, String name, int fileRate, int imgRate, String comment) {
        Design d = new Design();
        d.id = id;
        d.catId = catId;
        d.name = name;
        d.fileRate = fileRate;
        d.imgRate = imgRate;
        d.comment = comment;
        designs.put(id, d);
    }

    void credit(User u, int amount, String when) {
        u.trans.add(0, txn("Wallet recharge", when, 1, amount));
    }

    void debit(User u, int amount, String what, String when) {
        u.trans.add(0, txn(what, when, 0, amount));
    }

    static Map<String, Object> txn(String description, String when, int type, int amount) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("txn_description", description);
        t.put("txn_datetime_str", when);
        t.put("txn_type", type);
        t.put("txn_amount", amount);
        return t;
    }

    Map<String, Object> json(User u) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("uid", u.uid);
        j.put("status", 1);
        j.put("password", u.code);
        j.put("name", u.name);
        j.put("mobile", u.mobile);
        j.put("email", u.email);
        j.put("is_member", u.isMember);
        j.put("balance", u.balance);
        j.put("is_expired", u.isExpired);
        j.put("expiry_str", u.expiry);
        return j;
    }

    Map<String, Object> json(Category c) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", c.id);
        j.put("cat_name", c.name);
        j.put("cat_bg", base + "images/cat/" + c.id + ".png");
        j.put("load_product", c.childs.isEmpty() ? 1 : 0);
        List<Object> childs = new ArrayList<>();
        for (Category child : c.childs) {
            childs.add(json(child));
        }
        j.put("childs", childs);
        return j;
    }

    Map<String, Object> json(Design d) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", d.id);
        j.put("product_name", d.name);
        j.put("product_pic", base + "images/p/" + d.id + ".png");
        j.put("img_path", base + "images/high/" + d.id + ".png");
        j.put("cat_id", d.catId);
        j.put("comment", d.comment);
        j.put("file_rate", d.fileRate);
        j.put("img_rate", d.imgRate);
        j.put("product_status", 1);
        return j;
    }

    Category findCategory(List<Category> list, String id) {
        for (Category c : list) {
            Category found = String.valueOf(c.id).equals(id) ? c : findCategory(c.childs, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user whose uid and code both match, or null. */
    User signedIn(Map<String, String> form) {
        User u = users.get(parseInt(form.get("uid")));
        return u != null && u.code.equals(form.get("code")) ? u : null;
    }

    static int parseInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static Map<String, Object> success(Object value) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", value);
        return reply;
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", message);
        return reply;
    }

    Map<String, Object> load(Map<String, String> form) {
        if (parseInt(form.get("version_code")) < minVersionCode) {
            return error("This version is no longer supported. Please update the app.");
        }
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("help_center", base + "help");
        s.put("share_text", "Embroidery designs for every occasion: " + base);
        s.put("about_us", "EMB Pro brings new embroidery designs every week.");
        List<Object> slider = new ArrayList<>();
        slider.add(Map.of("image", base + "images/slide/1.png", "type", "none"));
        s.put("slider", slider);
        List<Object> list = new ArrayList<>();
        for (Category c : categories) {
            list.add(json(c));
        }
        s.put("categories", list);
        int uid = parseInt(form.get("uid"));
        if (uid > 0) {
            User u = signedIn(form);
            if (u == null) {
                s.put("logout", 1);
            } else {
                s.put("user", json(u));
                if (u.isExpired == 1 && u.msgExpired != null) {
                    s.put("msg_expired", u.msgExpired);
                }
                if (u.alert != null) {
                    s.put("alert", u.alert);
                }
                if (u.notification != null) {
                    s.put("notification", u.notification);
                }
            }
        }
        return success(s);
    }

    Map<String, Object> products(List<Design> list) {
        List<Object> out = new ArrayList<>();
        for (Design d : list) {
            out.add(json(d));
        }
        return success(Map.of("products", out));
    }

    Map<String, Object> category(Map<String, String> form) {
        String catId = String.valueOf(form.get("cat_id"));
        List<Design> list = new ArrayList<>();
        if (catId.equals("LATEST")) {
            list.addAll(designs.values());
            java.util.Collections.reverse(list);
            return products(list);
        }
        Category c = findCategory(categories, catId);
        if (c == null || !c.childs.isEmpty()) {
            return error("Category not found.");
        }
        for (Design d : designs.values()) {
            if (d.catId == c.id) {
                list.add(d);
            }
        }
        return products(list);
    }

    Map<String, Object> find(Map<String, String> form) {
        String search = String.valueOf(form.get("search")).trim();
        List<Design> list = new ArrayList<>();
        for (Design d : designs.values()) {
            if (!search.isEmpty() && String.valueOf(d.id).contains(search)) {
                list.add(d);
            }
        }
        return list.isEmpty() ? error("No design found with number " + search + ".") : products(list);
    }

    Map<String, Object> auth(Map<String, String> form) {
        String name = String.valueOf(form.get("username")).trim();
        for (User u : users.values()) {
            if ((u.email.equalsIgnoreCase(name) || u.mobile.equals(name)) && u.password.equals(form.get("password"))) {
                return success(Map.of("user", json(u)));
            }
        }
        return error("Invalid e-mail, mobile or password.");
    }

    Map<String, Object> history(Map<String, String> form) {
        User u = users.get(parseInt(form.get("uid")));
        if (u == null) {
            return error("User not found.");
        }
        return success(Map.of("trans", u.trans, "user", json(u)));
    }

    Map<String, Object> buy(Map<String, String> form, boolean embroideryFile) {
        User u = signedIn(form);
        if (u == null) {
            return error("Please login again.");
        }
        Design d = designs.get(parseInt(form.get("prod_id")));
        if (d == null) {
            return error("Design not found.");
        }
        int rate = embroideryFile ? d.fileRate : d.imgRate;
        if (rate < 0) {
            return error("This design is not available for download.");
        }
        if (u.balance < rate) {
            return error("Insufficient balance. Please recharge your wallet.");
        }
        String kind = embroideryFile ? "EMB" : "JPG";
        if (rate > 0) {
            u.balance -= rate;
            debit(u, rate, "Design " + d.id + " (" + kind + ")", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        }
        int downloadId = downloads.size() + 1;
        downloads.put(downloadId, false);
        Map<String, Object> download = new LinkedHashMap<>();
        download.put("url", base + (embroideryFile ? "files/" + d.id + ".dst" : "images/high/" + d.id + ".png"));
        download.put("name", d.id + (embroideryFile ? ".dst" : ".png"));
        download.put("text", "Design " + d.id + " " + kind);
        download.put("download_id", downloadId);
        return success(Map.of("user", json(u), "download", download));
    }

    Map<String, Object> purchased(Map<String, String> form) {
        int id = parseInt(form.get("id"));
        if (!downloads.containsKey(id)) {
            return error("Download not found.");
        }
        downloads.put(id, true);
        return success("Download recorded.");
    }

    Map<String, Object> device(Map<String, String> form) {
        if (String.valueOf(form.get("dev_token")).trim().isEmpty()) {
            return error("No device token.");
        }
        Map<String, String> device = new LinkedHashMap<>();
        for (String key : new String[]{"dev_token", "version_code", "version_name"}) {
            device.put(key, form.get(key));
        }
        devices.add(device);
        return success("Device registered.");
    }

    String offers() {
        StringBuilder html = new StringBuilder("<html><body><h2>Current offers</h2><ul>");
        for (Design d : designs.values()) {
            if (d.fileRate == 0) {
                html.append("<li>Free design ").append(d.id).append(": ").append(d.name).append("</li>");
            }
        }
        return html.append("<li>Recharge 100 or more and get 10% extra balance</li></ul></body></html>").toString();
    }

    /** The design file: a small stitch list, the same bytes on every download. */
    byte[] designFile(Design d) {
        StringBuilder file = new StringBuilder("EMB design " + d.id + " " + d.name + "\n");
        for (int i = 0; i < 400; i++) {
            file.append("STITCH ").append((d.id * 7 + i * 13) % 200).append(' ').append((d.id * 3 + i * 17) % 200).append('\n');
        }
        return file.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** A plain placeholder: one solid square whose colour depends on the name. */
    static byte[] image(String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(name.hashCode(), 97) / 97f, 0.5f, 0.85f));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Design file = path.startsWith("/files/") ? designs.get(parseInt(path.substring(7).replace(".dst", ""))) : null;
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.startsWith("/api/")) {
            Map<String, String> form = form(exchange);
            String name = path.substring("/api/".length());
            Map<String, Object> reply;
            switch (name) {
                case "load.php": reply = load(form); break;
                case "cat_explorer.php": reply = category(form); break;
                case "find.php": reply = find(form); break;
                case "auth.php": reply = auth(form); break;
                case "history.php": reply = history(form); break;
                case "buy_file.php": reply = buy(form, true); break;
                case "buy2.php": reply = buy(form, false); break;
                case "purchased.php": reply = purchased(form); break;
                case "device.php": reply = device(form); break;
                default: reply = error("Unknown request."); status = 404;
            }
            body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/offers")) {
            type = "text/html; charset=utf-8";
            body = offers().getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            type = "image/png";
            body = image(path);
        } else if (file != null) {
            type = "application/octet-stream";
            body = designFile(file);
            if (dropDownloads) {
                exchange.sendResponseHeaders(status, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new IOException("Connection dropped");
            }
        } else {
            type = "text/plain";
            status = 404;
            body = "Not found".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend replacement at " + server.baseUrl() + " (set -Dapp.baseUrl=" + server.baseUrl() + ")");
    }
}
