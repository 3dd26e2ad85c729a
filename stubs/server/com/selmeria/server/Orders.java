/*
 * Stand-in for the app's backend server (used by the README start command and the tests): orders and work orders
 * with their status transitions, follow-up schemes, the scheme library and excellent cases, decoration steps,
 * contract fields and signing, offline payments and the order red points.
 */
package com.selmeria.server;

import com.google.gson.*;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.selmeria.server.Api.need;
import static com.selmeria.server.Api.no;
import static com.selmeria.server.State.*;

public class Orders {
    final State s;

    Orders(State s) { this.s = s; }

    Object call(String route, JsonObject p, User me, String token) {
        switch (route) {
            case "userOrder/createOrder": return create(p, me);
            case "userOrder/getOrders": {
                Integer st = p.has("userOrderStatus") ? intv(p, "userOrderStatus", 0) : null;
                return list(o -> o.userId == me.id && (st == null || o.userOrderStatus == st), me);
            }
            case "workOrder/getOrders": {
                pmOnly(me);
                List<Integer> sts = ints(p, "workOrderStatuses");
                String no = str(p, "orderNo", "").trim();
                return list(o -> o.pmUserId == me.id && (sts == null || sts.isEmpty() || sts.contains(o.workOrderStatus))
                        && o.orderNo.contains(no), me);
            }
            case "userOrder/orderDetail": return detail(p, me);
            case "userOrder/cancelOrder": {
                Order o = order(p, me, USER);
                if (o.userOrderStatus != 1) throw no("当前订单状态不能取消");
                o.cancelReason = str(p, "cancelReason", "");
                o.stash = null;
                return set(o, me, 4, 9, 6);
            }
            case "workOrder/terminateOrder": {
                Order o = order(p, me, PM);
                if (o.workOrderStatus != 2) throw no("当前工单状态不能终止");
                o.remark = need(p, "remark", "请填写备注");
                o.stash = null;
                return set(o, me, 4, 9, 6);
            }
            case "userOrder/acceptOrder": {
                Order o = order(p, me, USER);
                if (o.userOrderDetailStatus != 6 && o.userOrderDetailStatus != 7) throw no("当前订单状态不能验收");
                return set(o, me, 2, 8, 4);
            }
            case "workOrder/acceptOrder": {
                Order o = order(p, me, PM);
                if (o.workOrderStatus != 3) throw no("当前工单状态不能验收");
                if (o.userOrderDetailStatus != 5) throw no("用户尚未支付定金，不能验收");
                if (p.get("acceptPicList") instanceof JsonArray) o.acceptPicList = p.getAsJsonArray("acceptPicList");
                return set(o, me, 2, 6, 4);
            }
            case "workOrder/followUpOrder": return followUp(p, me, token);
            case "decorate/decorateStep/save": return saveStep(p, me);
            case "orderPay/getOrderPayDetail": return pay(order(p, me, ANY));
            case "orderPay/payOrder/offline": return payOffline(p, me);
            case "pushMsg/count": {
                if (!str(p, "phone", me.phone).trim().equals(me.phone)) throw no("无权查看其他用户的消息");
                int orders = 0, msgs = 0;
                for (Order o : s.orders.values())
                    if (o.userId == me.id && s.unread(o, me.id)) {
                        orders++;
                        msgs += o.version - o.readBy.getOrDefault(me.id, 0);
                    }
                return m("showRedPoint", orders > 0, "unreadMsgCount", msgs, "unreadOrderCount", orders);
            }
            case "scheme/getSchemes4Pm": return schemes4Pm(p, me);
            case "scheme/getSchemeById": {
                JsonObject sc = s.schemes.get(str(p, "id", ""));
                if (sc == null || !visible(sc, me)) throw no("方案不存在");
                return forUser(sc, me);
            }
            case "scheme/exampleSchemes": return examples(ints(p, "repairAreaIdList"), me);
            case "scheme/similarSchemes": {
                Order last = s.orders.values().stream().filter(o -> o.userId == me.id).reduce((a, b) -> b).orElse(null);
                List<Object> similar = last == null ? List.of() : examples(last.repairAreaIds, me);
                return similar.isEmpty() ? examples(null, me) : similar;
            }
            case "scheme/delSchemeMsg": {
                if (!s.schemes.containsKey(str(p, "schemeId", ""))) throw no("方案不存在");
                if (bool(p, "hasDel")) s.schemeSeen.computeIfAbsent(str(p, "schemeId"), k -> new HashSet<>()).add(me.id);
                return null;
            }
            case "orderScheme/getByOrderNo": {
                Order o = order(p, me, ANY);
                if (o.scheme == null) throw no("方案尚未生成");
                return o.scheme;
            }
            case "userExcellentCase/getExcellentCases": {
                List<Integer> areas = ints(p, "repairAreaIdList");
                return s.cases.stream().filter(c -> matches(c, areas)).collect(Collectors.toList());
            }
            case "userExcellentCase/getExcellentCaseDetail":
                return s.cases.stream().filter(c -> c.get("id").getAsString().equals(str(p, "caseId"))).findFirst()
                        .orElseThrow(() -> no("案例不存在"));
            case "api/contract/listWordField": return fields(p, me);
            case "api/contract/renderWord": return sign(p, me);
            default: throw new Api.Refuse(404, "接口不存在：" + route);
        }
    }

