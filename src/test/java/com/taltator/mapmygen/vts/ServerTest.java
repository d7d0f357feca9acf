package com.taltator.mapmygen.vts;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.mapmygen.vts.activity.LoginActivity;
import com.taltator.mapmygen.vts.activity.MainActivity;
import com.taltator.mapmygen.vts.database.DatabaseHelper;
import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.remote.MyRetrofit;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vtsserver.TrackingServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test class against its own stand-in server, with the app connected to it as activation leaves it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /** The stand-in server's data file, which the tests' servers also start from. */
    protected static final String DATA = "stubs/server/vts-data.json";
    protected static TrackingServer server;
    protected Application app;
    protected SessionHelper session;

    @BeforeClass
    public static void startServer() {
        server = TrackingServer.start(0, Paths.get(DATA));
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
        pointAt(server.baseUrl());
    }

    /** Points the app's requests at this base URL. */
    protected static void pointAt(String baseUrl) {
        MyRetrofit.BASE_URL = baseUrl;
        MyRetrofit.retrofit = null;
    }

    /** Replaces the server by one on the data file as edit changes it, and points the app at it. */
    protected static void serve(Consumer<JsonObject> edit) throws Exception {
        server.stop();
        JsonObject data = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)), UTF_8), JsonObject.class);
        edit.accept(data);
        Path file = Paths.get("target/vts-edited.json");
        Files.write(file, data.toString().getBytes(UTF_8));
        server = TrackingServer.start(0, file);
        pointAt(server.baseUrl());
    }

    /** The data's vehicle with this id. */
    protected static JsonObject vehicle(JsonObject data, int id) {
        for (JsonElement v : data.getAsJsonArray("vehicles")) if (v.getAsJsonObject().get("id").getAsInt() == id) return v.getAsJsonObject();
        throw new IllegalArgumentException("no vehicle " + id);
    }

    /** Points the app at a port of this machine where nothing answers. */
    protected static void unreachable() throws Exception {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pointAt("http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }

    /** Pulls the screen's list down, as a user does: the spinner shows and the screen refreshes. */
    protected static SwipeRefreshLayout pull(Fragment screen) {
        SwipeRefreshLayout swipe = screen.getView().findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        return swipe;
    }

    /** A pull while the server can't be reached, then one without a network: each stops its spinner and leaves the search usable. */
    protected void refreshFailsCleanly(Fragment screen) throws Exception {
        unreachable();
        SwipeRefreshLayout swipe = pull(screen);
        waitFor(() -> app.getString(R.string.oops_something_wrong_server).equals(ShadowToast.getTextOfLatestToast()) && !swipe.isRefreshing());
        assertTrue(screen.getView().findViewById(R.id.ed_search).isEnabled());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        assertFalse(pull(screen).isRefreshing());
    }

    /** Stores the session that a login as this user leaves. */
    protected void loggedInAs(int userId, String userName, String password) {
        session.createLoginSession(userId, 2, userName, "company admin", 1, password);
    }

    /** Starts the main screen as the login screen does for this stored login, past the licence warning where one shows. */
    protected ActivityController<MainActivity> startMain(int userId, String userName, String password) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        loggedInAs(userId, userName, password);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        }
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    protected MainActivity openMain(int userId, String userName, String password) throws Exception {
        return startMain(userId, userName, password).get();
    }

    /** Taps the drawer entry with this label and returns the fragment then shown. */
    protected static Fragment open(MainActivity main, String label) {
        ListView lv = main.findViewById(R.id.lv_drawer);
        for (int i = 0; i < lv.getCount(); i++) if (label.equals(lv.getItemAtPosition(i))) lv.performItemClick(null, i, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the immobiliser button and returns the dialog it opens. */
    protected static Dialog immobilizer(View button) throws Exception {
        button.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.swImmobilize) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the vehicle's immobiliser dialog, still off, and switches it on: the sent command is toasted. */
    protected static void immobilize(View button, String number) throws Exception {
        Dialog dialog = immobilizer(button);
        assertEquals(number, ((TextView) dialog.findViewById(R.id.dialogNumber)).getText().toString());
        SwitchButton swImmobilize = dialog.findViewById(R.id.swImmobilize);
        assertFalse(swImmobilize.isChecked());
        swImmobilize.performClick();
        waitFor(() -> ("Immobilize On command sent to " + number).equals(ShadowToast.getTextOfLatestToast()));
        dialog.findViewById(R.id.dialogExit).performClick();
    }

    /** Switches Security on, then off: each command is toasted, and the reopened dialog shows it with the immobiliser as it was. */
    protected static void secure(View button, String number) throws Exception {
        Dialog dialog = immobilizer(button);
        SwitchButton swImmobilize = dialog.findViewById(R.id.swImmobilize), swSecurity = dialog.findViewById(R.id.swSecurity);
        boolean immobilized = swImmobilize.isChecked();
        for (String action : new String[]{"On", "Off"}) {
            swSecurity.performClick();
            waitFor(() -> ("Security " + action + " command sent to " + number).equals(ShadowToast.getTextOfLatestToast()));
            dialog.findViewById(R.id.dialogExit).performClick();
            immobilizer(button);
            assertEquals(action.equals("On"), swSecurity.isChecked());
            assertEquals(immobilized, swImmobilize.isChecked());
        }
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
