// Login, user and record endpoints of the stand-in for the app's HTTP API server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.num;
import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.str;

class AccountEndpoints {
    private static final String[] QUOTAS = {"upimg_num", "upvideo_num", "upfile_num"};
    private final ApiServer s;

    AccountEndpoints(ApiServer server) {
        this.s = server;
    }

    void register(Map<String, ApiServer.Endpoint> api) {
        api.put("requestValidation", this::requestValidation);
        api.put("requestLoginValidation", this::requestLoginValidation);
        api.put("login", this::login);
        api.put("requestUser", this::requestUser);
        api.put("requestUserDetail", this::requestUser);
        api.put("upNum", this::upNum);
        api.put("upRemainNum", this::upRemainNum);
        api.put("requestLogout", this::requestLogout);
        api.put("requestUserEdit", this::requestUserEdit);
        api.put("requestExchange", this::requestExchange);
        api.put("requestTourist", this::requestTourist);
        api.put("userFeedback", r -> record("userFeedback", r));
        api.put("setCount", r -> record("setCount", r));
    }

    private JsonObject requestValidation(JsonObject r) {
        String mobile = str(r, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail(0, "mobile must be 11 digits starting with 1");
        }
        SmsCode code = new SmsCode();
        code.mobile = mobile;
        code.code = String.format("%06d", s.random.nextInt(1_000_000));
        code.msg_id = s.hex(8);
        code.issued = System.currentTimeMillis() / 1000;
        s.codes.put(mobile, code);
        System.out.println("code for " + mobile + ": " + code.code);
        JsonObject reply = ok();
        reply.addProperty("msg_id", code.msg_id);
        return reply;
    }

    /** 1 = logged in; -1 = no code (or used or expired): get a new one; -2 = wrong code; -4 = wrong msg_id; -6 = bad mobile. */
    private JsonObject requestLoginValidation(JsonObject r) {
        String mobile = str(r, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail(-6, "mobile must be 11 digits starting with 1");
        }
        SmsCode code = s.codes.get(mobile);
        long age = code == null ? 0 : System.currentTimeMillis() / 1000 - code.issued;
        if (str(r, "code").isEmpty() || code == null || code.used || age > s.settings.get("code_ttl").getAsLong()) {
            return fail(-1, "request a new code");
        }
        if (!code.msg_id.equals(str(r, "msg_id"))) {
            return fail(-4, "msg_id does not match the last code sent");
        }
        if (!code.code.equals(str(r, "code"))) {
            return fail(-2, "wrong code");
        }
        code.used = true;
        User user = s.usersByMobile.get(mobile);
        if (user == null) {
            user = s.newUser();
            user.mobile = mobile;
            s.usersByMobile.put(mobile, user);
        }
        user.login_num++;
        user.channel = str(r, "channel");
        JsonObject reply = ok();
        reply.addProperty("token", s.newToken(user));
        JsonObject channel = s.channel(user.channel);
        if (channel != null) {
            JsonObject item = new JsonObject();
            item.add("status", channel.get("status"));
            item.add("status_num", channel.get("status_num"));
            JsonArray list = new JsonArray();
            list.add(item);
            reply.add("channel", list);
        }
        reply.add("user", user.withChat());
        return reply;
    }

    /** Device login: one user per mobile_code. */
    private JsonObject login(JsonObject r) {
        String device = str(r, "mobile_code");
        if (device.isEmpty()) {
            return fail(0, "mobile_code missing");
        }
        User user = s.usersByDevice.get(device);
        if (user == null) {
            user = s.newUser();
            user.mobile_code = device;
            s.usersByDevice.put(device, user);
        }
        user.login_num++;
        user.channel = str(r, "channel");
        JsonObject data = user.withChat();
        data.addProperty("token", s.newToken(user));
        JsonObject reply = ok();
        reply.add("data", data);
        return reply;
    }