    // ---- access ----

    static final int USER = 1, PM = 2, ANY = 3;

    /** The order named by orderNo, if the caller is its user (USER), its PM (PM) or either (ANY). */
    Order order(JsonObject p, User me, int who) {
        Order o = s.orders.get(need(p, "orderNo", "订单号不能为空"));
        if (o == null) throw no("订单不存在");
        if (((who & USER) == 0 || o.userId != me.id) && ((who & PM) == 0 || o.pmUserId != me.id))
            throw no(who == PM ? "无权操作该工单" : "无权操作该订单");
        return o;
    }

    static void pmOnly(User me) {
        if (!me.userTypes.contains(2)) throw no("当前账号不是项目经理");
    }

    /** Sets userOrderStatus / userOrderDetailStatus / workOrderStatus, records the change, and moves on if paid. */
    Object set(Order o, User me, int user, int detail, int work) {
        o.userOrderStatus = user;
        o.userOrderDetailStatus = detail;
        o.workOrderStatus = work;
        s.touch(o, me.id);
        advance(o);
        return null;
    }

    /** Moves on once money arrives: deposit paid after signing, or everything paid after the user's acceptance. */
    void advance(Order o) {
        double paid = o.paid();
        if (o.userOrderDetailStatus == 4 && paid >= o.depositAmount - 0.001) {
            o.userOrderStatus = 2;
            o.userOrderDetailStatus = 5;
            o.workOrderStatus = 3;
            o.placeOrderTime = o.decorateStartTime = s.now();
            o.estimatedCompletionTime = LocalDateTime.now().plusDays(intv(o.scheme, "estimatedCompletionDays", 0)).format(TIME);
        }
        if (o.userOrderDetailStatus == 8 && paid >= o.orderAmount - 0.001) {
            o.userOrderStatus = 3;
            o.userOrderDetailStatus = 10;
            o.workOrderStatus = 5;
        }
    }

    // ---- orders ----

