/*
 * Drives the reaction screen and the plain reaction viewer end to end under Robolectric, with a
 * faked front camera, encoder, storage and permissions. giveDevice prepares the device and must
 * run before a screen is built, so that CameraX is ready by the time a local clip turns READY and
 * recording starts. clip builds a one-second file whose playback is timed by the main looper, so
 * idling the looper for set durations moves the video to its end. finalizeRecording then plays the
 * recorder's part by writing the output and sending a finalize event, which is what sets off the
 * upload, store updates and status texts the tests check.
 */
package com.talvelio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.media.MediaCodec;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.RecorderEvents;
import androidx.media3.common.Player;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Installs the codec shadow for every test in the class, so CameraX's encoder can get an input
 * surface without native code.
 */
@Config(shadows = ReactionPlayerTest.ShadowSurfaceCodec.class)
public class ReactionPlayerTest extends AppTest {
    /**
     * Bytes put in place of the recording; the upload test later downloads the server's copy and
     * compares it with these.
     */
    private static final byte[] RECORDED = "recorded reaction".getBytes(StandardCharsets.UTF_8);

    /** Robolectric's MediaCodec plus the persistent input surface that CameraX's video encoder takes. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        @Implementation
        protected static Surface native_createPersistentInputSurface() throws ReflectiveOperationException {
            // The persistent surface class is hidden, and its no-argument constructor is not
            // public, so it is reached by reflection and made accessible before an instance is
            // created.
            Constructor<?> surface = Class.forName("android.media.MediaCodec$PersistentSurface").getDeclaredConstructor();
            surface.setAccessible(true);
            return (Surface) surface.newInstance();
        }
    }

    /** The device, the host's way: a front camera, an H.264 encoder, free storage, both permissions. */
    private void giveDevice() {
        // Characteristics for one front-facing camera of the FULL level, enough for CameraX to
        // select and bind it.
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics c = shadowOf(front);
        c.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_FRONT);
        c.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        c.set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[] {CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        c.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        c.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1920, 1080));
        c.set(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE, CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME);
        // 0x22 is the HAL's implementation-defined format, which preview and recording streams use.
        c.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x22, new Size(1280, 720)).addOutputSize(0x22, new Size(320, 240)).build());
        // The camera is added under id "1" to the shadow camera manager of the same application
        // that CameraX is started for below.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);

        // The encoder offers High profile at level 4 and takes its input from a surface, for
        // 1920x1080 AVC video.
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileHigh;
        level.level = CodecProfileLevel.AVCLevel4;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatSurface})
                        .setProfileLevels(new CodecProfileLevel[] {level}).build())
                .build());
        // Gives the files directory 1<<20 = 1,048,576 blocks in total, free and available, so a
        // free-space check before recording finds room.
        ShadowStatFs.registerStats(app.getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // CameraX started anew for this application and up before the screen asks for it, so that it
        // binds before the player is READY, which a local file is at once.
        waitFor(ProcessCameraProvider.shutdown()::isDone);
        // Waiting for the provider here means the screen gets a ready instance instead of starting
        // CameraX itself while the clip is already playing.
        ListenableFuture<ProcessCameraProvider> cameraX = ProcessCameraProvider.getInstance(app);
        waitFor(cameraX::isDone);
    }

    /**
     * One second of MP3 frames (128 kbit/s, 44.1 kHz, 417 bytes each). The host has no decoder for
     * them, as for a real video's tracks, so the player plays them by its clock, the looper's.
     */
    private static byte[] clip() {
        // 38 frames of 417 bytes = 15,846 bytes. Each loop writes a 4-byte frame header and then
        // skips the other 413 bytes, which stay zero.
        ByteBuffer b = ByteBuffer.allocate(38 * 417);
        while (b.hasRemaining()) b.put(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0}).position(b.position() + 413);
        return b.array();
    }

    private File clipFile() throws Exception {
        // The clip is written into the app's own files directory so the player can open it by
        // path, as a video on the device.
        File file = new File(app.getFilesDir(), "clip.mp3");
        Files.write(file.toPath(), clip());
        return file;
    }

    /** Starts the screen and waits for the recorder's Start, which comes once the player is READY. */
    private ReactionPlayerActivity startRecording(Intent intent) {
        // setup() takes the activity through create, start and resume; recordingActive is set only
        // after the player is READY and the recorder has started.
        ReactionPlayerActivity activity = Robolectric.buildActivity(ReactionPlayerActivity.class, intent).setup().get();
        waitFor(() -> activity.recordingActive);
        return activity;
    }

    /** What the recorder sends when the stopped recording is written; the host's encoder never writes one. */
    private static void finalizeRecording(ReactionPlayerActivity activity) throws Exception {
        // The file is written first because the stored reaction and the upload read the output
        // file named in the event.
        Files.write(activity.outputFile.toPath(), RECORDED);
        new RecordEventListener(activity).accept(RecorderEvents.finalized(activity.outputFile));
    }

    private static String status(ReactionPlayerActivity activity) {
        return activity.statusText.getText().toString();
    }

    @Test
    public void refusedPermissionClosesScreen() {
        // No giveDevice here: the permissions are not granted, so the screen requests them instead
        // of playing, and the path is never opened.
        Intent intent = new Intent(app, ReactionPlayerActivity.class).putExtra("video_path", "/none.mp4");
        ReactionPlayerActivity activity = Robolectric.buildActivity(ReactionPlayerActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must ask for camera and audio together under request code 200, which the
        // result below is answered with.
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);

        // Only the audio permission is refused, which is still enough to show the toast, close the
        // screen and never create a player.
        activity.onRequestPermissionsResult(200, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.camera_permission_required), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertNull(activity.player);
    }

    @Test
    public void recordsWhileVideoPlaysThenStoresUploadsAndReplays() throws Exception {
        giveDevice();
        String name = newName();
        // The clip is uploaded as a public video of the signed-in user, so the reaction has a
        // server video id to attach to.
        JsonObject video = upload(signIn(name), "clip.mp3", clip(), true);
        // Reactions already on the shared server are counted first, so the new reaction is the one
        // at this index afterwards.
        int held = server.reactions().size();
        VideoItem inboxItem = new VideoItem("Clip", video.get("video_url").getAsString());
        // item_id ties the recording to the inbox item, video_path is played from its server URL,
        // and server_video_id is what the upload refers to.
        ReactionPlayerActivity activity = startRecording(new Intent(app, ReactionPlayerActivity.class)
                .putExtra("item_id", inboxItem.id).putExtra("video_path", inboxItem.videoPath)
                .putExtra("server_video_id", video.get("id").getAsString()));
        // Recordings go to files/reactions under a name of "reaction_" followed by digits and
        // ".mp4".
        assertEquals(new File(app.getFilesDir(), "reactions"), activity.outputFile.getParentFile());
        assertTrue(activity.outputFile.getName().matches("reaction_\\d+\\.mp4"));
        assertEquals("Recording your reaction...", status(activity));
        assertTrue(activity.player.getPlayWhenReady());
        // The inbox item is stored while the recording is still running, so that when it is
        // finalized the screen can find it by item_id and mark it watched with its reaction path.
        activity.store.saveInboxItems(new ArrayList<>(List.of(inboxItem)));

        // The one-second video ends while recording; two seconds later the recording is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When the clip ends the status changes, but the recording goes on for now.
        waitFor(() -> "Capturing reaction...".equals(status(activity)));
        assertNotNull(activity.recording);
        // Two more seconds of looper time stop the recording and clear the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(activity.recording);

        finalizeRecording(activity);
        waitFor(() -> "Reaction uploaded!".equals(status(activity)));
        List<JsonObject> reactions = server.reactions();
        // Exactly one reaction is added, linked to the uploaded video and named after the user in
        // upper case.
        assertEquals(held + 1, reactions.size());
        JsonObject reaction = reactions.get(held);
        assertEquals(video.get("id").getAsInt(), reaction.get("video_id").getAsInt());
        assertEquals(name.toUpperCase(), reaction.get("reactor_name").getAsString());
        // Downloading from reaction_url returns exactly the bytes written in finalizeRecording.
        try (Response file = new OkHttpClient().newCall(new Request.Builder().url(reaction.get("reaction_url").getAsString()).build()).execute()) {
            assertArrayEquals(RECORDED, file.body().bytes());
        }
        // The new reaction is the first stored reaction item; it keeps the local path and the
        // server's id.
        VideoItem stored = activity.store.loadReactionItems().get(0);
        assertEquals(activity.outputFile.getAbsolutePath(), stored.reactionPath);
        assertEquals(reaction.get("id").getAsString(), stored.serverId);
        // The inbox item saved above now carries the same reaction path and the watched flag.
        VideoItem watched = activity.store.loadInboxItems().get(0);
        assertTrue(watched.watched);
        assertEquals(stored.reactionPath, watched.reactionPath);
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());

        // Replaying hides the ad, restarts the player from position 0 and, once the clip ends
        // again, shows "Reaction saved!" and brings the ad back.
        activity.replayButton.performClick(); // replay, to its end again
        assertEquals(View.GONE, activity.adContainer.getVisibility());
        assertEquals("Replaying...", status(activity));
        assertEquals(0, activity.player.getCurrentPosition());
        assertTrue(activity.player.getPlayWhenReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "Reaction saved!".equals(status(activity)));
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
    }

    @Test
    public void failedUploadKeepsReactionOnDevice() throws Exception {
        giveDevice();
        int held = server.reactions().size();
        // No item_id here, and 999999 is a video id the server does not hold, so the upload is
        // refused.
        ReactionPlayerActivity activity = startRecording(new Intent(app, ReactionPlayerActivity.class)
                .putExtra("video_path", clipFile().getPath()).putExtra("server_video_id", "999999"));
        finalizeRecording(activity);
        waitFor(() -> status(activity).startsWith("Upload failed"));
        assertEquals("Upload failed. Reaction saved on this device.", status(activity));
        // The reaction is still stored with its local path but without a server id, and the server
        // holds no extra reaction.
        VideoItem stored = activity.store.loadReactionItems().get(0);
        assertEquals(activity.outputFile.getAbsolutePath(), stored.reactionPath);
        assertNull(stored.serverId);
        assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
        assertEquals(held, server.reactions().size());
    }

    @Test
    public void viewReactionPlaysFileUnderItsTitle() throws Exception {
        File clip = clipFile();
        Intent intent = new Intent(app, ViewReactionActivity.class)
                .putExtra("video_path", clip.getPath()).putExtra("title", "Reaction - May 1, 9:30 AM");
        // The viewer only plays a given file: no device setup is needed.
        ViewReactionActivity activity = Robolectric.buildActivity(ViewReactionActivity.class, intent).setup().get();
        assertEquals("Reaction - May 1, 9:30 AM", ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        // The path from the intent becomes a file URI, and the title extra is shown as given.
        assertEquals(Uri.fromFile(clip), activity.player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(activity.player.getPlayWhenReady());
        // The clip reaches READY and, after one second of looper time, ENDED.
        waitFor(() -> activity.player.getPlaybackState() == Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> activity.player.getPlaybackState() == Player.STATE_ENDED);
    }
}
