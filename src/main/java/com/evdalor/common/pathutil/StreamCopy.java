package com.evdalor.common.pathutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies streams.
 */
public class StreamCopy {

    /**
     * Copies everything left in <code>in</code> to <code>out</code>. Neither stream is closed.
     *
     * @param bufSize the size of the copy buffer
     */
    public static void copy(InputStream in, OutputStream out, int bufSize) throws IOException {
        byte[] buf = new byte[bufSize];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