    Object create(JsonObject p, User me) {
        if (!me.userTypes.contains(1)) throw no("当前账号不能预约");
        Api.self(p, me);
        Order o = new Order();
        o.userName = need(p, "userName", "请输入姓名");
        o.phone = Api.phone(p);
        JsonObject ad = p.get("addressDetail") instanceof JsonObject ? p.getAsJsonObject("addressDetail") : null;
        for (String k : new String[]{"provinceName", "cityName", "districtName"}) if (str(ad, k, "").isBlank()) throw no("请选择地址");
        o.addressDetail = ad;
        o.address = str(p, "address", str(ad, "desc", "") + str(ad, "detail", ""));
        for (int id : Objects.requireNonNullElse(ints(p, "repairAreaIds"), List.<Integer>of())) {
            JsonObject d = null;
            for (JsonElement e : s.seed.getAsJsonArray("dict"))
                if (intv(e.getAsJsonObject(), "id", 0) == id && intv(e.getAsJsonObject(), "bizTypeSmall", 0) == 102) d = e.getAsJsonObject();
            if (d == null) throw no("修缮区域不存在");
            o.repairAreaIds.add(id);
            o.repairAreaNames.add(str(d, "name"));
        }
        o.repairProblem = str(p, "repairProblem", "");
        if (p.get("siteMediaUrls") instanceof JsonArray) o.siteMediaUrls = p.getAsJsonArray("siteMediaUrls");
        if (p.get("userOrderExtra") instanceof JsonObject) o.reservedSchemeId = str(p.getAsJsonObject("userOrderExtra"), "reservedSchemeId");
        o.reservedWay = intv(p, "reservedWay", 0);
        o.id = s.nextOrderId++;
        o.userId = me.id;
        String day = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        o.orderNo = day + String.format("%04d", s.orders.keySet().stream().filter(k -> k.startsWith(day)).count() + 1);
        o.reservedTime = s.now();
        User pm = s.userByPhone(s.defaultPm);
        o.pmUserId = pm == null ? 0 : pm.id;
        s.orders.put(o.orderNo, o);
        set(o, me, 1, pm == null ? 1 : 2, 1);
        return o.orderNo;
    }

    List<Object> list(Predicate<Order> filter, User me) {
        List<Object> out = new ArrayList<>();
        for (Order o : s.orders.values()) if (filter.test(o)) out.add(0, aggregation(o, me));
        return out;
    }

    /** Fields shared by the order list items and the order VO. */
    Map<String, Object> base(Order o) {
        return m("orderNo", o.orderNo, "userId", o.userId, "userName", o.userName, "phone", o.phone, "address", o.address,
                "reservedTime", o.reservedTime, "repairProblem", o.repairProblem, "repairAreaNames", o.repairAreaNames,
                "repairTypeNames", List.of(), "repairPartNames", List.of(), "repairCategoryNames", List.of(),
                "userOrderStatus", o.userOrderStatus, "userOrderDetailStatus", o.userOrderDetailStatus, "workOrderStatus", o.workOrderStatus);
    }

    /** Fields shared by the order list items and the work order VO. */
    Map<String, Object> work(Order o) {
        User pm = s.users.getOrDefault(o.pmUserId, new User());
        return m("orderNo", o.orderNo, "workOrderStatus", o.workOrderStatus, "pmUserId", pm.id == 0 ? "" : String.valueOf(pm.id),
                "pmUserName", nz(pm.userName), "pmPhone", nz(pm.phone), "remark", nz(o.remark), "estimatedCompletionTime", o.estimatedCompletionTime);
    }

    Object aggregation(Order o, User me) {
        Map<String, Object> a = pay(o);
        a.putAll(base(o));
        a.putAll(work(o));
        a.putAll(m("schemeName", o.scheme == null ? "" : str(o.scheme, "schemeName", ""), "showRedPoint", s.unread(o, me.id)));
        return a;
    }

    static String nz(String v) { return v == null ? "" : v; }

    static String money(double v) { return String.format("%.2f", v); }

    static double unpaid(Order o) { return Math.max(0, round2(o.orderAmount - o.paid())); }

    /** Pay time of the record with which the paid total reached the amount, or "". */
    static String paidTime(Order o, double amount) {
        double sum = 0;
        for (Pay p : o.pays) if (amount > 0 && (sum += p.amount) >= amount - 0.001) return p.payTime;
        return "";
    }

