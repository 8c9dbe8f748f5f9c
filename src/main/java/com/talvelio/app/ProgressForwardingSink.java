/*
 * Counts bytes as an upload body is written and reports the running percentage to the owning
 * body's listener after every write.
 */
package com.talvelio.app;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;

public final class ProgressForwardingSink extends ForwardingSink {
    public long bytesWritten;
    public final long contentLength;
    public final ProgressRequestBody body;
    public ProgressForwardingSink(ProgressRequestBody body, BufferedSink delegate, long contentLength) {
        super(delegate);
        this.body = body;
        this.contentLength = contentLength;
        this.bytesWritten = 0;
    }
    /**
     * The byte count is added only after the delegate write returns, so a write that throws is not
     * counted.
     */
    @Override public final void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        this.bytesWritten += byteCount;
        // An unknown length, which OkHttp reports as -1, or a length of 0, produces no progress
        // calls. For a length of 1000 with 250 bytes written, the listener gets 100×250/1000 = 25.
        if (this.contentLength > 0) {
            this.body.listener.onProgress((int) (100 * this.bytesWritten / this.contentLength));
        }
    }
}
