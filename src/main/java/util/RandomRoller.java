package util;

import java.util.Random;

/**
 * Standalone random value generator.
 *
 * <p>Formula: {@code (byte) abs(nextInt() % (hi + 1))}</p>
 */
public final class RandomRoller {

    /**
     * Generate a random byte in [0, hi] using the given source.
     *
     * @param src   random source (nextInt)
     * @param lo    not applied; the result always starts at 0
     * @param hi    maximum value (inclusive)
     * @return random byte
     */
    public final byte nextByte(Random src, int lo, int hi) {
        int range = hi + 1;
        // The remainder keeps the sign of nextInt, so abs maps it into [0, hi]. For example, with
        // hi=5, -13 % 6 = -1, which gives 1.
        return (byte) (0 + (byte) Math.abs(src.nextInt() % range));
    }
}
