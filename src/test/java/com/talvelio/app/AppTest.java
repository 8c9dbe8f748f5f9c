/*
 * What the host does for every test: one stub server on this machine with the app pointed at it,
 * the manifest's providers started as at process start, and the app's singletons dropped with the
 * application Robolectric replaces between tests.
 */
package com.talvelio.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talvelio.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final StubServer server = startServer();
    private static final AtomicInteger names = new AtomicInteger();
    /** The bytes of every reaction that react() posts. */
    protected static final byte[] REACTION = {1, 2, 3};

    protected Application app;

    private static StubServer startServer() {
        try {
            StubServer s = new StubServer(0);
            s.start();
            System.setProperty("talvelio.api.base", s.apiBase());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ApiClient.instance = null;
        DataManager.instance = null;
        // androidx.startup, WorkManager and FileProvider keep their state in statics, as a
        // process does; each new application starts a new process.
        WorkManagerImpl.setDelegate(null);
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(AppInitializer.class, "sInstance");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.talvelio.app.androidx-startup");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static String newName() {
        return "user" + names.incrementAndGet();
    }

    /** A user on the server, signed in on the device as saveSession leaves it; returns the token. */
    protected String signIn(String username) {
        String token = server.createUser(username, "secret12", username.toUpperCase());
        app.getSharedPreferences("talvelio_auth", Context.MODE_PRIVATE).edit()
                .putString("auth_token", token).putString("user_id", "1")
                .putString("username", username).putString("display_name", username.toUpperCase()).apply();
        return token;
    }

    /** Uploads bytes as the given user straight to the server; returns the reply's video. */
    protected static JsonObject upload(String token, String fileName, byte[] bytes, boolean isPublic) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("video", fileName, RequestBody.create(bytes, MediaType.parse("video/mp4")))
                .addFormDataPart("is_public", isPublic ? "1" : "0").build();
        Request request = new Request.Builder().url(server.apiBase() + "/videos/upload")
                .addHeader("Authorization", "Bearer " + token).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("video");
        }
    }

    /** Posts a reaction to the video as an anonymous viewer would; returns the reaction's id. */
    protected static String react(JsonObject video, String reactor) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("reaction", "r.mp4", RequestBody.create(REACTION, MediaType.parse("video/mp4")))
                .addFormDataPart("video_id", video.get("id").getAsString())
                .addFormDataPart("reactor_name", reactor).build();
        Request request = new Request.Builder().url(server.apiBase() + "/reactions/anonymous").post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject()
                    .getAsJsonObject("reaction").get("id").getAsString();
        }
    }

    /** Runs the main looper until the condition holds, while replies arrive on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
