package com.talvelio.app;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import java.io.File;

public class ViewReactionActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    public ExoPlayer player;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_reaction);
        androidx.activity.EdgeToEdge.enable(this);
        String videoPath = getIntent().getStringExtra("video_path");
        String title = getIntent().getStringExtra("title");

        TextView titleView = findViewById(R.id.titleText);

        PlayerView playerView = findViewById(R.id.playerView);

        // A missing "title" extra leaves whatever text the layout defines.
        if (title != null) {
            titleView.setText(title);
        }

        findViewById(R.id.closeBtn).setOnClickListener(v -> finish());

        // When no path is given, player stays null, and onPause and onDestroy skip it.
        if (videoPath != null) {
            player = new ExoPlayer.Builder(this).build();
            playerView.setPlayer(player);

            Uri uri;
            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                uri = Uri.parse(videoPath);
            } else {
                uri = Uri.fromFile(new File(videoPath));
            }

            player.setMediaItem(MediaItem.fromUri(uri));
            player.prepare();
            // Calling play right after prepare makes playback begin as soon as enough media is
            // buffered.
            player.play();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (player != null) player.pause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            // Nulling after release keeps onPause from touching a released player.
            player = null;
        }
    }
}
