package com.lanlanix.pinyin.poetry.util;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lanlanix.pinyin.poetry.App;
import com.lanlanix.pinyin.poetry.loginAndVip.model.User;

/**
 * Holds the logged-in user and keeps it across starts in SharedPreferences as JSON.
 */
public class UserManager {
    private static final String KEY_USER = "user";
    /**
     * Created lazily on first use. Its constructor reads preferences, so App.getContext() must
     * already work.
     */
    private static UserManager instance;
    private final Gson gson = new Gson();
    private User curUser;

    private UserManager() {
        curUser = readUser();
    }

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return App.getContext().getSharedPreferences("user_info", 0);
    }

    private User readUser() {
        // No saved entry means logged out. The user stays null and nothing is parsed.
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : gson.fromJson(json, User.class);
    }

    public boolean isLogin() {
        return curUser != null;
    }

    public User getCurUser() {
        return curUser;
    }

    // Any nonzero isVip counts as a member (see User.isVip).
    public boolean isVip() {
        return isLogin() && curUser.getIsVip() != 0;
    }

    public void saveUser(User user) {
        // Memory is updated first. apply() writes in the background, so isLogin() is true at once.
        curUser = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logout() {
        curUser = null;
        prefs().edit().remove(KEY_USER).apply();
    }

    // Drops the in-memory user and reads the saved one again.
    public void reset() {
        // Needed when the preferences change under the long-lived singleton, as between tests.
        curUser = readUser();
    }
}