    Object detail(JsonObject p, User me) {
        Order o = order(p, me, ANY);
        boolean pmView = o.pmUserId == me.id && (intv(p, "userType", 2) == 2 || o.userId != me.id);
        o.readBy.put(me.id, o.version);
        JsonObject scheme = pmView && o.stash != null ? o.stash.getAsJsonObject("scheme") : o.scheme;
        if (scheme != null) {
            scheme = scheme.deepCopy();
            JsonObject lib = s.schemes.get(str(scheme, "schemeId", ""));
            scheme.addProperty("hasChange", pmView && lib != null && forUser(lib, me).get("hasChange").getAsBoolean());
        }
        JsonObject ct = s.seed.getAsJsonObject("contract");
        String ctId = ct.get("id").getAsString(), orig = scheme != null ? str(scheme, "schemeId", "") : nz(o.reservedSchemeId);
        boolean edit = pmView && o.workOrderStatus <= 2;
        Map<String, Object> vo = base(o), wo = work(o);
        vo.putAll(m("id", o.id, "addressDetail", o.addressDetail, "reservedWay", o.reservedWay, "repairAreaIds", o.repairAreaIds,
                "repairTypeIds", List.of(), "repairPartIds", List.of(), "repairCategoryIds", List.of(), "contractUrl", o.signedUrl,
                "siteMediaUrls", o.siteMediaUrls,
                "userOrderExtra", m("reservedSchemeId", o.reservedSchemeId, "cancelReason", o.cancelReason, "placeOrderTime", o.placeOrderTime)));
        wo.putAll(m("id", o.id, "acceptPicList", o.acceptPicList));
        return m("userOrderVO", vo, "workOrderVO", wo, "schemeVO", scheme,
                "origSchemeInfo", s.schemes.containsKey(orig) ? forUser(s.schemes.get(orig), me) : null, "payDetailVO", pay(o),
                "decorateVO", m("decorateStartTime", o.decorateStartTime,
                        "decorateSteps", o.steps.stream().filter(st -> pmView || st.get("userVisible").getAsBoolean()).collect(Collectors.toList())),
                "contractTemplateVO", m("id", ctId, "name", ct.get("name").getAsString(), "url", s.fileUrl("contract/template-" + ctId + ".html"),
                        "signed", !o.signedUrl.isEmpty(), "signedUrl", o.signedUrl),
                "mgrEditDTO", m("allowEdit", edit, "allowEditDiscount", edit));
    }

    // ---- follow-up ----

    Object followUp(JsonObject p, User me, String token) {
        Order o = order(p, me, PM);
        if (o.workOrderStatus > 2) throw no("当前工单状态不能跟进");
        if (!(p.get("schemeInfo") instanceof JsonObject)) throw no("请选择方案");
        JsonObject info = p.getAsJsonObject("schemeInfo").deepCopy();
        int days = intv(p, "estimatedCompletionDays", intv(info, "estimatedCompletionDays", 0));
        if (days <= 0) throw no("请选择完成时间");
        if (o.stash != null && !token.equals(str(o.stash, "token")) && !bool(p, "hasOverride")) return m("hasStash", true);
        JsonArray goods = info.get("goodsList") instanceof JsonArray ? info.getAsJsonArray("goodsList") : new JsonArray();
        int discounts = 0;
        for (JsonElement e : goods) {
            JsonObject g = e.getAsJsonObject();
            if (str(g, "goodsName", "").isBlank()) throw no("商品名称不能为空");
            if (intv(g, "number", 1) <= 0 || dbl(g, "price", 0) < 0) throw no("商品数量或价格错误");
            g.addProperty("description", str(g, "description", ""));
            g.addProperty("expenseType", intv(g, "expenseType", 1));
            if (intv(g, "expenseType", 1) == 2) discounts++;
        }
        if (discounts > 1) throw no("只能添加一条优惠信息");
        double amount = amountOf(goods), deposit = round2(amount * DEPOSIT_SHARE);
        o("goodsList", goods, "id", String.valueOf(o.id), "orderNo", o.orderNo, "schemeId", str(info, "schemeId", str(p, "origSchemeId", "")),
                "schemeName", str(info, "schemeName", ""), "schemeDescription", str(info, "schemeDescription", ""),
                "schemeType", intv(info, "schemeType", 1), "estimatedCompletionDays", days, "schemeAmount", amount, "orderAmount", amount,
                "depositAmount", deposit, "balanceAmount", round2(amount - deposit), "warrantyAmount", 0.0,
                "renderUrl", str(info, "renderUrl", ""), "hasChange", false).entrySet().forEach(e -> info.add(e.getKey(), e.getValue()));
        for (String k : new String[]{"effectAttachmentList", "renderingImageDTOList"})
            if (!(info.get(k) instanceof JsonArray)) info.add(k, new JsonArray());
        if (bool(p, "hasCache")) {
            o.stash = o("token", token, "scheme", info, "remark", str(p, "remark", ""));
            return m("hasStash", false);
        }
        if (amount <= 0) throw no("订单金额必须大于0");
        o.scheme = info;
        o.orderAmount = amount;
        o.depositAmount = deposit;
        o.balanceAmount = round2(amount - deposit);
        o.remark = str(p, "remark", "");
        o.estimatedCompletionTime = LocalDateTime.now().plusDays(days).format(TIME);
        o.stash = null;
        set(o, me, 1, 3, 2);
        return m("hasStash", false);
    }

