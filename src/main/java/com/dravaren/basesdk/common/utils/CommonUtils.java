/*
 * Fail-fast null check that returns its argument so it can be used inline, and throws
 * NullPointerException with the given message when the argument is null.
 */
package com.dravaren.basesdk.common.utils;

public class CommonUtils {

    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
