package com.soldetia.util;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

/**
 * Small helpers used all over the app.
 */
public class SysUtils {
    /** Weights of the first 17 digits of an 18-digit ID card number (ISO 7064 MOD 11-2). */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** Check digit for each remainder of the weighted sum mod 11. */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * The token of the stored session (AuthPreferences), "" when nobody is logged in.
     */
    public static String getToken() {
        return AuthPreferences.getAppToken();
    }

    /**
     * A mainland mobile number: 11 digits starting 13-19.
     */
    public static boolean isTel(String tel) {
        return tel.matches("1[3-9]\\d{9}");
    }

    /**
     * An ID card number: 15 digits, or 17 digits plus a matching check digit (0-9 or X).
     */
    public static boolean isIdCardNum(String num) {
        if (num.matches("\\d{15}")) {
            return true;
        }
        if (!num.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (num.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(num.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /** Screen width in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Screen height in pixels. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The text of an asset file, "" when it cannot be read.
     */
    public static String readAssert(Context context, String fileName) {
        try {
            return GsonTool.getGosnString(context.getAssets().open(fileName));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Money with 2 decimals, e.g. 12.5 gives "12.50".
     */
    public static String getFloat(float money) {
        return new BigDecimal(Float.toString(money)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * v1 * v2 computed exactly on their decimal values, e.g. 9.9 * 3 = 29.7.
     */
    public static double mul(double v1, Double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * Base64 (no line breaks) of the UTF-8 bytes of value.
     */
    public static String getBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
