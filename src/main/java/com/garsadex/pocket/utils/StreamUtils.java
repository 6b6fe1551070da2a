package com.garsadex.pocket.utils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying.
 */
public class StreamUtils {

    private StreamUtils() {
    }

    /** Copies in to out and closes both; false on failure. */
    public static boolean copy(InputStream in, OutputStream out) {
        return FileUtils2.copyStream(in, out);
    }
}
