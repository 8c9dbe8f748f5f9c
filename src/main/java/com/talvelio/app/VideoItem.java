/*
 * Holds one video or reaction entry, such as an inbox item, as plain public fields. Both
 * constructors give the item a random UUID id and the current time as its timestamp, and mark it
 * unwatched and not a reaction. isPublic starts as true; every other field not set by a
 * constructor keeps the Java default of null, zero or false.
 */
package com.talvelio.app;

import java.util.UUID;

public class VideoItem {
    public String id;
    public String title;
    public String videoPath;
    public String reactionPath;
    public long timestamp;
    public boolean watched;
    public boolean isReaction;
    public String originalVideoId;
    public String senderUsername;
    public boolean isPublic = true;
    public long durationMs;

    public int reactionCount;

    public String serverId;

    public String originalThumbnailUrl;

    public String originalVideoName;

    public String originalVideoUrl;

    public String thumbnailUrl;

    /**
     * Used for local inbox entries, where the title and absolute file path are known at creation.
     */
    public VideoItem(String title, String videoPath) {
        this.id = UUID.randomUUID().toString();
        this.title = title;
        this.videoPath = videoPath;
        this.timestamp = System.currentTimeMillis();
        this.watched = false;
        this.isReaction = false;
    }

    public VideoItem() {
        this.id = UUID.randomUUID().toString();
        this.timestamp = System.currentTimeMillis();
        this.watched = false;
        this.isReaction = false;
    }
}
