/*
 * Closes a Closeable without throwing: null is ignored, and an IOException from close is printed
 * and swallowed.
 */
package com.dravaren.basesdk.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
