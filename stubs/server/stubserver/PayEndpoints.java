// Pay settings and billing endpoints of the stand-in for the app's HTTP API server. Billing is a plain
// stand-in: it records an unpaid order and returns what the app hands on to the pay SDKs; nothing here
// marks an order paid or makes anyone a member.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.num;
import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.str;
import static stubserver.InfoEndpoints.list;
import static stubserver.InfoEndpoints.withData;
import static stubserver.InfoEndpoints.wrap;

class PayEndpoints {
    private static final String[] PAY_DATA = {"pay_wx", "pay_ali", "discount", "is_pay_wx", "is_pay_ali"};
    private final ApiServer s;
    private int nextOrder = 1;

    PayEndpoints(ApiServer server) {
        this.s = server;
    }

    void register(Map<String, ApiServer.Endpoint> api) {
        api.put("requestVipData", this::requestVipData);
        api.put("payVersion", this::payVersion);
        api.put("requestConfig", this::requestConfig);
        api.put("requestPayType", this::requestPayType);
        api.put("requestOrder", ordering(this::requestOrder));
        api.put("requestPayItem", ordering(this::requestPayItem));
    }

    /** Checks the token and the plan and records an unpaid order; the reply is then built from it. */
    private ApiServer.Endpoint ordering(Function<Order, JsonObject> reply) {
        return r -> {
            User user = s.userOf(r);
            if (user == null) {
                return fail(0, "unknown token");
            }
            Order order = newOrder(user, r);
            if (order == null) {
                return fail(-1, "unknown level_id " + str(r, "level_id"));
            }
            return reply.apply(order);
        };
    }

    private JsonObject requestVipData(JsonObject r) {
        JsonObject channel = s.channel(str(r, "code"));
        if (channel == null) {
            return fail(0, "unknown channel " + str(r, "code"));
        }
        JsonObject item = new JsonObject();
        for (String key : PAY_DATA) {
            item.add(key, channel.get(key));
        }
        JsonObject reply = ok();
        reply.add("channel", list(item));
        return reply;
    }

    private JsonObject payVersion(JsonObject r) {
        JsonObject channel = s.channel(str(r, "channel"));
        return channel == null ? fail(0, "unknown channel " + str(r, "channel")) : withData(wrap("pay_version", channel.get("pay_version")));
    }