    // ---- decoration steps and payments ----

    Object saveStep(JsonObject p, User me) {
        Order o = order(p, me, PM);
        if (o.workOrderStatus != 3 && o.workOrderStatus != 4) throw no("当前工单状态不能添加进度");
        if (o.userOrderDetailStatus < 5) throw no("用户尚未支付定金，不能添加进度");
        String title = str(p, "title", "").trim(), content = str(p, "content", "").trim();
        if (title.isEmpty() && content.isEmpty()) throw no("请填写进度内容");
        int step = intv(p, "step", 0);
        if (step != 0 && step != 1) throw no("进度节点错误");
        o.steps.add(o("id", String.valueOf(s.nextId++), "orderNo", o.orderNo, "title", title, "content", content,
                "picList", p.get("picList") instanceof JsonArray ? p.get("picList") : new JsonArray(),
                "userVisible", !p.has("userVisible") || bool(p, "userVisible"), "supplierVisible", bool(p, "supplierVisible"), "step", step,
                "pmUserId", String.valueOf(me.id), "pmUserName", me.userName, "pmPhone", me.phone, "decorateTime", str(p, "decorateTime", s.now())));
        s.touch(o, me.id);
        return null;
    }

    Map<String, Object> pay(Order o) {
        String qr = "pay/" + o.orderNo + ".png";
        s.files.computeIfAbsent(qr, k -> png(Color.WHITE, 250, 250, o.orderNo));
        double paid = o.paid();
        List<Object> records = new ArrayList<>();
        for (Pay p : o.pays)
            records.add(m("id", p.id, "orderNo", o.orderNo, "amount", p.amount, "payTime", p.payTime, "payStatus", 1, "payType", 2,
                    "stepType", p.stepType, "remark", p.stepType == 1 ? "定金" : "尾款"));
        return m("orderAmount", o.orderAmount, "depositAmount", o.depositAmount, "balanceAmount", o.balanceAmount, "warrantyAmount", 0.0,
                "paidAmount", paid, "unPaidAmount", unpaid(o), "paidDepositAmount", Math.min(paid, o.depositAmount),
                "paidBalanceAmount", Math.max(0, round2(paid - o.depositAmount)), "depositPayTime", paidTime(o, o.depositAmount),
                "balancePayTime", paidTime(o, o.orderAmount), "payQRCode", s.fileUrl(qr), "payRecords", records);
    }

