/*
 * Runs the periodic "reaction_check" work that the main screen enqueues, and checks whether it
 * posts a notification, retries or succeeds quietly. Each test sets "reactions_last_viewed", seeds
 * reactions on the stub server, starts the main screen, and polls WorkManager until the work's
 * info meets its condition. Notifications are read from Robolectric's shadow NotificationManager.
 */
package com.talvelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ReactionCheckWorkerTest extends AppTest {

    /**
     * Stores the visit time as text, for example Instant.now().toString(). A value of "%" makes
     * the server's request fail.
     */
    private void lastViewed(String at) {
        app.getSharedPreferences("talvelio_notifications", Context.MODE_PRIVATE).edit()
                .putString("reactions_last_viewed", at).apply();
    }

    /** Starts the main screen, which enqueues the check, and waits until its first run ends as the condition says. */
    private WorkInfo runCheck(Predicate<WorkInfo> ended) {
        Robolectric.buildActivity(MainActivity.class).setup();
        WorkManager work = WorkManager.getInstance(app);
        // The one-element array lets the lambda pass the last WorkInfo it read back to the caller.
        WorkInfo[] info = new WorkInfo[1];
        waitFor(() -> {
            try {
                // get() blocks on the future. Its checked exceptions are wrapped because
                // BooleanSupplier cannot throw them.
                List<WorkInfo> infos = work.getWorkInfosForUniqueWork("reaction_check").get();
                info[0] = infos.isEmpty() ? null : infos.get(0);
                return info[0] != null && ended.test(info[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return info[0];
    }

    /** A periodic run that ended in success is enqueued again one period on. */
    private static boolean succeeded(WorkInfo info) {
        // ENQUEUED alone does not show that a run has ended, so a next schedule time more than ten
        // minutes away is what marks it.
        return info.getState() == WorkInfo.State.ENQUEUED
                && info.getNextScheduleTimeMillis() > System.currentTimeMillis() + 10 * 60_000;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newReactionsSinceLastViewPostOneNotification() throws Exception {
        String token = signIn(newName());
        JsonObject video = upload(token, "clip.mp4", new byte[]{7, 7, 7}, false);
        react(video, "Bob");
        // The sleeps put Bob's first reaction strictly before the visit time and his second
        // strictly after it, so only one is newer.
        Thread.sleep(5);
        lastViewed(Instant.now().toString());
        Thread.sleep(5);
        react(video, "Bob");

        runCheck(i -> !notifications().isEmpty());
        // Exactly one notification is posted, even though Bob has two reactions on the video.
        assertEquals(1, notifications().size());
        Notification n = notifications().get(0);
        assertEquals("Someone reacted to your video!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Talvelio", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void noNewerReactionsPostNothing() throws Exception {
        String token = signIn(newName());
        react(upload(token, "clip.mp4", new byte[]{7, 7, 7}, false), "Bob");
        Thread.sleep(5);
        lastViewed(Instant.now().toString());

        WorkInfo info = runCheck(ReactionCheckWorkerTest::succeeded);
        // A run attempt count of 0 means the run succeeded without a retry.
        assertEquals(0, info.getRunAttemptCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void serverErrorRetries() {
        // A bad query ("%" is no escape) gets a 400. An unknown token would not do: the main
        // screen's own 401s end the session before the worker runs.
        signIn(newName());
        lastViewed("%");

        WorkInfo info = runCheck(i -> i.getState() == WorkInfo.State.ENQUEUED && i.getRunAttemptCount() > 0);
        // One retry raises the attempt count to 1 and leaves the work enqueued.
        assertEquals(1, info.getRunAttemptCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void signedOutEndsWithoutRequest() {
        // No session is stored, and the work still counts as a success with no notification.
        WorkInfo info = runCheck(ReactionCheckWorkerTest::succeeded);
        assertEquals(0, info.getRunAttemptCount());
        assertTrue(notifications().isEmpty());
    }
}
