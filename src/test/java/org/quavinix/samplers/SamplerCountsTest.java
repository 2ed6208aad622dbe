/*
 * Exercises the stratified and best-candidate samplers by pulling batches with getMoreSamples
 * until they run dry and tallying samples per pixel. The counts helper requires each batch to stay
 * within one pixel with lens u in [0, 1). It adds into the caller's array, so the sub-samplers of
 * one window can be summed together.
 */
package org.quavinix.samplers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.quavinix.core.DefaultRNG;
import org.quavinix.core.RNG;
import org.quavinix.core.Sample;
import org.quavinix.core.Sampler;

/**
 * How many samples the samplers give, and where.
 */
public class SamplerCountsTest {

    /** Counts the samples of every pixel of the sampler's window and checks they lie in their pixel. */
    private static int[][] counts(Sampler sampler, int[][] counts) {
        // A template Sample is duplicated to the sampler's maximum batch size, so any batch fits
        // in the array.
        Sample[] samples = new Sample(sampler, null, null, null).duplicate(sampler.getMaximumSampleCount());
        RNG rng = new DefaultRNG(1);
        int n;
        while ((n = sampler.getMoreSamples(samples, rng)) > 0) {
            // The batch's pixel comes from its first sample, and every other sample of the batch
            // must floor to the same pixel.
            int px = (int) Math.floor(samples[0].imageX);
            int py = (int) Math.floor(samples[0].imageY);
            for (int i = 0; i < n; i++) {
                assertEquals(px, (int) Math.floor(samples[i].imageX));
                assertEquals(py, (int) Math.floor(samples[i].imageY));
                assertTrue(samples[i].lensU >= 0 && samples[i].lensU < 1);
            }
            // Counts are indexed by absolute pixel, so the window must start at 0, 0.
            counts[px][py] += n;
        }
        return counts;
    }

    @Test
    public void stratifiedGivesOneSamplePerStratum() {
        StratifiedSampler s = new StratifiedSampler(0, 4, 0, 3, 2, 3, false, 0, 1);
        Sample[] samples = new Sample(s, null, null, null).duplicate(s.getMaximumSampleCount());
        // Two by three strata give six samples in the first call, all in pixel 0, 0.
        assertEquals(6, s.getMoreSamples(samples, new DefaultRNG(1)));
        boolean[][] strata = new boolean[2][3];
        for (Sample sample : samples) {
            // Within pixel 0, 0, scaling by the stratum counts gives the stratum index; for
            // example, imageX 0.75 gives column 1.
            int sx = (int) (sample.imageX * 2);
            int sy = (int) (sample.imageY * 3);
            assertFalse(strata[sx][sy]);
            strata[sx][sy] = true;
            // Without jitter each sample sits at its stratum's centre.
            assertEquals(sx + 0.5f, sample.imageX * 2, 1e-5f);
        }
        // With jitter on, every pixel of the 4 by 3 window still gets six samples.
        for (int[] column : counts(new StratifiedSampler(0, 4, 0, 3, 2, 3, true, 0, 1), new int[4][3])) {
            for (int c : column) {
                assertEquals(6, c);
            }
        }
    }

    @Test
    public void subSamplersCoverTheWindowOnce() {
        for (Sampler whole : new Sampler[]{new BestCandidateSampler(0, 10, 0, 6, 4, 0, 1),
            new StratifiedSampler(0, 10, 0, 6, 2, 2, true, 0, 1)}) {
            int[][] counts = new int[10][6];
            for (int task = 0; task < 8; task++) {
                // Some of the eight tasks may get no sub-sampler; together the rest must cover
                // each pixel exactly once, with four samples each.
                Sampler sub = whole.getSubSampler(task, 8);
                if (sub != null) {
                    counts(sub, counts);
                }
            }
            for (int[] column : counts) {
                for (int c : column) {
                    assertEquals(4, c);
                }
            }
        }
    }
}
