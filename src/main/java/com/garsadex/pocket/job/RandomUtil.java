/*
 * Returns a pseudo-random long from a new java.util.Random on each call.
 */
package com.garsadex.pocket.job;

import java.util.Random;

public class RandomUtil {

    public static long nextRandomLong() {
        return new Random().nextLong();
    }
}
