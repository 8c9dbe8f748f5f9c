/*
 * Packs many small media and camera callbacks into one class. A kind fixed at construction steers
 * only apply(), evaluate() and getConstructor(); every other method ignores it and always makes
 * the same forwarding call. apply() turns library objects into Bundles or back, or, for unlisted
 * kinds, reads a Track through Mp4Extractor.a. An instance is built for one role, and its kind
 * must match the object it will receive.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;

import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.StreamKey;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.image.BitmapFactoryImageDecoder;
import androidx.media3.exoplayer.image.ImageDecoderException;
import androidx.media3.exoplayer.source.chunk.ChunkExtractor;
import androidx.media3.exoplayer.source.chunk.MediaParserChunkExtractor;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.metadata.id3.Id3Decoder;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.mp4.Mp4Extractor;
import androidx.media3.extractor.mp4.Track;

import converters.Converter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public final class n_2 implements ImageReaderProxy.OnImageAvailableListener, Preview.SurfaceProvider, DebugViewProvider, Converter, ListenerSet.Event, BitmapFactoryImageDecoder.BitmapDecoder, ChunkExtractor.Factory, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, Id3Decoder.FramePredicate, ListenerSet.IterationFinishedEvent, CacheKeyFactory {
    // Selects the behaviour of apply(), evaluate() and getConstructor()
    public final int b;

    public n_2(int kind) {
        this.b = kind;
    }

    @Override
    public Object apply(Object value) {
        // Example: kind 6 turns a Label into a Bundle, and kind 5 rebuilds a Label from one. Kind
        // 11 is not listed, so it falls to the default and its input is cast to Track.
        switch (b) {
            case 6: {
                return ((Label)value).toBundle();
            }
            case 5: {
                return Label.fromBundle((Bundle)value);
            }
            case 7: {
                return ((StreamKey)value).toBundle();
            }
            case 8: {
                return ((MediaItem.SubtitleConfiguration)value).toBundle();
            }
            case 9: {
                return StreamKey.fromBundle((Bundle)value);
            }
            case 10: {
                return MediaItem.SubtitleConfiguration.fromBundle((Bundle)value);
            }
            case 12: {
                return Timeline.Window.fromBundle((Bundle)value);
            }
            case 13: {
                return Timeline.Period.fromBundle((Bundle)value);
            }
            case 14: {
                return Format.fromBundle((Bundle)value);
            }
            case 15: {
                return ((TrackSelectionOverride)value).toBundle();
            }
            case 16: {
                return TrackSelectionOverride.fromBundle((Bundle)value);
            }
            case 17: {
                return ((Tracks.Group)value).toBundle();
            }
            case 18: {
                return Tracks.Group.fromBundle((Bundle)value);
            }
            case 19: {
                return Cue.fromBundle((Bundle)value);
            }
            case 20: {
                // Uses Cue's binder-based bundle form rather than toBundle.
                return ((Cue)value).toBinderBasedBundle();
            }
            // Any kind outside 5 to 20, and also 11, lands here; an input that is not a Track
            // throws ClassCastException.
            default: {
                return Mp4Extractor.a((Track)value);
            }
        }
    }

    @Override
    public String buildCacheKey(DataSpec spec) {
        // Ignores the kind and delegates key building to CacheKeyFactory.b.
        return CacheKeyFactory.b(spec);
    }

    @Override
    public ChunkExtractor createProgressiveMediaExtractor(int type, Format format, boolean flag, List formats, TrackOutput output, PlayerId playerId) {
        // Passes all six arguments unchanged, in the same order, to MediaParserChunkExtractor.a.
        return MediaParserChunkExtractor.a(type, format, flag, formats, output, playerId);
    }

    @Override
    public Bitmap decode(byte[] data, int length) throws ImageDecoderException {
        // The length goes first and the byte array second, the reverse of this method's parameter
        // order.
        return BitmapFactoryImageDecoder.Factory.a(length, data);
    }

    @Override
    public boolean evaluate(int version, int id0, int id1, int id2, int id3) {
        // Starts as false, but every branch assigns it, so the initial value is never returned.
        boolean result=false;
        switch (b) {
            // Only kind 27 uses the ID3 predicate. Every other kind, including kinds meant for
            // apply(), uses Mp3Extractor.b.
            case 27:
                result = Id3Decoder.a(version, id0, id1, id2, id3);
                break;

            default:
                result = Mp3Extractor.b(version, id0, id1, id2, id3);
                break;

        }
        return result;
    }

    @Override
    public Constructor getConstructor() throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Constructor result=null;
        switch (b) {
            // Kind 25 selects DefaultExtractorsFactory.b; any other kind gets c.
            case 25:
                result = DefaultExtractorsFactory.b();
                break;

            default:
                result = DefaultExtractorsFactory.c();
                break;

        }
        return result;
    }

    @Override
    public SurfaceView getDebugPreviewSurfaceView(int w, int h) {
        return DebugViewProvider.a(w, h);
    }

    @Override
    public void invoke(Object listener) {
        ((Player.Listener)listener).onRenderedFirstFrame();
    }

    @Override
    public void invoke(Object listener, FlagSet flags) {
        // The two-argument form is the iteration-finished event. It casts the listener to
        // AnalyticsListener and hands it, with the flags, to n0.
        DefaultAnalyticsCollector.n0((AnalyticsListener)listener, flags);
    }

    @Override
    public void onImageAvailable(ImageReaderProxy proxy) {
        // Hands each available image to ImageCapture.b, whatever the kind.
        ImageCapture.b(proxy);
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
        // Forwards surface requests to CameraUseCaseAdapter.a, whatever the kind.
        CameraUseCaseAdapter.a(request);
    }
}
