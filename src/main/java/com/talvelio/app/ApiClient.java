package com.talvelio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Central REST API client for the backend, built on OkHttp.
 */
public final class ApiClient {

    /** The server's base URL: the system property talvelio.api.base, else the production URL. */
    public static final String BASE_URL = System.getProperty("talvelio.api.base", "https://videoapp.example/api");
    private static final String PREFS = "talvelio_auth";

    public static ApiClient instance;

    public final OkHttpClient client;
    public final Gson gson = new Gson();
    public final Context context;
    public final SharedPreferences prefs;

    /** Ensures session-expired cleanup runs only once across concurrent 401 responses. */
    public final AtomicBoolean sessionExpiredFlag
            = new AtomicBoolean(false);

    public static synchronized ApiClient getInstance(Context ctx) {
        if (instance == null) {
            instance = new ApiClient(ctx);
        }
        return instance;
    }

    public ApiClient(Context ctx) {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
        context = ctx.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ── Token management ──

    public String getToken() {
        return prefs.getString("auth_token", null);
    }

    // ── HTTP helpers ──

    public void get(String path, JsonResultCallback callback) {
        Request.Builder request = new Request.Builder().url(BASE_URL + path).get();
        String token = getToken();
        if (token != null) request.addHeader("Authorization", "Bearer " + token);
        client.newCall(request.build()).enqueue(new OkHttpJsonCallback(this, callback, 1));
    }

    public void post(String path, JsonObject body, JsonResultCallback callback) {
        RequestBody requestBody = RequestBody.create(gson.toJson(body),
                MediaType.parse("application/json"));
        Request.Builder request = new Request.Builder().url(BASE_URL + path).post(requestBody);
        String token = getToken();
        if (token != null) request.addHeader("Authorization", "Bearer " + token);
        client.newCall(request.build()).enqueue(new OkHttpJsonCallback(this, callback, 0));
    }

    public void delete(String path, JsonResultCallback callback) {
        Request.Builder request = new Request.Builder().url(BASE_URL + path).delete();
        String token = getToken();
        if (token != null) request.addHeader("Authorization", "Bearer " + token);
        client.newCall(request.build()).enqueue(new OkHttpJsonCallback(this, callback, 2));
    }

    /**
     * Upload a video file with form data fields.
     */
    public void uploadVideo(String path, File file, String fieldName, JsonObject formData, UploadListener listener) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(fieldName, file.getName(),
                        RequestBody.create(file, MediaType.parse("video/mp4")));

        if (formData != null) {
            for (String key : formData.keySet()) {
                builder.addFormDataPart(key, formData.get(key).getAsString());
            }
        }

        MultipartBody body = builder.build();
        ProgressRequestBody progressBody = new ProgressRequestBody(body, listener);

        Request.Builder request = new Request.Builder().url(BASE_URL.concat(path)).post(progressBody);
        String token = getToken();
        if (token != null) request.addHeader("Authorization", "Bearer " + token);

        client.newCall(request.build()).enqueue(new AppHelper(this, listener, 8, false));
    }

    // ── Response handling ──

    public static void handleResponse(ApiClient apiClient, Response response, JsonResultCallback callback) throws IOException {
        if (apiClient.handleUnauthorized(response)) {
            callback.onError("Session expired");
            return;
        }
        String body = response.body() != null ? response.body().string() : "{}";
        try {
            JsonObject json = apiClient.gson.fromJson(body, JsonObject.class);
            if (response.isSuccessful()) {
                callback.onSuccess(json);
            } else {
                String error = json.has("error") ? json.get("error").getAsString() : "Request failed";
                callback.onError(error);
            }
        } catch (Exception e) {
            Log.e("ApiClient", "Parse error: " + body, e);
            callback.onError("Invalid server response");
        }
    }

    /**
     * Called for every response. A 401 while a token is stored is treated as an
     * expired session: the stored auth preferences are cleared, a follow-up task
     * is posted to the main thread, and true is returned so the caller can report
     * "Session expired".
     *
     * Calls made without a stored token are left alone and return false.
     *
     * The {@link AtomicBoolean#compareAndSet} guard ensures that when several
     * in-flight requests all receive 401 at once, only the first one clears the
     * preferences and posts the follow-up; the others just return true.
     */
    public boolean handleUnauthorized(Response response) {
        if (response.code() != 401) return false;
        if (getToken() == null) return false;
        if (!sessionExpiredFlag.compareAndSet(false, true)) return true;
        prefs.edit().clear().apply();
        new Handler(Looper.getMainLooper()).post(
                new MainThreadTask(20, this));
        return true;
    }

    public boolean isLoggedIn() {
        return getToken() != null;
    }

}
