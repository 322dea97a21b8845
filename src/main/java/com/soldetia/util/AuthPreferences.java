package com.soldetia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.soldetia.App;

/**
 * The stored session, user info and first-run flag, kept in SharedPreferences.
 * The session is the login's whole "data" JSON object; its "token" is the token every request sends.
 */
public class AuthPreferences {
    private static final String PREFS_NAME = "auth";
    private static final String KEY_USER_TOKEN = "user_token";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_FIRST = "first";

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the session (the login's "data" JSON); "" clears it.
     */
    public static void saveUserToken(String session) {
        prefs().edit().putString(KEY_USER_TOKEN, session).apply();
    }

    /**
     * The stored session JSON, "" when nobody is logged in.
     */
    public static String getUserToken() {
        return prefs().getString(KEY_USER_TOKEN, "");
    }

    public static void saveUserInfo(String userInfo) {
        prefs().edit().putString(KEY_USER_INFO, userInfo).apply();
    }

    /**
     * The stored user info JSON, "" when there is none.
     */
    public static String getUserInfo() {
        return prefs().getString(KEY_USER_INFO, "");
    }

    /**
     * The first-run flag: "" or "1" sends the user to the welcome guide, anything else to the home page.
     */
    public static String getFirst() {
        return prefs().getString(KEY_FIRST, "");
    }

    /**
     * Called by the welcome guide once it has been seen, e.g. with "2".
     */
    public static void saveFirst(String first) {
        prefs().edit().putString(KEY_FIRST, first).apply();
    }

    /**
     * The token of the stored session, "" when there is no session.
     */
    public static String getAppToken() {
        String session = getUserToken();
        if (TextUtils.isEmpty(session)) {
            return "";
        }
        String token = JSON.parseObject(session).getString("token");
        return token == null ? "" : token;
    }
}
