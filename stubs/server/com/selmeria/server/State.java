/*
 * Stand-in for the app's backend server (used by the README start command and the tests): the in-memory state,
 * fresh at every start and seeded from seed.json, plus the RSA key pair, stored files and JSON helpers.
 */
package com.selmeria.server;

import com.google.gson.*;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class State {
    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    public static final double DEPOSIT_SHARE = 0.3;
    static final SecureRandom RND = new SecureRandom();

    public static class User {
        public int id;
        public String phone, salt, pwHash, userName, createTime, realName = "", idCard = "", photoFront = "", photoBack = "";
        public List<Integer> userTypes = new ArrayList<>();
        public int currentRole, verificationStatus;
        public String signatureUrl;
        public int signatureId;
    }

    public static class Code { public String code; public long expiresAt; }

    public static class Pay { public int id, stepType; public double amount; public String payTime; }

    public static class Order {
        public int id, userId, pmUserId, reservedWay, userOrderStatus, userOrderDetailStatus, workOrderStatus;
        public String orderNo, userName, phone, address, repairProblem, reservedSchemeId, reservedTime, cancelReason;
        public String placeOrderTime, remark, estimatedCompletionTime = "", decorateStartTime = "", signedUrl = "";
        public JsonObject addressDetail;
        public List<Integer> repairAreaIds = new ArrayList<>();
        public List<String> repairAreaNames = new ArrayList<>();
        public JsonArray siteMediaUrls = new JsonArray(), acceptPicList = new JsonArray();
        /** The scheme the PM sent (OrderSchemeVO), null until sent. */
        public JsonObject scheme;
        /** Temp-saved follow-up {token, schemeInfo, days, remark}, null when none. */
        public JsonObject stash;
        public double orderAmount, depositAmount, balanceAmount;
        public List<Pay> pays = new ArrayList<>();
        public List<JsonObject> steps = new ArrayList<>();
        /** Change counter, and the counter value each user id has read. */
        public int version;
        public Map<Integer, Integer> readBy = new HashMap<>();

        public double paid() { return round2(pays.stream().mapToDouble(p -> p.amount).sum()); }
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    public final Map<String, Code> codes = new HashMap<>();
    public final Map<String, List<Map<String, Object>>> smsInbox = new HashMap<>();
    public final Map<String, Long> uploadTokens = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<String, JsonObject> schemes = new LinkedHashMap<>();
    /** Scheme id -> ids of users who dismissed its change notice. */
    public final Map<String, Set<Integer>> schemeSeen = new HashMap<>();
    public final List<JsonObject> cases = new ArrayList<>();
    public JsonObject seed;
    public final KeyPair rsa;
    public final String base;
    public int nextUserId = 1, nextOrderId = 1, nextId = 1;
    public String defaultPm;

    public State(String base, String seedText) throws Exception {
        this.base = base;
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        rsa = gen.generateKeyPair();
        seed = JsonParser.parseString(seedText.replace("${base}", base)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet())
            files.put("img/" + e.getKey() + ".png", png(Color.decode(e.getValue().getAsString()), 240, 160, null));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = newUser(u.get("phone").getAsString());
            setPassword(user, u.get("password").getAsString());
            user.userTypes.clear();
            u.getAsJsonArray("userTypes").forEach(t -> user.userTypes.add(t.getAsInt()));
            user.currentRole = user.userTypes.get(0);
            user.userName = u.get("userName").getAsString();
        }
        defaultPm = seed.get("defaultPm").getAsString();
        for (JsonElement e : seed.getAsJsonArray("schemes")) {
            JsonObject s = schemeDto(e.getAsJsonObject());
            schemes.put(s.get("id").getAsString(), s);
        }
        for (JsonElement e : seed.getAsJsonArray("cases")) cases.add(caseDto(e.getAsJsonObject()));
        JsonObject ct = seed.getAsJsonObject("contract");
        files.put("contract/template-" + ct.get("id").getAsString() + ".html",
                Orders.contractHtml(ct, null, this).getBytes(StandardCharsets.UTF_8));
    }

    public String img(String name) { return name == null ? null : base + "files/img/" + name + ".png"; }

    public String fileUrl(String key) { return base + "files/" + key; }

    public String now() { return LocalDateTime.now().format(TIME); }

    public User newUser(String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phone = phone;
        u.userTypes.add(1);
        u.currentRole = 1;
        u.userName = "用户" + phone.substring(phone.length() - 4);
        u.createTime = now();
        users.put(u.id, u);
        return u;
    }

    public User userByPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    public String issueToken(User u) {
        String t = hex(16);
        tokens.put(t, u.id);
        return t;
    }

    public void setPassword(User u, String pw) {
        u.salt = hex(8);
        u.pwHash = sha256(u.salt + pw);
    }

    public boolean checkPassword(User u, String pw) { return u.pwHash != null && u.pwHash.equals(sha256(u.salt + pw)); }

    /** Decrypts an RSA/ECB/PKCS1Padding password sent as base64 (line breaks allowed). */
    public String decrypt(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(Base64.getDecoder().decode(b64.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw Api.no("密码解密失败，请重新获取公钥");
        }
    }

    /** Marks a change of the order made by actorId (who has thereby seen it). */
    public void touch(Order o, int actorId) {
        o.version++;
        o.readBy.put(actorId, o.version);
    }

    public boolean unread(Order o, int userId) { return o.version > o.readBy.getOrDefault(userId, 0); }

    // ---- seed expansion ----

    JsonObject schemeDto(JsonObject s) {
        String id = s.get("id").getAsString();
        JsonArray goods = new JsonArray(), pics = new JsonArray(), renders = new JsonArray();
        for (JsonElement g : s.getAsJsonArray("goods")) {
            JsonArray a = g.getAsJsonArray();
            goods.add(goods(goods.size() + 1, a.get(0).getAsString(), a.get(1).getAsString(), a.get(2).getAsDouble(), a.get(3).getAsInt(), 1, a.get(4).getAsString()));
        }
        if (s.get("discount").getAsDouble() > 0) goods.add(goods(goods.size() + 1, "优惠减免", "", s.get("discount").getAsDouble(), 1, 2, ""));
        for (JsonElement p : s.getAsJsonArray("pics"))
            pics.add(o("fileName", p.getAsString() + ".png", "fileSize", files.get("img/" + p.getAsString() + ".png").length, "fileUrl", img(p.getAsString()), "fileType", 0));
        for (JsonElement r : s.getAsJsonArray("renders")) {
            String room = r.getAsJsonArray().get(0).getAsString(), pic = img(r.getAsJsonArray().get(1).getAsString());
            renders.add(o("created", System.currentTimeMillis(), "img", pic, "panoLink", pic, "picId", id + "-R" + (renders.size() + 1),
                    "roomIndex", renders.size(), "roomName", room, "selected", false));
        }
        User owner = s.has("ownerPhone") ? userByPhone(s.get("ownerPhone").getAsString()) : null;
        int ownerId = owner == null ? 0 : owner.id;
        return o("id", id, "schemeName", s.get("name").getAsString(), "schemeDescription", s.get("desc").getAsString(),
                "schemeType", s.get("type").getAsInt(), "estimatedCompletionDays", s.get("days").getAsInt(), "schemeAmount", amountOf(goods),
                "goodsList", goods, "effectAttachmentList", pics, "effectCoverPic", img(s.get("cover").getAsString()),
                "renderUrl", renders.size() > 0 ? renders.get(0).getAsJsonObject().get("panoLink").getAsString() : "",
                "renderingImageDTO", null, "renderingImageDTOList", renders, "repairAreaIdList", s.get("areas"),
                "hasChange", s.has("hasChange") && s.get("hasChange").getAsBoolean(), "status", 1, "createTime", now(), "updateTime", now(),
                "createUserId", ownerId, "updateUserId", ownerId, "tags", s.get("tags"), "example", s.get("example").getAsBoolean(),
                "ownerId", ownerId);
    }

    static JsonObject goods(int id, String name, String desc, double price, int number, int expenseType, String unit) {
        return o("id", id, "goodsName", name, "goodsNo", "G" + id, "price", price, "number", number, "description", desc,
                "expenseType", expenseType, "unit", unit, "show", false);
    }

    /** Goods total: price x number for normal lines, minus the price of a discount line (expenseType 2). */
    public static double amountOf(JsonArray goods) {
        double sum = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            double price = dbl(g, "price", 0);
            sum += intv(g, "expenseType", 1) == 2 ? -price : price * intv(g, "number", 1);
        }
        return round2(sum);
    }

    JsonObject caseDto(JsonObject c) {
        JsonObject s = schemes.get(c.get("scheme").getAsString());
        JsonArray before = new JsonArray(), after = new JsonArray();
        c.getAsJsonArray("before").forEach(p -> before.add(img(p.getAsString())));
        c.getAsJsonArray("after").forEach(p -> after.add(img(p.getAsString())));
        StringJoiner ids = new StringJoiner(",");
        c.getAsJsonArray("areas").forEach(a -> ids.add(a.getAsString()));
        return o("id", c.get("id").getAsString(), "excellentCaseName", c.get("name").getAsString(), "excellentCaseStatus", 1,
                "coverPicUrl", img(c.get("cover").getAsString()), "beforeDecorationPicUrls", before, "afterDecorationPicUrls", after,
                "repairAreaIds", ids.toString(), "repairAreaIdList", c.get("areas"), "schemeId", s.get("id"), "schemeAmount", s.get("schemeAmount"),
                "schemeDescription", s.get("schemeDescription"), "estimatedCompletionDays", s.get("estimatedCompletionDays"));
    }

    // ---- helpers ----

    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    public static JsonObject o(Object... kv) { return ReplacementServer.GSON.toJsonTree(m(kv)).getAsJsonObject(); }

    /** A solid-colour PNG; with a pattern text, a grid of dark cells drawn from it (the pay QR picture). */
    public static byte[] png(Color color, int w, int h, String pattern) {
        try {
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.BLACK);
            Random r = new Random(Objects.hashCode(pattern));
            for (int c = 0; pattern != null && c < 625; c++) if (r.nextBoolean()) g.fillRect(c % 25 * 10, c / 25 * 10, 10, 10);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String sha256(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static double round2(double v) { return Math.round(v * 100) / 100.0; }

    public static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static String str(JsonObject o, String k, String def) { String v = str(o, k); return v != null ? v : def; }

    public static int intv(JsonObject o, String k, int def) { return (int) dbl(o, k, def); }

    public static double dbl(JsonObject o, String k, double def) {
        String s = str(o, k);
        try {
            return s == null || s.isBlank() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw Api.no("参数" + k + "格式错误");
        }
    }

    public static boolean bool(JsonObject o, String k) { return "true".equalsIgnoreCase(str(o, k)); }

    /** An int list given as a JSON array, or as "1,2" text (query strings); null when absent. */
    public static List<Integer> ints(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null) return null;
        List<Integer> out = new ArrayList<>();
        for (String x : s.replaceAll("[\\[\\]\\s\"]", "").split(",")) if (!x.isEmpty()) out.add((int) Double.parseDouble(x));
        return out;
    }
}