    Object payOffline(JsonObject p, User me) {
        Order o = order(p, me, PM);
        if (o.workOrderStatus < 2 || o.workOrderStatus > 4) throw no("当前工单状态不能登记收款");
        if (o.scheme == null) throw no("方案尚未发送，无法登记收款");
        Pay pay = new Pay();
        pay.amount = round2(dbl(p, "amount", 0));
        if (pay.amount <= 0) throw no("请输入正确的金额");
        if (pay.amount > unpaid(o) + 0.001) throw no("收款金额超过待付金额" + money(unpaid(o)) + "元");
        String time = need(p, "payTime", "请选择付款时间");
        try {
            pay.payTime = LocalDateTime.parse(time.length() == 16 ? time + ":00" : time, TIME).format(TIME);
        } catch (Exception e) {
            throw no("付款时间格式错误");
        }
        pay.id = s.nextId++;
        pay.stepType = o.paid() < o.depositAmount - 0.001 ? 1 : 2;
        o.pays.add(pay);
        s.touch(o, me.id);
        advance(o);
        return null;
    }

    // ---- schemes ----

    /** The scheme as this user sees it: the change notice stays until the user dismisses it. */
    JsonObject forUser(JsonObject sc, User me) {
        JsonObject c = sc.deepCopy();
        c.addProperty("hasChange", sc.get("hasChange").getAsBoolean()
                && !s.schemeSeen.getOrDefault(sc.get("id").getAsString(), Set.of()).contains(me.id));
        return c;
    }

    /** Personal templates (tag 2) are seen by their owner only. */
    static boolean visible(JsonObject sc, User me) {
        int owner = sc.get("ownerId").getAsInt();
        return owner == 0 || owner == me.id;
    }

    static boolean matches(JsonObject o, List<Integer> areas) {
        if (areas == null || areas.isEmpty()) return true;
        for (JsonElement a : o.getAsJsonArray("repairAreaIdList")) if (areas.contains(a.getAsInt())) return true;
        return false;
    }

    List<Object> examples(List<Integer> areas, User me) {
        List<Object> out = new ArrayList<>();
        for (JsonObject sc : s.schemes.values()) if (sc.get("example").getAsBoolean() && matches(sc, areas)) out.add(forUser(sc, me));
        return out;
    }

