package com.soldetia;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps the application Context for the static utils (AuthPreferences and the
 * like), which have no Context of their own.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
