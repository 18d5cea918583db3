// Stand-in for the customer-service chat library's message: a text message with a direction,
// sender, receiver and content.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public enum Direct {
        SEND,
        RECEIVE
    }

    private final Direct direct;
    private String from;
    private final String to;
    private final String content;

    private Message(Direct direct, String from, String to, String content) {
        this.direct = direct;
        this.from = from;
        this.to = to;
        this.content = content;
    }

    public static Message createTxtSendMessage(String content, String to) {
        return new Message(Direct.SEND, ChatClient.getInstance().currentUserName(), to, content);
    }

    public Direct direct() {
        return direct;
    }

    public String from() {
        return from;
    }

    public String to() {
        return to;
    }

    public String getContent() {
        return content;
    }

    public OfficialAccount getOfficialAccount() {
        return null;
    }

    void setFrom(String from) {
        this.from = from;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("direct", direct.name())
                .put("from", from)
                .put("to", to)
                .put("content", content);
    }

    static Message fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Direct direct = Direct.RECEIVE.name().equals(json.optString("direct")) ? Direct.RECEIVE : Direct.SEND;
        return new Message(direct, json.optString("from", null), json.optString("to", null),
                json.optString("content", null));
    }
}
