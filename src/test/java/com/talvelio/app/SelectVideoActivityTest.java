/*
 * Checks how the select-video screen adds a video to the inbox, whether picked from storage or
 * recorded by a camera app. pick taps the upload button, answers the content picker with a file
 * from the cache dir, and leaves the activity to copy it into the store's videos folder. If the
 * user is signed out, the copy is only stored; if signed in, it is also uploaded behind a progress
 * dialog, and the item is still kept locally when the server refuses it. Recording asks for the
 * camera permission before it starts the capture intent, whose output URI points into the videos
 * folder.
 */
package com.talvelio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SelectVideoActivityTest extends AppTest {
    /**
     * Twelve bytes of file content, used where an upload needs a file that is not empty.
     */
    private static final byte[] BYTES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private static SelectVideoActivity start() {
        return Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
    }

    /** Taps Choose a video and answers the picker with a file outside the videos folder. */
    private File pick(SelectVideoActivity activity, String name, byte[] bytes) throws IOException {
        // The picked file lies outside the videos folder, so the stored item can only point into
        // that folder if the activity made a copy.
        File picked = new File(app.getCacheDir(), name);
        Files.write(picked.toPath(), bytes);
        activity.findViewById(R.id.btnUpload).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return picked;
    }

    private static void assertCopied(SelectVideoActivity activity, VideoItem item, byte[] bytes) throws IOException {
        File copy = new File(item.videoPath);
        // The copy is placed directly in the store's videos folder and has the same bytes as the
        // source.
        assertEquals(activity.store.getVideosDir(), copy.getParentFile());
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void pickedVideoSignedOutIsStoredFirstInInbox() throws IOException {
        SelectVideoActivity activity = start();
        pick(activity, "Holiday.mp4", BYTES);
        assertTrue(activity.isFinishing());
        assertEquals("Video saved. Log in to share via link.", ShadowToast.getTextOfLatestToast());
        VideoItem holiday = activity.store.loadInboxItems().get(0);
        // The title is the file name without its extension; with no sign-in there is no server id.
        assertEquals("Holiday", holiday.title);
        assertNull(holiday.serverId);
        assertCopied(activity, holiday, BYTES);

        SelectVideoActivity again = start();
        // A name of this form does not give a title, so the item is called "My Video"; new items
        // go first, ahead of Holiday.
        pick(again, "video_1700000000000.mp4", BYTES);
        List<VideoItem> inbox = again.store.loadInboxItems();
        assertEquals("My Video", inbox.get(0).title);
        assertEquals("Holiday", inbox.get(1).title);
    }

    @Test
    public void pickedVideoSignedInIsUploaded() throws IOException {
        String name = newName();
        signIn(name);
        SelectVideoActivity activity = start();
        pick(activity, "Beach day.mp4", BYTES);
        // The dialog is up while the upload runs and is dismissed at 100 before the screen closes.
        assertTrue(activity.uploadDialog.isShowing());
        waitFor(activity::isFinishing);
        assertFalse(activity.uploadDialog.isShowing());
        assertEquals(100, activity.uploadDialog.getProgress());
        VideoItem sent = activity.store.loadInboxItems().get(0);
        assertEquals("Beach day", sent.title);
        // A video the user uploaded is stored as already watched, with the id of the server's
        // newest video.
        assertTrue(sent.watched);
        assertCopied(activity, sent, BYTES);
        List<JsonObject> videos = server.videos();
        JsonObject uploaded = videos.get(videos.size() - 1);
        assertEquals(uploaded.get("id").getAsString(), sent.serverId);
        assertEquals(name, uploaded.get("sender_username").getAsString());
        assertEquals("Video uploaded! Go to Sent tab to share the link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedUploadIsKeptLocally() throws IOException {
        signIn(newName());
        int before = server.videos().size();
        SelectVideoActivity activity = start();
        // An empty file makes the server refuse it; the reason from the server is put into the
        // toast.
        pick(activity, "Empty.mp4", new byte[0]);
        waitFor(activity::isFinishing);
        assertEquals("Upload failed (The uploaded file is empty). Saved locally.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.uploadDialog.isShowing());
        VideoItem kept = activity.store.loadInboxItems().get(0);
        assertEquals("Empty", kept.title);
        assertNull(kept.serverId);
        // The failed upload still leaves the copied file and its item with no server id.
        assertTrue(new File(kept.videoPath).exists());
        assertEquals(before, server.videos().size());
    }

    @Test
    public void recordAsksForCameraThenCaptures() throws IOException {
        SelectVideoActivity activity = start();
        activity.findViewById(R.id.btnRecord).performClick();
        // Without the camera permission, only the permission request is made: the started activity
        // is not the capture, and nothing else is queued.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(MediaStore.ACTION_VIDEO_CAPTURE.equals(prompt.getAction()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btnRecord).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The camera app is given a content URI from the app's file provider as the place to
        // write.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.talvelio.app.fileprovider", output.getAuthority());
        // A cancelled capture keeps the screen open and stores nothing.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        assertTrue(activity.store.loadInboxItems().isEmpty());

        // The camera app writes the file it was given, then reports success.
        activity.findViewById(R.id.btnRecord).performClick();
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The URI's last path segment is the file's name in the videos folder; the test writes the
        // recording there, as the camera app would.
        Files.write(new File(activity.store.getVideosDir(), output.getLastPathSegment()).toPath(), BYTES);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // Only a successful result with the file in place closes the screen and stores the item as
        // "My Video".
        assertTrue(activity.isFinishing());
        VideoItem recorded = activity.store.loadInboxItems().get(0);
        assertEquals("My Video", recorded.title);
        assertCopied(activity, recorded, BYTES);
    }
}
