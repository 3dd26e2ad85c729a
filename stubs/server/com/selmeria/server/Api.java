/*
 * Stand-in for the app's backend server (used by the README start command and the tests): accounts, SMS codes,
 * passwords, roles, real-name verification, signatures, upload tokens and the reference data; order, scheme,
 * contract and payment calls go on to Orders.
 */
package com.selmeria.server;

import com.google.gson.*;

import java.util.*;

import static com.selmeria.server.State.*;

public class Api {
    /** A refused request: answered as {code, desc} with HTTP 200. */
    public static class Refuse extends RuntimeException {
        final int code;

        public Refuse(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static final long CODE_TTL = 5 * 60_000L, TOKEN_TTL = 3600_000L;
    final State s;
    final Orders orders;

    Api(State s) {
        this.s = s;
        this.orders = new Orders(s);
    }

    static Refuse no(String desc) { return new Refuse(400, desc); }

    static String need(JsonObject p, String k, String desc) {
        String v = str(p, k);
        if (v == null || v.isBlank()) throw no(desc);
        return v.trim();
    }

    Object call(String route, JsonObject p, User me, String token) {
        switch (route) {
            case "public/getPublicKey":
                return m("publicKey", Base64.getEncoder().encodeToString(s.rsa.getPublic().getEncoded()));
            case "public/sms/sendVerifyCode": return sendCode(phone(p));
            case "public/user/registerOrLogin": return registerOrLogin(p);
            case "public/user/passwordLogin": return passwordLogin(p);
            case "public/user/resetPassword": return resetPassword(p);
            case "public/qiniu/getUpToken": return upToken();
            case "public/area/getTree": return areaTree(s.seed.getAsJsonArray("areas"), "0", 1);
            case "user/selectUserType": {
                int type = intv(p, "userType", 0);
                if (!me.userTypes.contains(type)) throw no("当前账号没有该角色权限");
                me.currentRole = type;
                return null;
            }
            case "cancelAccount": {
                self(p, me);
                s.users.remove(me.id);
                s.tokens.values().removeIf(id -> id == me.id);
                return null;
            }
            case "getRealNameVerificationStatus": return vertifyUser(self(p, me));
            case "submitRealNameVerification": return submitVerification(p, me);
            case "getUserInfo": return userInfo(me);
            case "userSignature/createSignature": {
                self(p, me);
                me.signatureUrl = need(p, "signatureUrl", "签名地址不能为空");
                me.signatureId = s.nextId++;
                return null;
            }
            case "userSignature/getSignature": {
                self(p, me);
                return me.signatureUrl == null ? null
                        : m("id", String.valueOf(me.signatureId), "signatureUrl", me.signatureUrl, "userId", String.valueOf(me.id));
            }
            case "userSignature/deleteSignature": {
                self(p, me);
                if (me.signatureUrl == null) throw no("暂无签名");
                me.signatureUrl = null;
                return null;
            }
            case "banner/carousel": return s.seed.get("banners");
            case "bizDict/getBizDicts": {
                List<JsonElement> list = new ArrayList<>();
                for (JsonElement d : s.seed.getAsJsonArray("dict"))
                    if (str(d.getAsJsonObject(), "bizTypeLarge").equals(str(p, "bizTypeLarge", "1").trim())) list.add(d);
                return list;
            }
            case "getReservationAreaRangeSet": return s.seed.get("ranges");
            case "kefu/info": return s.seed.get("kefu");
            case "appVersion/getNewVersion": return s.seed.get("version");
            default: return orders.call(route, p, me, token);
        }
    }

    // ---- SMS codes and login ----

    static String phone(JsonObject p) {
        String phone = need(p, "phone", "请输入手机号").replace(" ", "");
        if (!phone.matches("1\\d{10}")) throw no("手机号格式错误");
        return phone;
    }

    Object sendCode(String phone) {
        Code c = new Code();
        c.code = String.format("%06d", RND.nextInt(1_000_000));
        c.expiresAt = System.currentTimeMillis() + CODE_TTL;
        s.codes.put(phone, c);
        s.smsInbox.computeIfAbsent(phone, k -> new ArrayList<>()).add(m("phone", phone, "code", c.code,
                "text", "您的验证码为" + c.code + "，5分钟内有效，请勿泄露给他人。", "time", s.now()));
        return null;
    }

    /** Checks a code and uses it up. */
    void useCode(String phone, String code) {
        Code c = s.codes.get(phone);
        if (c == null) throw no("请先获取验证码");
        if (c.expiresAt < System.currentTimeMillis()) {
            s.codes.remove(phone);
            throw no("验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) throw no("验证码错误");
        s.codes.remove(phone);
    }

    /** Decrypts a new password and checks the app's rule: 6-20 characters, at least two kinds. */
    String newPassword(JsonObject p) {
        String pw = s.decrypt(need(p, "password", "请输入密码"));
        int kinds = (pw.matches(".*[a-z].*") ? 1 : 0) + (pw.matches(".*[A-Z].*") ? 1 : 0) + (pw.matches(".*\\d.*") ? 1 : 0)
                + (pw.matches(".*[!@#$%^&*.].*") ? 1 : 0);
        if (!pw.matches("[a-zA-Z\\d!@#$%^&*.]{6,20}") || kinds < 2)
            throw no("密码长度不低于6位，至少包含大写字母、小写字母、数字特殊字符中的两类");
        return pw;
    }

    Object loginVo(User u) {
        return m("accessToken", s.issueToken(u), "phone", u.phone, "userId", String.valueOf(u.id), "userTypes", u.userTypes);
    }

    Object registerOrLogin(JsonObject p) {
        String phone = phone(p), code = need(p, "verifyCode", "请输入验证码");
        User u = s.userByPhone(phone);
        String pw = str(p, "password") == null ? null : newPassword(p);
        if (u != null && pw != null) throw no("该手机号已注册，请直接登录");
        useCode(phone, code);
        if (u == null) {
            u = s.newUser(phone);
            if (pw != null) s.setPassword(u, pw);
        }
        return loginVo(u);
    }

    Object passwordLogin(JsonObject p) {
        String phone = phone(p);
        User u = s.userByPhone(phone);
        if (u == null) throw no("该手机号未注册");
        if (u.pwHash == null) throw no("尚未设置密码，请使用验证码登录");
        if (!s.checkPassword(u, s.decrypt(need(p, "password", "请输入密码")))) throw no("密码错误");
        return loginVo(u);
    }

    Object resetPassword(JsonObject p) {
        String phone = phone(p), code = need(p, "verifyCode", "请输入验证码");
        User u = s.userByPhone(phone);
        if (u == null) throw no("该手机号未注册");
        String pw = newPassword(p);
        useCode(phone, code);
        s.setPassword(u, pw);
        return null;
    }

    /** The caller itself; a userId naming someone else is refused. */
    static User self(JsonObject p, User me) {
        String id = str(p, "userId", "").trim();
        if (!id.isEmpty() && !id.equals(String.valueOf(me.id))) throw no("无权操作其他用户");
        return me;
    }

    // ---- profile ----

    /** Fields shared by VertifyUser and UserInfo. */
    static Map<String, Object> profile(User u) {
        StringJoiner types = new StringJoiner(",");
        u.userTypes.forEach(t -> types.add(String.valueOf(t)));
        String id = String.valueOf(u.id);
        return m("id", id, "account", u.phone, "phone", u.phone, "userName", u.userName, "status", 1, "deletedFlag", false,
                "userTypes", types.toString(), "createTime", u.createTime, "updateTime", u.createTime, "createUserId", id, "updateUserId", id);
    }

    Object vertifyUser(User u) {
        Map<String, Object> v = profile(u);
        v.putAll(m("realName", u.realName, "idCard", u.idCard, "photoFront", u.photoFront, "photoBack", u.photoBack, "password", "",
                "kujialeId", "", "verificationStatus", u.verificationStatus, "approveStatus", u.verificationStatus == 2));
        return v;
    }

    Object submitVerification(JsonObject p, User me) {
        self(p, me);
        if (me.verificationStatus == 2) throw no("已完成实名认证");
        String name = need(p, "realName", "请输入真实姓名"), card = need(p, "idCard", "请输入身份证号").toUpperCase();
        if (!card.matches("\\d{17}[\\dX]|\\d{15}")) throw no("身份证号格式错误");
        me.realName = name;
        me.idCard = card;
        me.photoFront = str(p, "photoFront", "");
        me.photoBack = str(p, "photoBack", "");
        me.verificationStatus = 2;
        return null;
    }

    Object userInfo(User u) {
        Map<String, Object> v = profile(u);
        v.putAll(m("avatar", null, "proMgr", u.userTypes.contains(2),
                "assignedWorkOrderNum", s.orders.values().stream().filter(o -> o.pmUserId == u.id).count(),
                "finishedWorkOrderNum", s.orders.values().stream().filter(o -> o.pmUserId == u.id && o.workOrderStatus == 5).count(),
                "terminatedWorkOrderNum", s.orders.values().stream().filter(o -> o.pmUserId == u.id && o.workOrderStatus == 6).count()));
        return v;
    }

    // ---- reference data ----

    static List<Object> areaTree(JsonArray nodes, String parent, int level) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : nodes) {
            JsonArray a = e.getAsJsonArray();
            String code = a.get(0).getAsString();
            list.add(m("code", code, "name", a.get(1).getAsString(), "level", level, "parentCode", parent,
                    "children", a.size() > 2 ? areaTree(a.get(2).getAsJsonArray(), code, level + 1) : List.of()));
        }
        return list;
    }

    // ---- Qiniu upload tokens ----

    String upToken() {
        // A Qiniu upload token joins the access key, a signature and an encoded put policy with
        // colons. This one has two parts and carries no policy. checkUploadToken accepts it only
        // while uploadTokens holds it, for TOKEN_TTL, which is one hour.
        String token = "stand-in-ak:" + hex(20);
        s.uploadTokens.put(token, System.currentTimeMillis() + TOKEN_TTL);
        return token;
    }

    /** Null when the token is good, else Qiniu's error text. */
    String checkUploadToken(String token) {
        Long deadline = s.uploadTokens.get(token);
        return deadline == null ? "bad token" : deadline < System.currentTimeMillis() ? "expired token" : null;
    }
}
