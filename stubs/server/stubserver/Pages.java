// Small HTML pages of the stand-in for the app's HTTP API server: the pages that engurl, setRecoverurl and
// setHurl point at, and a page per order for the pay links (it only shows the order; it never pays it).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

class Pages {

    /** /page/<name>: an engurl page lists the engineers, each linking to url1 + id; other known pages show a title. */
    static String page(ApiServer s, String name) {
        for (Map.Entry<String, JsonElement> e : s.settings.getAsJsonObject("engurl").entrySet()) {
            JsonObject urls = e.getValue().getAsJsonObject();
            if (urls.get("url").getAsString().endsWith("/page/" + name)) {
                StringBuilder items = new StringBuilder();
                for (JsonElement x : s.settings.getAsJsonArray("engineers")) {
                    JsonObject eng = x.getAsJsonObject();
                    items.append("<li><a href=\"").append(urls.get("url1").getAsString()).append(eng.get("id").getAsString())
                            .append("\">").append(escape(eng.get("position").getAsString() + " " + eng.get("name").getAsString()))
                            .append(" ¥").append(eng.get("money").getAsString()).append("</a></li>");
                }
                return html(e.getKey(), "<ul>" + items + "</ul>");
            }
        }
        for (String key : new String[] {"setRecoverurl", "setHurl"}) {
            if (s.settings.getAsJsonObject(key).get("url").getAsString().endsWith("/page/" + name)) {
                return html(key, "<p>" + escape(key) + " page of the stand-in server.</p>");
            }
        }
        return null;
    }

    /** /pay/<order_no>: the order and its state. */
    static String order(ApiServer s, String orderNo) {
        Order o = s.orders.get(orderNo);
        if (o == null) {
            return null;
        }
        return html("订单 " + o.order_no, "<p>" + escape(o.title) + "</p><p>¥" + o.amount + " · " + escape(o.merchant_type)
                + " · " + (o.paid ? "paid" : "unpaid (the stand-in server takes no payments)") + "</p>");
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + escape(title) + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
