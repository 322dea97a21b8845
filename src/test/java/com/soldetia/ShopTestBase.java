package com.soldetia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.soldetia.util.AuthPreferences;
import com.soldetia.util.OkhttpUtil;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in shop server for each test and points the app at it (system property shop.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("shop.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("shop.server");
        server.stop();
        if (answerServer != null) {
            answerServer.stop(0);
        }
    }

    private HttpServer answerServer;

    /** Points the app at a port of this machine where nothing listens, so its requests fail as with no network. */
    public static void networkDown() {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("shop.server", "http://127.0.0.1:" + socket.getLocalPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a server of this machine that answers every request with a 500 error page (not JSON). */
    public void errorPage() {
        answerAll(500, "<html><body>500 Internal Server Error</body></html>");
    }

    /** The last form, decoded, that the app posted to answerAll's server. */
    protected volatile String posted;

    /** Points the app at a server of this machine that answers every request with this status and body. */
    public void answerAll(int status, String body) {
        try {
            answerServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        answerServer.createContext("/", ex -> {
            posted = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8);
            byte[] reply = body.getBytes(UTF_8);
            ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        answerServer.start();
        System.setProperty("shop.server", "http://127.0.0.1:" + answerServer.getAddress().getPort());
    }

    /** Points the app back at the stand-in server. */
    public void networkUp() {
        System.setProperty("shop.server", server.url());
    }

    /** Runs the main looper until cond holds: replies come back on OkHttp's threads. */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits until every request of the app is answered and its reply handed to the main thread. */
    public static void waitForRequests() {
        try {
            Field f = OkhttpUtil.class.getDeclaredField("client");
            f.setAccessible(true);
            OkHttpClient client = (OkHttpClient) f.get(null);
            waitFor(() -> client.getDispatcher().getRunningCallCount() + client.getDispatcher().getQueuedCallCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a toast with this text. */
    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the activity to start another and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the screen with one string extra, as the screen that opens it does. */
    public static <T extends Activity> T open(Class<T> cls, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static void assertStarted(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    /** The laid-out row at this adapter position. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        View[] row = new View[1];
        waitFor(() -> {
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return (row[0] = h == null ? null : h.itemView) != null;
        });
        return row[0];
    }

    /** Scrolls the list to its end and drags up on the refresh layout, as a person loads the next page. */
    public static void loadMore(View refreshLayout, RecyclerView list) {
        waitFor(() -> {
            list.scrollBy(0, 10000);
            return !list.canScrollVertically(1);
        });
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        float y = refreshLayout.getHeight() - 10;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 50, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 300, 0));
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /** Posts a form to the stand-in server from the test, as the app would. */
    public JSONObject post(String path, String... keysAndValues) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            String body = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path)
                    .post(form.build()).build()).execute().body().string();
            return JSON.parseObject(body);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user on the server and returns the login's data (token, is_vip, phone, ...). */
    public JSONObject registerUser(String phone, String password) {
        post("/api.php/login/sendmsg", "phone", phone);
        post("/api.php/login/register", "phone", phone, "vcode", server.lastCode(phone),
                "password", password, "repassword", password);
        return login(phone, password);
    }

    private JSONObject login(String phone, String password) {
        return post("/api.php/login/login", "account", phone, "password", password, "device", "test")
                .getJSONObject("data");
    }

    /** A registered member whose session the app holds, as LoginActivity stores it (for a member only). */
    public JSONObject loggedIn(String phone) {
        registerUser(phone, "secret1");
        synchronized (server) {
            serverUser(phone).put("is_vip", "1");
        }
        JSONObject data = login(phone, "secret1");
        AuthPreferences.saveUserToken(data.toJSONString());
        AuthPreferences.saveUserInfo(data.toJSONString());
        return data;
    }

    /** The server's record of the user with this phone. */
    public JSONObject serverUser(String phone) {
        synchronized (server) {
            for (JSONObject u : server.users) {
                if (phone.equals(u.getString("phone"))) {
                    return u;
                }
            }
        }
        return null;
    }
}
