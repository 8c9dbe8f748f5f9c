/*
 * Starts the app in its host here, Robolectric, as the README's start command: the stub server on
 * this machine, the manifest's providers as Android starts them with the process, then the launcher
 * activity, and prints the texts that its screen shows. Not part of the test suite.
 */
package com.talvelio.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talvelio.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0);
        server.start();
        System.setProperty("talvelio.api.base", server.apiBase());
        Robolectric.setupContentProvider(InitializationProvider.class, "com.talvelio.app.androidx-startup");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Let the first server reply (the anti-spam question) reach the screen.
        for (int i = 0; i < 50 && activity.challenge == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " (server " + server.apiBase() + ")");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
