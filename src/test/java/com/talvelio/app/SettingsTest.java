/*
 * Drives MainActivity under Robolectric through its Settings list and its header buttons. It
 * checks what the app does (started intents, shared preferences, the local store, toasts) and what
 * the server then holds. Each test signs in, calls start() so the start-up HTTP replies have
 * landed, then taps through the dialogs with settingsRow and tap. Going by the assertions, row 0
 * of the Settings list logs out and row 1 deletes the account. assertLoginOpened collects the
 * shared checks for handing over to LoginActivity.
 */
package com.talvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    /** Starts the main screen and lets every reply of its start arrive. */
    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits on the OkHttp dispatcher of the app's ApiClient until no call is running or
        // queued, so replies to the start-up requests cannot arrive after the assertions have run.
        Dispatcher calls = ApiClient.getInstance(app).client.dispatcher();
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        // Replies are handled off the main thread, so the main looper is idled afterwards to run
        // whatever UI work they posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps Settings, then the row; returns the confirmation it opens. */
    private static AlertDialog settingsRow(MainActivity activity, int row) {
        activity.findViewById(R.id.settingsBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, 0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void tap(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper, such as a follow-up dialog
        // or a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLoginOpened(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK is tested as a bit, so other flags on the intent do not matter.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
        // Every path to the login screen must have removed the stored auth token.
        assertNull(app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).getString("auth_token", null));
    }

    @Test
    public void logOutClearsSession() {
        String name = newName();
        signIn(name);
        MainActivity activity = start();
        // Logging out only forgets the local session: the username preference is gone, but the
        // account still exists on the server.
        tap(settingsRow(activity, 0));
        assertLoginOpened(activity);
        assertNull(app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).getString("username", null));
        assertTrue(server.hasUser(name));
    }

    @Test
    public void deleteAccountAfterBothConfirmations() {
        String name = newName();
        signIn(name);
        MainActivity activity = start();
        // Local inbox and reaction items are seeded so the test can show that deleting the account
        // also empties the local store.
        activity.store.saveInboxItems(List.of(new VideoItem("Mine", "/nowhere.mp4")));
        activity.store.saveReactionItems(List.of(new VideoItem("Theirs", "/nowhere.mp4")));
        // Row 1 needs two confirmations. After the first one the server still has the user, and
        // only tapping the second dialog sends the delete.
        tap(settingsRow(activity, 1));
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sure.isShowing());
        assertTrue(server.hasUser(name));
        tap(sure);
        // The delete goes over the network, so the test waits until the activity finishes before
        // reading the results.
        waitFor(activity::isFinishing);
        assertFalse(server.hasUser(name));
        assertTrue(activity.store.loadInboxItems().isEmpty());
        assertTrue(activity.store.loadReactionItems().isEmpty());
        assertEquals("Account deleted", ShadowToast.getTextOfLatestToast());
        assertLoginOpened(activity);
    }

    @Test
    public void failedDeleteShowsMessage() throws IOException {
        String name = newName();
        String token = signIn(name);
        MainActivity activity = start();
        activity.store.saveInboxItems(List.of(new VideoItem("Mine", "/nowhere.mp4")));
        // The account is deleted elsewhere (another device) before this one asks.
        Request other = new Request.Builder().url(server.apiBase() + "/auth/account")
                .addHeader("Authorization", "Bearer " + token).delete().build();
        // Deleting the account with the same token through a separate client leaves the app's
        // token unknown to the server. The app's own delete then fails with the server's error
        // text.
        try (Response response = new OkHttpClient().newCall(other).execute()) {
            assertEquals(200, response.code());
        }
        tap(settingsRow(activity, 1));
        tap((AlertDialog) ShadowDialog.getLatestDialog());
        // Only the prefix is waited for, so a wrong message fails in the assertEquals below with
        // the actual text instead of timing out. String.valueOf turns a missing toast into the
        // text "null".
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Delete failed: "));
        assertEquals("Delete failed: Session expired", ShadowToast.getTextOfLatestToast());
        // A failed delete keeps the screen open and leaves the local items untouched.
        assertFalse(activity.isFinishing());
        assertEquals("Mine", activity.store.loadInboxItems().get(0).title);
    }

    @Test
    public void adminButtonOnlyForAdminsOpensDashboard() {
        signIn(newName());
        MainActivity other = start();
        // A user who is not an admin never sees the admin button.
        assertEquals(View.GONE, other.findViewById(R.id.adminBtn).getVisibility());

        signIn("admin"); // the stub's default admin
        MainActivity activity = start();
        View adminBtn = activity.findViewById(R.id.adminBtn);
        assertEquals(View.VISIBLE, adminBtn.getVisibility());
        adminBtn.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(server.apiBase().replaceFirst("/api$", "/admin")), view.getData());
    }

    @Test
    public void newVideoOpensSelectVideo() {
        signIn(newName());
        MainActivity activity = start();
        activity.findViewById(R.id.newVideoBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Checked before getComponent so that a missing start fails clearly rather than with a
        // NullPointerException.
        assertNotNull(next);
        assertEquals(SelectVideoActivity.class.getName(), next.getComponent().getClassName());
    }
}
