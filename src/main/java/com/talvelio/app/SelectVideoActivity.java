/*
 * Lets the user either record a new video with a camera app or pick an existing one. The chosen
 * video is turned into a file in the app's videos directory, and a display title is derived from
 * its original name. If the user is logged in, the file is uploaded with a progress dialog;
 * otherwise it is added to the front of the local inbox and the screen closes. Both result
 * launchers are registered as field initialisers, so they exist before the activity starts. Their
 * results go to ActivityResultHandler in modes 0 and 1.
 */
package com.talvelio.app;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class SelectVideoActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    private static final int CAMERA_PERMISSION_REQUEST = 100;

    public DataManager store;

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, which a field
     * initialiser guarantees.
     */
    public final ActivityResultLauncher pickVideoLauncher =
            registerForActivityResult(new ActivityResultContracts.GetContent(),
                    new ActivityResultHandler(this, 0));

    public ProgressDialog uploadDialog;

    /**
     * Set in launchRecorder just before launching, so it names the file the camera app was asked
     * to write.
     */
    public Uri recordedUri;
    public final ActivityResultLauncher recordVideoLauncher =
            registerForActivityResult(new ActivityResultContracts.CaptureVideo(),
                    new ActivityResultHandler(this, 1));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video);
        androidx.activity.EdgeToEdge.enable(this);

        store = DataManager.getInstance(this);

        View closeBtn = findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(v -> finish());

        MaterialButton recordBtn = findViewById(R.id.btnRecord);

        MaterialButton uploadBtn = findViewById(R.id.btnUpload);

        // The numbers 2 and 1 select record or upload handling in the shared listener.
        recordBtn.setOnClickListener(new SelectVideoClickListener(this, 2));

        uploadBtn.setOnClickListener(new SelectVideoClickListener(this, 1));
    }

    public final void launchRecorder() {
        // The millisecond timestamp gives each recording its own name, for example
        // "recorded_1700000000000.mp4".
        File videoFile = new File(store.getVideosDir(), "recorded_" + System.currentTimeMillis() + ".mp4");
        // The authority must equal the package name plus ".fileprovider", matching the provider
        // declared for the app. Otherwise getUriForFile throws.
        recordedUri = FileProvider.getUriForFile(
                this, getPackageName() + ".fileprovider", videoFile);
        recordVideoLauncher.launch(recordedUri);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, because only the camera permission is expected
        // under code 100.
        if (requestCode == CAMERA_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchRecorder();
        } else {
            Toast.makeText(this, "Camera permission required", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any exception in naming, copying or starting the upload is caught at the end and shown as a
     * toast. The activity stays open in that case.
     */
    public final void handlePickedVideo(Uri uri) {
        try {
            // Get original filename from the picker
            String rawName = null;
            // For content URIs the display name comes from the resolver. If there is no row or no
            // DISPLAY_NAME column, the fallbacks below are used.
            if ("content".equals(uri.getScheme())) {
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor != null) {
                    try { if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) rawName = cursor.getString(idx);
                    }} finally { cursor.close(); }
                }
            }
            if (rawName == null) rawName = uri.getLastPathSegment();
            if (rawName == null) rawName = "video_" + System.currentTimeMillis() + ".mp4";

            // Defaults to a new "sent_" file. A file URI already inside the videos directory
            // replaces this path and is used in place, with no copy.
            File outputFile = new File(store.getVideosDir(), "sent_" + System.currentTimeMillis() + ".mp4");

            if ("file".equals(uri.getScheme())) {
                String oldPath = uri.getPath();
                if (oldPath != null && oldPath.startsWith(store.getVideosDir().getAbsolutePath())) {
                    outputFile = new File(oldPath);
                } else {
                    copyStreamToFile(uri, outputFile);
                }
            } else {
                copyStreamToFile(uri, outputFile);
            }

            // Use original filename as the video title in UI
            String title = rawName.replaceAll("\\.[^.]+$", "");
            // Filter out filenames that look auto-generated
            if (title.isEmpty() || title.matches("(?i)^(inbox_|recorded_|sent_|video_).*") || title.matches("-?\\d{5,}.*")) {
                title = "My Video";
            }

            // Upload to backend if logged in
            ApiClient apiClient = ApiClient.getInstance(this);
            if (apiClient.isLoggedIn()) {
                // The dialog cannot be cancelled and runs on a 0–100 scale, matching the percent
                // values an upload progress listener reports. Nothing in this method dismisses it.
                uploadDialog = new ProgressDialog(this);
                uploadDialog.setMessage("Uploading video...");
                uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadDialog.setMax(100);
                uploadDialog.setCancelable(false);
                uploadDialog.show();
                // A DataManager built with the title, the file and mode 3 is passed as the last
                // argument of uploadVideo.
                apiClient.uploadVideo("/videos/upload", outputFile, "video", null,
                        new DataManager(this, title, outputFile, 3));
            } else {
                // Not logged in — save locally only, no share link
                VideoItem inboxItem = new VideoItem(title, outputFile.getAbsolutePath());
                List inboxItems = store.loadInboxItems();
                // Inserting at index 0 keeps the newest item first in the stored inbox list.
                inboxItems.add(0, inboxItem);
                store.saveInboxItems(inboxItems);
                Toast.makeText(this, "Video saved. Log in to share via link.", Toast.LENGTH_LONG).show();
                finish();
            }

        } catch (Exception e) {
            Toast.makeText(this, "Failed to process video: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. The output stream is closed by
     * try-with-resources and the input stream in the finally block.
     */
    public final void copyStreamToFile(Uri uri, File dest) throws Exception {
        InputStream is = getContentResolver().openInputStream(uri);
        try (FileOutputStream os = new FileOutputStream(dest)) {
            if (is == null) throw new Exception("Cannot open input stream");
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
        } finally {
            if (is != null) is.close();
        }
    }
}