    private JsonObject requestUser(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        JsonObject reply = ok();
        reply.add("data", user.detail());
        return reply;
    }

    /** Lowers one export quota by the count sent; a member may go on past the quota. */
    private JsonObject upNum(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        String key = null;
        for (String q : QUOTAS) {
            if (r.has(q)) {
                key = key == null ? q : "";
            }
        }
        Integer count = key == null || key.isEmpty() ? null : num(r, key);
        if (count == null || count < 1) {
            return fail(-1, "send one of upimg_num, upvideo_num, upfile_num with a count of 1 or more");
        }
        int quota = key.equals("upimg_num") ? user.upimg_num : key.equals("upvideo_num") ? user.upvideo_num : user.upfile_num;
        if (quota < count && !user.isMember()) {
            return fail(-2, "quota " + quota + " does not cover " + count);
        }
        int left = Math.max(0, quota - count);
        if (key.equals("upimg_num")) {
            user.upimg_num = left;
        } else if (key.equals("upvideo_num")) {
            user.upvideo_num = left;
        } else {
            user.upfile_num = left;
        }
        JsonObject reply = ok();
        reply.addProperty(key, left);
        return reply;
    }

    private JsonObject upRemainNum(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        if (user.remain_num < 1) {
            return fail(-1, "no uses left");
        }
        user.remain_num--;
        JsonObject reply = ok();
        reply.addProperty("remain_num", user.remain_num);
        return reply;
    }

    /** Deletes the account; the id sent, when there is one, must be the token's user. */
    private JsonObject requestLogout(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        Integer id = num(r, "id");
        if (r.has("id") && (id == null || id != user.id)) {
            return fail(-1, "id does not match the token's user");
        }
        if (user.mobile != null) {
            s.usersByMobile.remove(user.mobile);
        }
        if (user.mobile_code != null) {
            s.usersByDevice.remove(user.mobile_code);
        }
        s.usersByToken.values().removeIf(u -> u == user);
        s.record("requestLogout", r);
        return ok();
    }

    private JsonObject requestUserEdit(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        String name = str(r, "name");
        String avatar = str(r, "avatar");
        if (name.isEmpty() && avatar.isEmpty()) {
            return fail(-1, "nothing to change");
        }
        if (!name.isEmpty()) {
            user.name = name;
        }
        if (!avatar.isEmpty()) {
            user.avatar = avatar;
        }
        s.record("requestUserEdit", r);
        JsonObject reply = ok();
        reply.addProperty("result", "修改成功");
        return reply;
    }

    /** Checks the invite code against the settings and records it; it does not make anyone a member. */
    private JsonObject requestExchange(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        String code = str(r, "invite_code");
        boolean known = false;
        for (JsonElement e : s.settings.getAsJsonArray("invite_codes")) {
            known |= e.getAsString().equals(code);
        }
        boolean used = s.records.getOrDefault("requestExchange", List.of()).stream()
                .anyMatch(e -> code.equals(str(e, "invite_code")) && e.get("status").getAsInt() == 1);
        JsonObject reply = !known ? fail(-2, "invalid") : used ? fail(-1, "used") : ok();
        reply.addProperty("result", !known ? "兑换码无效" : used ? "兑换码已被使用" : "兑换码已登记");
        JsonObject entry = r.deepCopy();
        entry.add("status", reply.get("status"));
        s.record("requestExchange", entry);
        return reply;
    }

    private JsonObject requestTourist(JsonObject r) {
        User user = s.userOf(r);
        Integer tourist = num(r, "is_tourist");
        if (user == null) {
            return fail(0, "unknown token");
        }
        if (tourist == null) {
            return fail(-1, "is_tourist missing");
        }
        user.is_tourist = tourist;
        s.record("requestTourist", r);
        return ok();
    }

    /** userFeedback and setCount are recorded (the token may be missing: the app sends them before login). */
    private JsonObject record(String endpoint, JsonObject r) {
        s.record(endpoint, r);
        return ok();
    }
}
