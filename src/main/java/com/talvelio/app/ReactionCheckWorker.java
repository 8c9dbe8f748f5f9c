/*
 * Runs under WorkManager on the schedule MainActivity enqueues. It asks the server how many
 * reactions arrived since the reactions tab was last opened, and posts one notification when the
 * count is positive. It reads the same reactions_last_viewed preference MainActivity writes, and
 * calls the endpoint with OkHttp directly, sending ApiClient's token as a bearer header. A
 * logged-out user ends the run as a success without any request. An HTTP error status or an
 * IOException asks WorkManager to retry.
 */
package com.talvelio.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ReactionCheckWorker extends Worker {

    public ReactionCheckWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Context ctx = getApplicationContext();
        ApiClient api = ApiClient.getInstance(ctx);

        if (!api.isLoggedIn()) return ListenableWorker.Result.success();

        SharedPreferences notifPrefs = ctx.getSharedPreferences(
                "talvelio_notifications", Context.MODE_PRIVATE);
        String lastViewed = notifPrefs.getString("reactions_last_viewed",
                "1970-01-01T00:00:00");

        Request.Builder req = new Request.Builder()
                .url(ApiClient.BASE_URL + "/stats/new-reactions?since=" + lastViewed)
                .addHeader("Authorization", "Bearer " + api.getToken());

        try {
            // execute blocks until the response arrives. That is acceptable because WorkManager
            // calls doWork on a background thread.
            Response response = new OkHttpClient().newCall(req.build()).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                JsonObject data = new Gson().fromJson(body, JsonObject.class);
                // The body must be a JSON object with an integer "new_reactions". A missing key or
                // malformed body throws a runtime exception that the IOException handler does not
                // catch.
                int newCount = data.get("new_reactions").getAsInt();

                if (newCount > 0) {
                    showReactionNotification(ctx, newCount);
                }
            } else {
                response.close();
                return ListenableWorker.Result.retry();
            }
        } catch (IOException e) {
            return ListenableWorker.Result.retry();
        }

        return ListenableWorker.Result.success();
    }

    /**
     * Registers the reactions channel on every call; for an id that already exists, Android keeps
     * the channel's user settings. The fixed notification id 1001 makes a newer count replace the
     * previous notification instead of adding another.
     */
    public static void showReactionNotification(Context ctx, int count) {
        NotificationManager nm = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationChannel channel = new NotificationChannel(
                "talvelio_reactions", "Reactions", NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("New reaction notifications");
        nm.createNotificationChannel(channel);

        Intent tapIntent = new Intent(ctx, LoginActivity.class);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // From Android 12, FLAG_IMMUTABLE or FLAG_MUTABLE is required. Tapping the notification
        // starts LoginActivity in a new task, clearing any activities above an existing
        // LoginActivity.
        PendingIntent pi = PendingIntent.getActivity(
                ctx, 0, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Example: a count of 1 gives the singular sentence, and a count of 4 gives "4 new
        // reactions to your videos!".
        String text = count == 1 ? "Someone reacted to your video!"
                : count + " new reactions to your videos!";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "talvelio_reactions")
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle("Talvelio")
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pi)
                .setAutoCancel(true);

        nm.notify(1001, builder.build());
    }
}