    /** The PM's templates by tag, those fitting the order's repair areas first. */
    Object schemes4Pm(JsonObject p, User me) {
        pmOnly(me);
        List<Integer> areas = str(p, "orderNo") == null ? null : order(p, me, PM).repairAreaIds;
        String tag = str(p, "schemeTag", "").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sc : s.schemes.values())
            if (visible(sc, me) && (tag.isEmpty() || sc.getAsJsonArray("tags").contains(new JsonPrimitive(Integer.parseInt(tag)))))
                out.add(forUser(sc, me));
        out.sort(Comparator.comparing(sc -> areas != null && !areas.isEmpty() && matches(sc, areas) ? 0 : 1));
        return out;
    }

    // ---- contract ----

    JsonObject template(JsonObject p) {
        JsonObject ct = s.seed.getAsJsonObject("contract");
        if (!str(p, "templateId", "").isBlank() && !str(p, "templateId").trim().equals(ct.get("id").getAsString())) throw no("合同模板不存在");
        return ct;
    }

    /** The value the server itself knows for a field code, from the order (if any) and its user. */
    String known(String code, Order o, User me) {
        User u = o == null ? me : s.users.getOrDefault(o.userId, me);
        Map<String, Object> v = m("partyAName", !u.realName.isEmpty() ? u.realName : o == null ? u.userName : o.userName,
                "partyAPhone", o == null ? u.phone : o.phone, "partyAIdCard", u.idCard, "partyASign", u.signatureUrl,
                "signDate", LocalDate.now().toString(), "remark", "");
        if (o != null) v.putAll(m("orderNo", o.orderNo, "partyBName", work(o).get("pmUserName"), "address", o.address,
                "days", str(o.scheme, "estimatedCompletionDays", ""), "orderAmount", money(o.orderAmount), "depositAmount", money(o.depositAmount),
                "balanceAmount", money(o.balanceAmount)));
        return (String) v.get(code);
    }

    /** ContractFieldVO list; valueType 1 = text row, 2 = signature row; type 1 = required; editFlag false = filled by the server. */
    Object fields(JsonObject p, User me) {
        JsonObject ct = template(p);
        Order o = str(p, "orderNo") == null ? null : order(p, me, ANY);
        List<Object> out = new ArrayList<>();
        for (JsonElement e : ct.getAsJsonArray("fields")) {
            JsonArray f = e.getAsJsonArray();
            out.add(m("id", out.size() + 1, "code", f.get(0).getAsString(), "name", f.get(1).getAsString(), "type", f.get(2).getAsInt(),
                    "valueType", f.get(3).getAsInt(), "dataType", f.get(4).getAsInt(), "editFlag", f.get(5).getAsBoolean(),
                    "fixValue", known(f.get(0).getAsString(), o, me)));
        }
        return out;
    }

    /** Field values sent by the app: a code->value map, or a list of {code, fixValue|value}, under any usual name. */
    static Map<String, String> values(JsonObject p) {
        Map<String, String> v = new HashMap<>();
        for (String k : new String[]{"fieldValues", "params", "values", "fields", "fieldList"}) {
            JsonElement e = p.get(k);
            if (e instanceof JsonObject) e.getAsJsonObject().keySet().forEach(c -> v.put(c, str(p.getAsJsonObject(k), c)));
            if (e instanceof JsonArray) for (JsonElement x : e.getAsJsonArray())
                v.put(str(x.getAsJsonObject(), "code"), str(x.getAsJsonObject(), "fixValue", str(x.getAsJsonObject(), "value")));
        }
        return v;
    }

    /** Signs the contract: checks the fields, stores the filled contract as a served file, and records its URL. */
    Object sign(JsonObject p, User me) {
        JsonObject ct = template(p);
        Order o = order(p, me, USER);
        if (o.userOrderDetailStatus != 3) throw no("当前订单状态不能签署合同");
        if (me.verificationStatus != 2) throw no("请先完成实名认证");
        Map<String, String> sent = values(p), filled = new HashMap<>();
        for (JsonElement e : ct.getAsJsonArray("fields")) {
            JsonArray f = e.getAsJsonArray();
            String code = f.get(0).getAsString(), v = sent.get(code);
            if (!f.get(5).getAsBoolean() || v == null || v.isBlank()) v = known(code, o, me);
            if (f.get(2).getAsInt() == 1 && (v == null || v.isBlank()))
                throw no(f.get(3).getAsInt() == 2 ? "请先签名" : "请填写" + f.get(1).getAsString());
            filled.put(code, nz(v).trim());
        }
        String key = "contract/" + o.orderNo + "-signed.html";
        s.files.put(key, contractHtml(ct, filled, s).getBytes(StandardCharsets.UTF_8));
        o.signedUrl = s.fileUrl(key);
        set(o, me, 2, 4, 3);
        return o.signedUrl;
    }

    /** The contract as a simple HTML page; blanks when values is null (the template). */
    static String contractHtml(JsonObject ct, Map<String, String> values, State s) {
        String name = esc(ct.get("name").getAsString());
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name
                + "</title></head><body><h2 style=\"text-align:center\">" + name + "</h2>");
        for (JsonElement e : ct.getAsJsonArray("paras")) {
            String para = esc(e.getAsString());
            for (JsonElement fe : ct.getAsJsonArray("fields")) {
                JsonArray f = fe.getAsJsonArray();
                String v = values == null ? "" : values.get(f.get(0).getAsString());
                para = para.replace("{" + f.get(0).getAsString() + "}", v.isEmpty() ? "________" : f.get(3).getAsInt() == 2
                        ? "<img src=\"" + esc(local(v, s)) + "\" style=\"height:60px\">" : "<u>" + esc(v) + "</u>");
            }
            sb.append("<p>").append(para).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    /** An uploaded file's CDN URL pointed at this server when the file is stored here. */
    static String local(String url, State s) {
        String key = url.substring(url.lastIndexOf('/') + 1);
        return !url.startsWith(s.base) && s.files.containsKey(key) ? s.fileUrl(key) : url;
    }

    static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
