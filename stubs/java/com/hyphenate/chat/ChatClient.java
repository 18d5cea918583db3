// Stand-in for the customer-service chat library's client: keeps the signed-in user on the device
// (SharedPreferences); there is no chat server.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hyphenate.helpdesk.callback.Callback;

public final class ChatClient {

    private static final String PREFS_NAME = "chat_client";
    private static final String KEY_USER = "user";
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_INVALID_USER = 2;
    private static final ChatClient INSTANCE = new ChatClient();

    private final ChatManager chatManager = new ChatManager(this);
    private SharedPreferences prefs;
    private String currentUser;

    private ChatClient() {
    }

    public static ChatClient getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext();
        prefs = (appContext != null ? appContext : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        currentUser = prefs.getString(KEY_USER, null);
    }

    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void login(String username, String password, Callback callback) {
        int code = 0;
        String error = null;
        synchronized (this) {
            if (prefs == null) {
                code = ERROR_NOT_INITIALIZED;
                error = "ChatClient.init has not been called";
            } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                code = ERROR_INVALID_USER;
                error = "username or password is empty";
            } else {
                currentUser = username;
                prefs.edit().putString(KEY_USER, username).apply();
            }
        }
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.onError(code, error);
        } else {
            callback.onSuccess();
        }
    }

    public void logout(boolean unbindToken, Callback callback) {
        synchronized (this) {
            currentUser = null;
            if (prefs != null) {
                prefs.edit().remove(KEY_USER).apply();
            }
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String currentUserName() {
        return currentUser;
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    synchronized SharedPreferences preferences() {
        return prefs;
    }
}
