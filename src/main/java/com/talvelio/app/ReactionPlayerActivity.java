/*
 * Plays a chosen video while the front camera is prepared for recording a reaction. onCreate reads
 * the item id, video path and server video id from the intent and wires the close, replay and done
 * buttons. It then checks for both the camera and microphone permissions. setupPlayerAndCamera
 * runs either straight away or, after a request with code 200, only once every permission is
 * granted. That method prepares the player and asks for the camera provider, whose completion is
 * handled by a UiTask with code 12. The player and any active recording are released when the
 * activity is destroyed.
 */
package com.talvelio.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.android.material.button.MaterialButton;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;

public class ReactionPlayerActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    /**
     * Created in setupPlayerAndCamera and set back to null in onDestroy, so null means playback
     * has not been set up or has already been released.
     */
    public ExoPlayer player;
    public DataManager store;
    public PlayerView playerView;
    public String itemId;
    public String videoPath;
    public String serverVideoId;

    public PreviewView previewView;

    public MaterialButton replayButton;
    public MaterialButton doneButton;
    public TextView statusText;
    public View recordingDot;
    public View recordingIndicator;

    /**
     * Flags held on the activity for code outside this file; nothing in this file reads or sets
     * them after their initial false.
     */
    public boolean recordingActive = false;
    public boolean reactionSaved = false;

    // Camera + recording
    public VideoCapture videoCapture;
    /**
     * Non-null only while a recording is held; onDestroy stops it and clears it.
     */
    public Recording recording;
    public File outputFile;

    /**
     * Bound to the main looper, so any Runnable posted here runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public LinearLayout adContainer;
    /**
     * Guards showAdBanner so that the container receives at most one banner for the life of this
     * activity.
     */
    public boolean adAdded = false;
    /**
     * Needs previewView and statusText to be assigned already, which onCreate does before any
     * camera work starts.
     */
    public final void bindCameraPreview(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());

        Recorder recorder = new Recorder.Builder()
                .setQualitySelector(QualitySelector.from(Quality.HD))
                .build();

        // Kept in a field so that recording can be started later through this same use case after
        // binding.
        videoCapture = VideoCapture.withOutput(recorder);

        CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;

        // Unbinding first lets a repeated call replace the earlier preview and capture use cases
        // instead of adding more to the same lifecycle.
        cameraProvider.unbindAll();
        // Binding to this activity ties the camera to its lifecycle, so the camera stops and
        // restarts as the activity does.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, videoCapture);

        statusText.setText("Ready to play");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reaction_player);
        androidx.activity.EdgeToEdge.enable(this);

        store = DataManager.getInstance(this);
        // Missing extras leave these fields null; setupPlayerAndCamera calls startsWith on
        // videoPath, so the intent must carry "video_path".
        itemId = getIntent().getStringExtra("item_id");
        videoPath = getIntent().getStringExtra("video_path");

        serverVideoId = getIntent().getStringExtra("server_video_id");

        playerView = findViewById(R.id.playerView);

        previewView = findViewById(R.id.previewView);

        recordingIndicator = findViewById(R.id.readyOverlay);
        recordingDot = findViewById(R.id.permissionOverlay);
        statusText = findViewById(R.id.statusText);
        adContainer = findViewById(R.id.adContainer);

        replayButton = findViewById(R.id.recordButton);
        doneButton = findViewById(R.id.stopButton);
        View closeBtn = findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(v -> finish());
        // Both buttons share one listener class, and the number 1 or 2 selects replay or done
        // handling.
        replayButton.setOnClickListener(new ReactionPlayerClickListener(this, 1));

        doneButton.setOnClickListener(new ReactionPlayerClickListener(this, 2));

        boolean hasCam = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean hasMic = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        // Asking for both permissions whenever either is missing keeps to one request code, 200,
        // which onRequestPermissionsResult checks.
        if (!hasCam || !hasMic) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                    200);
        } else {
            setupPlayerAndCamera();
        }
    }

    public final void setupPlayerAndCamera() {

        // The player is prepared but not started here, and the listener is added after prepare.
        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        Uri videoUri;
        if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
            videoUri = Uri.parse(videoPath);
        } else {
            videoUri = Uri.fromFile(new File(videoPath));
        }

        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.addListener(new PlayerStateListener(this));

        // Start camera preview
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);

        // The future completes on its own schedule, so camera binding happens later and not inside
        // this method.
        cameraProviderFuture.addListener(new UiTask(12, this, cameraProviderFuture),
                androidx.core.content.ContextCompat.getMainExecutor(this));
    }

    public final void showAdBanner() {
        // The container is made visible on every call, even when the banner already exists.
        adContainer.setVisibility(View.VISIBLE);
        if (adAdded) return; // only add the banner once
        adAdded = true;
        AdBannerView ad = new AdBannerView(this);
        // The banner's house ad id is reset to 0 before init; AdBannerClickListener only stores a
        // dismissal for an id above 0 when the banner has no adId.
        ad.houseAdId = 0;
        ad.init(this);
        ad.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Index 0 places the banner ahead of any views the container already holds.
        adContainer.addView(ad, 0);
        // The placement is "post_react", and serverVideoId is passed through unchanged, so it is
        // null when the intent lacked "server_video_id".
        ad.loadAd("post_react", serverVideoId);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pausing keeps the prepared item and its position, so playback can resume later without
        // preparing it again.
        if (player != null) player.pause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releasing frees the player's resources. Nulling the field makes onPause and any
            // later call skip it.
            player.release();
            player = null;
        }
        if (recording != null) {
            recording.stop();
            recording = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are ignored, so only the request made in onCreate can
        // start setup or close the screen.
        if (requestCode == 200) {
            boolean granted = true;
            // A single denied entry, camera or microphone, counts as a refusal.
            for (int r : grantResults) {
                if (r != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                setupPlayerAndCamera();
            } else {
                Toast.makeText(this, R.string.camera_permission_required, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }
}
