/*
 * Copies one stream to another in 8 KB chunks until the input ends, leaving both streams open and
 * unflushed for the caller to handle.
 */
package com.privotec.mobile.acs.core.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /** Copies the whole input to the output. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }
}
