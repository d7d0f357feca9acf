package com.taltator.mapmygen.vts;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.mapmygen.vts.database.DatabaseHelper;
import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.remote.MyRetrofit;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vtsserver.TrackingServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test class against its own stand-in server, with the app connected to it as activation leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static TrackingServer server;
    protected Application app;
    protected SessionHelper session;

    @BeforeClass
    public static void startServer() {
        server = TrackingServer.start(0, Paths.get("src/test/resources/vts-test-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void connect() throws Exception {
        // The app's singletons outlive a test's application; each test starts without them.
        for (Field field : new Field[]{SessionHelper.class.getDeclaredField("mSessionHelper"),
                DatabaseHelper.class.getDeclaredField("mdbh")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        session = SessionHelper.getInstance(app);
        session.setBaseUrl(server.baseUrl());
        session.addServerDetail("DEMOTRACK", "DEMOTRACK", "127.0.0.1", "104857600001");
        MyRetrofit.BASE_URL = server.baseUrl();
        MyRetrofit.retrofit = null;
    }

    /** Stores the session that a login as this user leaves. */
    protected void loggedInAs(int userId, String userName, String password) {
        session.createLoginSession(userId, 2, userName, "company admin", 1, password);
    }

    /** Lets the main looper run until the condition holds, as answers arrive from the server. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out waiting for the app");
    }

    /** The texts of the visible text views under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
