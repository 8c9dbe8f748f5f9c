/*
 * Persists the inbox and reaction lists as Gson JSON strings under two keys of a private
 * SharedPreferences file, and also acts as an upload-progress and request callback. What first and
 * second hold depends on the constructor. The singleton constructor puts the preferences and Gson
 * there with mode 0. The four-argument constructor puts callback payloads there, such as a
 * progress dialog, a string, a VideoItem or a File, and uses the activity itself as context. The
 * callback methods switch on mode and post a task to the UI thread of MainActivity or
 * SelectVideoActivity.
 */
package com.talvelio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages local persistence for inbox and reaction items.
 * Uses SharedPreferences + JSON serialization via Gson.
 * Videos stored as files in app-internal storage.
 * Instances built with a mode also serve as upload and request callbacks.
 */
public final class DataManager implements UploadListener, JsonResultCallback {

    private static final String PREFS = "talvelio_data";
    private static final String KEY_INBOX = "inbox_items";
    private static final String KEY_REACTIONS = "reaction_items";

    /**
     * Set by the first getInstance call; later calls return it unchanged and ignore the activity
     * they pass.
     */
    public static DataManager instance;

    public final int mode;
    public final Context context;
    public final Object first;
    public final Object second;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized DataManager getInstance(AppCompatActivity ctx) {
        if (instance == null) {
            instance = new DataManager(ctx);
        }
        return instance;
    }

    public DataManager(AppCompatActivity ctx) {
        mode = 0;
        // Keeps the application context rather than the activity, so the long-lived singleton
        // holds no activity reference.
        context = ctx.getApplicationContext();
        first = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        second = new Gson();
        // Ensure video storage directories exist
        getVideosDir().mkdirs();
        // mkdirs results are ignored; a directory that already exists is left as it is.
        new File(context.getFilesDir(), "reactions").mkdirs();
    }

    /**
     * context is the activity here because the callback methods cast it to MainActivity or
     * SelectVideoActivity. The load and save methods cast first to SharedPreferences and second to
     * Gson, so they only work on the singleton.
     */
    public DataManager(AppCompatActivity activity, Object first, Object second, int mode) {
        this.mode = mode;
        this.context = activity;
        this.first = first;
        this.second = second;
    }

    // ── Inbox ──

    public List<VideoItem> loadInboxItems() {
        SharedPreferences prefs = (SharedPreferences) first;
        String json = prefs.getString(KEY_INBOX, null);
        // With no stored key, the caller gets a new empty mutable list.
        if (json == null) return new ArrayList<>();
        Type type = new TypeToken<List<VideoItem>>(){}.getType();
        List<VideoItem> list = ((Gson) second).fromJson(json, type);
        // Gson can return null, for example for an empty stored string, so the caller always
        // receives a list.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Replaces the whole stored list each time; apply writes the preferences asynchronously.
     */
    public void saveInboxItems(List<VideoItem> items) {
        ((SharedPreferences) first).edit()
                .putString(KEY_INBOX, ((Gson) second).toJson(items))
                .apply();
    }

    /**
     * Read-modify-write of the whole inbox. Only the first entry with an equal id is replaced, and
     * if no id matches the list is saved back unchanged.
     */
    public void updateItem(VideoItem updated) {
        List<VideoItem> items = loadInboxItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(updated.id)) {
                items.set(i, updated);
                break;
            }
        }
        saveInboxItems(items);
    }

    // ── Reactions ──

    public List<VideoItem> loadReactionItems() {
        SharedPreferences prefs = (SharedPreferences) first;
        String json = prefs.getString(KEY_REACTIONS, null);
        if (json == null) return new ArrayList<>();
        Type type = new TypeToken<List<VideoItem>>(){}.getType();
        List<VideoItem> list = ((Gson) second).fromJson(json, type);
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Same storage rules as saveInboxItems, under the reactions key.
     */
    public void saveReactionItems(List<VideoItem> items) {
        ((SharedPreferences) first).edit()
                .putString(KEY_REACTIONS, ((Gson) second).toJson(items))
                .apply();
    }

    @Override
    public void onProgress(int percent) {
        switch (mode) {
            // In mode 1 the task updates the ProgressDialog held in first. Every other mode hands
            // this instance to the task on SelectVideoActivity.
            case 1:
                ((MainActivity) context).runOnUiThread(
                        new UploadProgressTask(percent, 2, (ProgressDialog) first));
                break;
            default:
                ((SelectVideoActivity) context).runOnUiThread(
                        new UploadProgressTask(percent, 4, this));
                break;
        }
    }

    public File getVideosDir() {
        return new File(context.getFilesDir(), "videos");
    }

    @Override
    public void onSuccess(JsonObject json) {
        switch (mode) {
            case 1: {
                // Mode 1 passes the dialog, the response JSON and the VideoItem from second.
                TransferResultTask shareLinkTask = new TransferResultTask(this, (ProgressDialog) first, json,
                        (VideoItem) second, 5);
                ((MainActivity) context).runOnUiThread(shareLinkTask);
                return;
            }
            // Mode 2 is the share-file download; success passes the dialog and the downloaded
            // file, and the response JSON is not used.
            case 2:
                // share-file download complete
                ((MainActivity) context).runOnUiThread(
                        new DeferredTask(this, (ProgressDialog) first, (File) second, 15));
                return;
            default:
                ((SelectVideoActivity) context).runOnUiThread(
                        new TransferResultTask(this, json, (String) first, (File) second, 8));
                return;
        }
    }

    @Override
    public void onError(String message) {
        switch (mode) {
            case 1: {
                DeferredTask showError = new DeferredTask(this,
                        (ProgressDialog) first, message, 14);
                ((MainActivity) context).runOnUiThread(showError);
                return;
            }
            // On a failed download, the output file is passed along with the message.
            case 2:
                // share-file download failed
                ((MainActivity) context).runOnUiThread(
                        new TransferResultTask(this, (ProgressDialog) first, (File) second, message, 6));
                return;
            default:
                ((SelectVideoActivity) context).runOnUiThread(
                        new TransferResultTask(this, (String) first, (File) second, message, 7));
                return;
        }
    }

}
