package com.taltator.mapmygen.vts;

import android.content.Intent;
import android.widget.EditText;

import com.taltator.mapmygen.vts.activity.Activation;
import com.taltator.mapmygen.vts.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activation: a server name connects the app to its server and opens login. */
public class ActivationTest extends ServerTest {

    private ActivityController<Activation> start() {
        return Robolectric.buildActivity(Activation.class, new Intent(app, Activation.class)).setup();
    }

    private Intent loginOpened(final Activation activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return next;
    }

    /** A fresh phone: the typed name's URL, name, IP and sender id are stored and Login opens. */
    @Test
    public void activatesAndOpensLogin() throws Exception {
        session.cleareAllDetail();
        session.setBaseUrl(server.baseUrl());
        Activation activity = start().get();
        ((EditText) activity.findViewById(R.id.edActivationKey)).setText("PUNEFLEET");
        activity.findViewById(R.id.btnActive).performClick();
        loginOpened(activity);
        assertEquals("PUNEFLEET", session.getServerName());
        assertEquals("PUNEFLEET", session.getActivationKey());
        assertEquals("127.0.0.1", session.getIpAddress());
        assertEquals("104857600002", session.getFcmSenderId());
        assertEquals(server.baseUrl(), session.getBaseUrl());
    }

    /** An empty field and an unknown name are refused with a toast and nothing stored. */
    @Test
    public void refusesEmptyAndUnknownNames() throws Exception {
        session.cleareAllDetail();
        session.setBaseUrl(server.baseUrl());
        final Activation activity = start().get();
        activity.findViewById(R.id.btnActive).performClick();
        assertEquals("Please enter Server name ", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edActivationKey)).setText("NOSUCHFLEET");
        activity.findViewById(R.id.btnActive).performClick();
        waitFor(() -> activity.getString(R.string.invalid_activation_key).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(session.getActivationKey());
    }

    /** With a stored server name the stored key is sent again on start, without a tap. */
    @Test
    public void resendsStoredKeyOnStart() throws Exception {
        Activation activity = start().get();
        assertEquals("DEMOTRACK", ((EditText) activity.findViewById(R.id.edActivationKey)).getText().toString());
        loginOpened(activity);
    }
}
