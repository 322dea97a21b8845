/*
 * A single eagerly created instance holds a list of activities. addActivity appends without
 * checking for duplicates, so adding the same activity twice lists it twice.
 */
package com.soldetia.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of the app's activities.
 */
public class ActivityManagerUtils {
    private static final ActivityManagerUtils instance = new ActivityManagerUtils();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityManagerUtils() {
    }

    public static ActivityManagerUtils getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
