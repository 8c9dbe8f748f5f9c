/*
 * Wraps a multipart body so that its bytes flow through a ProgressForwardingSink while being sent.
 * Length and content type are taken from the wrapped body. Each writeTo call builds a new counting
 * sink, so a second write starts again from 0 %.
 */
package com.talvelio.app;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

public final class ProgressRequestBody extends RequestBody {
    public final MultipartBody multipartBody;
    public final UploadListener listener;
    public ProgressRequestBody(MultipartBody multipartBody, UploadListener listener) {
        super();
        this.multipartBody = multipartBody;
        this.listener = listener;
    }
    @Override public final long contentLength() throws IOException {
        return this.multipartBody.contentLength();
    }
    @Override public final MediaType contentType() {
        return this.multipartBody.contentType();
    }
    @Override public final void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink;

        // The counting sink sits beneath an Okio buffer. Bytes reach it, and trigger progress,
        // only when the buffer empties.
        bufferedSink = Okio.buffer(new ProgressForwardingSink(this, sink, this.multipartBody.contentLength()));
        this.multipartBody.writeTo(bufferedSink);
        // Without this flush the last buffered bytes would stay in the buffer, so they would
        // neither reach the sink nor be counted.
        bufferedSink.flush();
    }
}
