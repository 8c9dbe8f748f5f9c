/*
 * Reads single values out of a MediaFormat with fixed fallbacks and builds video performance
 * points; every method is static and keeps no state.
 */
package androidx.media3.exoplayer.audio;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

public abstract class MediaFormatUtil {
    /**
     * Each getter uses the two-argument getInteger or getFloat, so a key missing from the format
     * yields the fallback instead of an exception; -1 marks an absent value, so a format with no
     * channel-count key returns -1.
     */
    public static int getChannelCount(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("channel-count", -1);
    }

    public static int getMaxInputSize(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("max-input-size", -1);
    }

    public static int getPcmEncoding(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("exo-pcm-encoding", -1);
    }

    /**
     * Rotation falls back to 0 rather than -1, so a format without the key reads as unrotated.
     */
    public static int getRotationDegrees(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("rotation-degrees", 0);
    }

    public static int getSampleRate(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("sample-rate", -1);
    }

    public static int getWidth(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("width", -1);
    }

    public static int getHeight(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("height", -1);
    }

    public static float getFrameRate(MediaFormat mediaFormat) {
        return mediaFormat.getFloat("frame-rate", -1.0f);
    }

    public static int getBitrate(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("bitrate", -1);
    }

    /**
     * Unlike the named getters, an arbitrary key falls back to 0, which a caller cannot tell apart
     * from a stored 0.
     */
    public static int getIntegerOrDefault(MediaFormat mediaFormat, String key) {
        return mediaFormat.getInteger(key, 0);
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createDefaultPerformancePoint() {
        // The default point describes 1280 by 720 pixels at 60 frames per second.
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
    }

    public static void noOp() {
    }

    public static MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
    }
}
