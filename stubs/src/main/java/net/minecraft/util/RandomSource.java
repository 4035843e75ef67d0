// Stand-in for Minecraft's net.minecraft.util.RandomSource: only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded PRNG (java.util.Random's 48-bit LCG): the same seed gives the same sequence. */
public final class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** create() with a fresh seed */
    public static RandomSource m_216327_() {
        return new RandomSource(System.nanoTime() ^ new Random().nextLong());
    }

    /** create(seed) */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    /** nextInt(bound): 0 inclusive to bound exclusive */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** nextLong */
    public long m_188505_() {
        return random.nextLong();
    }

    /** nextBoolean */
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    /** nextFloat in [0, 1) */
    public float m_188501_() {
        return random.nextFloat();
    }

    /** nextDouble in [0, 1) */
    public double m_188500_() {
        return random.nextDouble();
    }
}
