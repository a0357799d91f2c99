/*
 * Returns a random int from 0 up to but excluding limit; limit must be positive.
 */
package com.mitanex.readingBook.utils;

import java.util.Random;

public class BaseCommonUtils {
    public static int makeRandom(int limit) {
        Random mRandom = new Random();
        return mRandom.nextInt(limit);
    }
}