    /** The pay configuration (ConfigBean is read at the top level), for the merchant type asked. */
    private JsonObject requestConfig(JsonObject r) {
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> e : s.settings.getAsJsonObject("pay_config").entrySet()) {
            reply.add(e.getKey(), e.getValue().deepCopy());
        }
        reply.addProperty("type", str(r, "type"));
        return reply;
    }

    private JsonObject requestPayType(JsonObject r) {
        JsonArray types = new JsonArray();
        for (JsonElement code : s.settings.getAsJsonArray("pay_types")) {
            types.add(wrap("code", code));
        }
        return withData(types);
    }

    /** pay_type 1: WeChat pay request fields; otherwise an Alipay order string. */
    private JsonObject requestOrder(Order order) {
        JsonObject merchant = s.settings.getAsJsonObject("merchant");
        long now = order.created;
        if (order.pay_type == 1) {
            TreeMap<String, String> req = new TreeMap<>();
            req.put("appid", s.settings.getAsJsonObject("pay_config").get("wx_app_id").getAsString());
            req.put("partnerid", merchant.get("partner_id").getAsString());
            // The prepay id is made locally from the order number, while WeChat Pay issues real
            // prepay ids only through its unified-order API, so the WeChat SDK cannot complete a
            // payment with this one.
            req.put("prepayid", "wx" + order.order_no);
            req.put("noncestr", s.hex(16));
            req.put("timestamp", String.valueOf(now));
            req.put("package", "Sign=WXPay");
            JsonObject data = new JsonObject();
            data.addProperty("appId", req.get("appid"));
            data.addProperty("partnerId", req.get("partnerid"));
            data.addProperty("prepayId", req.get("prepayid"));
            data.addProperty("nonceStr", req.get("noncestr"));
            data.addProperty("timeStamp", req.get("timestamp"));
            data.addProperty("packageValue", req.get("package"));
            data.addProperty("sign", sign(req).toUpperCase());
            return withData(data);
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", order.order_no);
        biz.addProperty("total_amount", order.amount);
        biz.addProperty("subject", order.title);
        biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("app_id", merchant.get("alipay_app_id").getAsString());
        params.put("biz_content", biz.toString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("notify_url", s.baseUrl + "pay/notify");
        params.put("sign_type", "RSA2");
        params.put("timestamp", time("yyyy-MM-dd HH:mm:ss", now));
        params.put("version", "1.0");
        // Alipay reads sign_type RSA2 as an RSA signature over SHA-256 made with the merchant's
        // private key, but sign gives a lowercase MD5 hex digest of the sorted fields followed by
        // key=mer_key, so Alipay would not verify this order string.
        params.put("sign", sign(params));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        JsonObject reply = ok();
        reply.addProperty("data", text.toString());
        return reply;
    }

    /** The order fields the Sand cashier, the reapal/sxy mini programs and the H5 pages read. */
    private JsonObject requestPayItem(Order order) {
        JsonObject merchant = s.settings.getAsJsonObject("merchant");
        JsonObject config = s.settings.getAsJsonObject("pay_config");
        String page = s.baseUrl + "pay/" + order.order_no;
        JsonObject extra = new JsonObject();
        for (String key : new String[] {"mer_app_id", "openid", "buyer_id", "wx_app_id", "gh_ori_id", "path_url", "miniProgramType"}) {
            extra.add(key, config.get(key));
        }
        TreeMap<String, String> d = new TreeMap<>();
        d.put("version", merchant.get("version").getAsString());
        d.put("mer_no", merchant.get("mer_no").getAsString());
        d.put("mer_key", merchant.get("mer_key").getAsString());
        d.put("mer_order_no", order.order_no);
        d.put("create_time", time("yyyyMMddHHmmss", order.created));
        d.put("expire_time", time("yyyyMMddHHmmss", order.created + 1800));
        d.put("order_amt", order.amount);
        d.put("notify_url", s.baseUrl + "pay/notify");
        d.put("return_url", page);
        d.put("create_ip", order.ip.replace('.', '_'));
        d.put("goods_name", order.title);
        d.put("store_id", merchant.get("store_id").getAsString());
        d.put("product_code", merchant.get("product_code").getAsString());
        d.put("clear_cycle", merchant.get("clear_cycle").getAsString());
        d.put("pay_extra", extra.toString());
        d.put("appid_source", config.get("gh_ori_id").getAsString());
        d.put("body", order.title);
        d.put("member_ip", order.ip);
        d.put("merchant_id", merchant.get("mer_no").getAsString());
        d.put("order_no", order.order_no);
        d.put("seller_email", merchant.get("seller_email").getAsString());
        d.put("store_name", merchant.get("store_name").getAsString());
        d.put("store_phone", merchant.get("store_phone").getAsString());
        d.put("terminal_info", order.terminal_info);
        d.put("terminal_type", "app");
        d.put("title", order.title);
        d.put("total_fee", new BigDecimal(order.amount).movePointRight(2).toBigInteger().toString());
        d.put("transtime", time("yyyyMMddHHmmss", order.created));
        d.put("code_url", page);
        d.put("redirectUrl", page + "?merchant_type=" + URLEncoder.encode(order.merchant_type, StandardCharsets.UTF_8));
        d.put("sign", sign(d));
        JsonObject data = new JsonObject();
        d.forEach(data::addProperty);
        return withData(data);
    }

    /** Records an unpaid order priced from the VIP plan or the engineer level that level_id names. */
    private Order newOrder(User user, JsonObject r) {
        Integer level = num(r, "level_id");
        if (level == null) {
            return null;
        }
        JsonObject priced = null;
        String title = null;
        for (JsonElement e : s.settings.getAsJsonArray("vip_plans")) {
            if (e.getAsJsonObject().get("id").getAsInt() == level) {
                priced = e.getAsJsonObject();
                title = priced.get("title").getAsString() + " " + priced.get("day_time").getAsInt() + "天";
            }
        }
        for (JsonElement e : s.settings.getAsJsonArray("engineers")) {
            if (priced == null && e.getAsJsonObject().get("level").getAsInt() == level) {
                priced = e.getAsJsonObject();
                title = "预约 " + priced.get("position").getAsString() + priced.get("name").getAsString();
            }
        }
        if (priced == null) {
            return null;
        }
        Integer payType = num(r, "pay_type");
        BigDecimal amount = new BigDecimal(priced.get("money").getAsString());
        JsonObject channel = user.channel == null ? null : s.channel(user.channel);
        if (payType != null && payType == 2 && channel != null) {
            amount = amount.subtract(new BigDecimal(channel.get("discount").getAsString())).max(new BigDecimal("0.01"));
        }
        Order order = new Order();
        order.created = System.currentTimeMillis() / 1000;
        order.order_no = time("yyyyMMddHHmmss", order.created) + String.format("%04d", nextOrder++);
        order.user_id = user.id;
        order.level_id = level;
        order.engineer_id = str(r, "engineer_id");
        order.merchant_type = str(r, "merchant_type");
        order.pay_type = payType == null ? 0 : payType;
        order.amount = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        order.title = title;
        order.ip = str(r, "ip").isEmpty() ? "127.0.0.1" : str(r, "ip");
        order.terminal_info = str(r, "terminal_info");
        s.orders.put(order.order_no, order);
        return order;
    }

    /** A plain digest over the sorted fields and the merchant key (no real signing). */
    private String sign(TreeMap<String, String> fields) {
        StringBuilder text = new StringBuilder();
        fields.forEach((k, v) -> text.append(k).append('=').append(v).append('&'));
        return ApiServer.md5(text + "key=" + s.settings.getAsJsonObject("merchant").get("mer_key").getAsString());
    }

    private static String time(String pattern, long epochSeconds) {
        return new SimpleDateFormat(pattern).format(new Date(epochSeconds * 1000));
    }
}
