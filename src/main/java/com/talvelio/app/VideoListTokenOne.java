/*
 * Gson type token for List<VideoItem>, so deserialized lists keep their element type.
 */
package com.talvelio.app;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class VideoListTokenOne extends TypeToken<List<VideoItem>> {
    public VideoListTokenOne() {
    }
}
