/*
 * Starts the tracking server, points a new SessionHelper at it and launches whichever activity the
 * manifest names as launcher. With native graphics the decor view is drawn into a bitmap saved as
 * a PNG under target, and the visible texts are printed. The only assertion is that the screen has
 * the activation key field; the finally block stops the server even when that or anything before
 * it fails.
 */
package com.taltator.mapmygen.vts;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltator.mapmygen.vts.extra.SessionHelper;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vtsserver.TrackingServer;

import static org.robolectric.Shadows.shadowOf;

/** The start: the stand-in server, then the manifest's launcher activity, a PNG of its screen and its texts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        TrackingServer server = TrackingServer.start(0, Paths.get("stubs/server/vts-data.json"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            new SessionHelper(app).setBaseUrl(server.baseUrl());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launch intent names the activity class as a string, and the unchecked cast is
            // why the warning is suppressed.
            Class<Activity> start = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(start, launch).setup().get();
            // Lets posted work run before drawing; the decor view's size after setup sets the
            // bitmap size, and createBitmap refuses a zero width or height.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(start.getSimpleName() + " shown, saved as target/start-screen.png");
            printTexts(root);
            assertNotNull(activity.findViewById(R.id.edActivationKey));
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth-first and skips invisible subtrees whole; a text view with empty text
     * prints its hint in brackets, which reads "[null]" when it has no hint either.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
