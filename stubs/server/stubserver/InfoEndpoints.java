// Settings-driven endpoints of the stand-in for the app's HTTP API server: splash time, channels, VIP page,
// support, web pages and engineers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.ok;
import static stubserver.ApiServer.str;

class InfoEndpoints {
    private final ApiServer s;

    InfoEndpoints(ApiServer server) {
        this.s = server;
    }

    void register(Map<String, ApiServer.Endpoint> api) {
        api.put("requestOpenTime", r -> withData(wrap("open_time", s.settings.get("open_time"))));
        api.put("requestChannel", this::requestChannel);
        api.put("requestVipList", r -> withData(s.settings.get("vip_plans")));
        api.put("requestVipSet", r -> withData(wrap("data", s.settings.get("vip_set"))));
        api.put("requestService", r -> {
            JsonElement email = s.settings.get("support_email");
            return withData(email == null || email.isJsonNull() ? null : list(wrap("email", email)));
        });
        api.put("engurl", this::engurl);
        api.put("setRecoverurl", r -> page("setRecoverurl"));
        api.put("setHurl", r -> page("setHurl"));
        api.put("engineerIndex", this::engineerIndex);
        api.put("egdetial", this::egdetial);
    }

    private JsonObject requestChannel(JsonObject r) {
        JsonObject channel = s.channel(str(r, "code"));
        if (channel == null) {
            return fail(0, "unknown channel " + str(r, "code"));
        }
        JsonObject item = new JsonObject();
        for (String key : new String[] {"status", "status_num", "isAudit", "pay_status"}) {
            item.add(key, channel.get(key));
        }
        return withData(list(item));
    }

    private JsonObject engurl(JsonObject r) {
        JsonObject pages = s.settings.getAsJsonObject("engurl");
        String name = str(r, "name");
        return pages.has(name) ? withData(pages.get(name)) : fail(0, "unknown page name " + name);
    }

    private JsonObject page(String key) {
        JsonObject reply = ok();
        for (Map.Entry<String, JsonElement> e : s.settings.getAsJsonObject(key).entrySet()) {
            reply.add(e.getKey(), e.getValue());
        }
        return reply;
    }

    /** The engineer list; with a mobile in the request it also records a booking. */
    private JsonObject engineerIndex(JsonObject r) {
        if (r.has("mobile")) {
            if (s.userOf(r) == null) {
                return fail(0, "unknown token");
            }
            if (str(r, "mobile").isEmpty() || str(r, "qq").isEmpty() || str(r, "content").isEmpty()) {
                return fail(-1, "mobile, qq and content are required");
            }
            s.record("bookings", r);
        }
        JsonArray engineers = new JsonArray();
        for (JsonElement e : s.settings.getAsJsonArray("engineers")) {
            JsonObject shown = e.getAsJsonObject().deepCopy();
            shown.remove("level");
            shown.remove("money");
            shown.remove("free");
            engineers.add(shown);
        }
        return withData(wrap("switch", wrap("engineer", engineers)));
    }

    /** data.status 1 = the engineer is free, or the user has a paid order for the engineer's level. */
    private JsonObject egdetial(JsonObject r) {
        User user = s.userOf(r);
        if (user == null) {
            return fail(0, "unknown token");
        }
        JsonObject engineer = engineer(s, str(r, "engineer_id"));
        if (engineer == null) {
            return fail(0, "unknown engineer " + str(r, "engineer_id"));
        }
        int level = engineer.get("level").getAsInt();
        boolean paid;
        synchronized (s.orders) {
            paid = s.orders.values().stream().anyMatch(o -> o.paid && o.user_id == user.id && o.level_id == level);
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", engineer.get("free").getAsBoolean() || paid ? 1 : 0);
        data.addProperty("level", level);
        data.add("money", engineer.get("money"));
        JsonObject who = new JsonObject();
        who.add("id", engineer.get("id"));
        who.add("name", engineer.get("name"));
        who.add("position", engineer.get("position"));
        data.add("engineer", who);
        JsonObject reply = withData(data);
        reply.addProperty("status", "1");
        return reply;
    }

    static JsonObject engineer(ApiServer s, String id) {
        for (JsonElement e : s.settings.getAsJsonArray("engineers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject withData(JsonElement data) {
        JsonObject reply = ok();
        reply.add("data", data == null ? null : data.deepCopy());
        return reply;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value == null ? null : value.deepCopy());
        return o;
    }

    static JsonArray list(JsonElement item) {
        JsonArray a = new JsonArray();
        a.add(item);
        return a;
    }
}
