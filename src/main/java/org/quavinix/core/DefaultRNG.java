/*
 * Wraps java.util.Random to supply the floats, ints and in-place shuffles the renderer draws; the
 * no-argument constructor fixes the seed, so runs repeat unless seed is called.
 */
package org.quavinix.core;

import java.util.Random;

/**
 * The RNG used by the renderer, backed by java.util.Random.
 */
public class DefaultRNG implements RNG {

    private final Random random;

    public DefaultRNG() {
        this(5489);
    }

    public DefaultRNG(int seed) {
        random = new Random(seed);
    }

    @Override
    public void seed(int value) {
        random.setSeed(value);
    }

    /**
     * @return a value in [0, 1)
     */
    @Override
    public float randomFloat() {
        return random.nextFloat();
    }

    /**
     * @return a value in [0, 2^32)
     */
    @Override
    public long randomUInt() {
        // The mask keeps the 32 bits of nextInt as an unsigned long, so -1 becomes 4294967295.
        return random.nextInt() & 0xffffffffL;
    }

    @Override
    public int randomInt() {
        return random.nextInt();
    }

    @Override
    public int randomInt(int bound) {
        return random.nextInt(bound);
    }

    @Override
    public void shuffle(float[] samples, int count, int dimensions) {
        for (int i = 0; i < count; ++i) {
            // Picks a group from i to count-1 and swaps it whole with group i, so each group of
            // dimensions floats stays together; with dimensions 2, group i is samples[2i] and
            // samples[2i+1].
            int other = i + (int) (randomUInt() % (count - i));
            for (int j = 0; j < dimensions; ++j) {
                float tmp = samples[dimensions * i + j];
                samples[dimensions * i + j] = samples[dimensions * other + j];
                samples[dimensions * other + j] = tmp;
            }
        }
    }

    @Override
    public void shuffle(float[] samples) {
        shuffle(samples, samples.length, 1);
    }
}
