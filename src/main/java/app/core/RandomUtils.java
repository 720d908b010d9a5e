package app.core;

import java.util.Random;

/**
 * Utility class for generating random numbers.
 * Provides a method to get a random integer within a specified range.
 */
public class RandomUtils {
    /**
     * Random number generator instance.
     * Used to generate random integers within the specified range.
     */
    private static Random random = new Random();

    /**
     * Generates a random integer within the specified range inclusive.
     *
     * @param min The minimum value (inclusive).
     * @param max The maximum value (inclusive).
     * @return A random integer between min and max (inclusive).
     */
    public static int nextRandomInt(int min, int max) {
        // The bound passed to nextInt is exclusive, so adding 1 makes max inclusive: min 3 and max
        // 5 give 3 to 5. If max is below min, the bound is not positive and nextInt throws.
        return random.nextInt((max - min) + 1) + min;
    }
}
