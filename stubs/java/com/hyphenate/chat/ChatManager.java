// Stand-in for the customer-service chat library's message store: each conversation of the
// signed-in user is kept on the device as a JSON array in SharedPreferences.
package com.hyphenate.chat;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class ChatManager {

    private static final String KEY_PREFIX = "messages/";

    private final ChatClient client;

    ChatManager(ChatClient client) {
        this.client = client;
    }

    public void sendMessage(Message message) {
        if (message == null) {
            return;
        }
        synchronized (client) {
            String user = client.currentUserName();
            SharedPreferences prefs = client.preferences();
            if (user == null || prefs == null) {
                return;
            }
            if (message.direct() == Message.Direct.SEND) {
                message.setFrom(user);
            }
            String key = key(user, message.to());
            JSONArray stored = read(prefs, key);
            try {
                stored.put(message.toJson());
            } catch (JSONException e) {
                return;
            }
            prefs.edit().putString(key, stored.toString()).apply();
        }
    }

    public List<Message> getMessages(String serviceImNumber) {
        List<Message> messages = new ArrayList<>();
        synchronized (client) {
            String user = client.currentUserName();
            SharedPreferences prefs = client.preferences();
            if (user == null || prefs == null) {
                return messages;
            }
            JSONArray stored = read(prefs, key(user, serviceImNumber));
            for (int i = 0; i < stored.length(); i++) {
                Message message = Message.fromJson(stored.optJSONObject(i));
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    private static String key(String user, String conversation) {
        return KEY_PREFIX + user + "/" + conversation;
    }

    private static JSONArray read(SharedPreferences prefs, String key) {
        try {
            return new JSONArray(prefs.getString(key, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
