/*
 * Generates random numbers with a requested number of digits.
 */
package com.syroza.internetofthings.utility;

import java.util.Random;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RandomUtil {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * m is 10^(n-1) and nextInt(9m) adds 0 to 9m-1, so n = 3 gives 100 to 999. With n = 0, m
         * is 0 and nextInt throws.
         */
        public final long getRandomNumber(int n) {
            Random random = new Random();
            int m = (int) Math.pow(10.0d, n - 1);
            return m + random.nextInt(m * 9);
        }
    }

    // Kotlin callers reach the Companion through these, as RandomUtil.getRandomNumber(...).
    public static long getRandomNumber(int n) {
        return Companion.getRandomNumber(n);
    }
}
