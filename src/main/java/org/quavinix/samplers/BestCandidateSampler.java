package org.quavinix.samplers;

import org.quavinix.core.DefaultRNG;
import org.quavinix.core.Functions;
import org.quavinix.core.MonteCarlo;
import org.quavinix.core.RNG;
import org.quavinix.core.Sample;
import org.quavinix.core.Sampler;

/**
 * Places the image samples of each pixel with a best-candidate pattern: every new point is the
 * candidate farthest away from the points already placed, so the samples spread evenly without
 * the regular look of a grid. The pattern is built once, when the sampler is made, over one pixel
 * treated as a torus; every pixel uses it shifted by its own random toroidal offset, which keeps
 * the distances between the points. Lens and time samples and the integrators' sample arrays are
 * scrambled low-discrepancy samples. One call of getMoreSamples returns all samples of one pixel.
 */
public class BestCandidateSampler extends Sampler {

    /**
     * Number of candidates tried per point and point already placed, and their upper limit.
     */
    private static final int CANDIDATES_PER_POINT = 10;
    private static final int MAX_CANDIDATES = 100;

    /**
     * samplesPerPixel points in [0,1)^2, x and y interleaved; shared with the sub-samplers, never
     * changed.
     */
    private final float[] pattern;
    /**
     * The next pixel to be sampled.
     */
    private int xPos, yPos;
    private final float[] lensSamples;
    private final float[] timeSamples;

    public BestCandidateSampler(int xstart, int xend, int ystart, int yend, int nPixelSamples, float sopen, float sclose) {
        this(xstart, xend, ystart, yend, nPixelSamples, sopen, sclose, BestCandidate2D(nPixelSamples));
    }

    private BestCandidateSampler(int xstart, int xend, int ystart, int yend, int nPixelSamples, float sopen, float sclose, float[] pattern) {
        super(xstart, xend, ystart, yend, nPixelSamples, sopen, sclose);
        this.pattern = pattern;
        xPos = xPixelStart;
        yPos = yPixelStart;
        lensSamples = new float[2 * nPixelSamples];
        timeSamples = new float[nPixelSamples];
    }

    /**
     * Builds n points in the unit square with toroidal distances (Mitchell's best-candidate
     * algorithm). A fixed seed gives every render the same pattern.
     */
    private static float[] BestCandidate2D(int n) {
        RNG rng = new DefaultRNG(n);
        float[] p = new float[2 * n];
        p[0] = rng.randomFloat();
        p[1] = rng.randomFloat();
        for (int i = 1; i < n; i++) {
            int nCandidates = Math.min(CANDIDATES_PER_POINT * i, MAX_CANDIDATES);
            float bestDist2 = -1f;
            for (int c = 0; c < nCandidates; c++) {
                float cx = rng.randomFloat();
                float cy = rng.randomFloat();
                // Squared toroidal distance to the nearest point placed so far
                float minDist2 = Float.POSITIVE_INFINITY;
                for (int j = 0; j < i; j++) {
                    float dx = Math.abs(cx - p[2 * j]);
                    float dy = Math.abs(cy - p[2 * j + 1]);
                    dx = Math.min(dx, 1f - dx);
                    dy = Math.min(dy, 1f - dy);
                    minDist2 = Math.min(minDist2, dx * dx + dy * dy);
                }
                if (minDist2 > bestDist2) {
                    bestDist2 = minDist2;
                    p[2 * i] = cx;
                    p[2 * i + 1] = cy;
                }
            }
        }
        return p;
    }

    /**
     * Returns null when the sub-window holds no pixels.
     */
    @Override
    public Sampler getSubSampler(int num, int count) {
        int[] w = computeSubWindow(num, count);
        if (w[0] == w[1] || w[2] == w[3]) {
            return null;
        }
        return new BestCandidateSampler(w[0], w[1], w[2], w[3], samplesPerPixel, shutterOpen, shutterClose, pattern);
    }

    /**
     * The low-discrepancy sample arrays are best distributed at powers of two.
     */
    @Override
    public int roundSize(int size) {
        return Functions.RoundUpPow2(size);
    }

    @Override
    public int getMaximumSampleCount() {
        return samplesPerPixel;
    }

    @Override
    public int getMoreSamples(Sample[] samples, RNG rng) {
        if (yPos == yPixelEnd) {
            return 0;
        }
        // Random toroidal shift of the pattern for this pixel
        float ox = rng.randomFloat();
        float oy = rng.randomFloat();
        // Generate low-discrepancy lens and time samples, one per image sample
        MonteCarlo.LDShuffleScrambled2D(1, samplesPerPixel, lensSamples, rng);
        MonteCarlo.LDShuffleScrambled1D(1, samplesPerPixel, timeSamples, rng);

        for (int i = 0; i < samplesPerPixel; ++i) {
            Sample s = samples[i];
            float x = pattern[2 * i] + ox;
            float y = pattern[2 * i + 1] + oy;
            s.imageX = xPos + (x >= 1f ? x - 1f : x);
            s.imageY = yPos + (y >= 1f ? y - 1f : y);
            s.lensU = lensSamples[2 * i];
            s.lensV = lensSamples[2 * i + 1];
            s.time = Functions.Lerp(timeSamples[i], shutterOpen, shutterClose);
            // Compute integrator samples for best-candidate sample
            for (int j = 0; j < s.oneD.size(); ++j) {
                MonteCarlo.LDShuffleScrambled1D(s.n1D(j), 1, s.oneD.get(j), rng);
            }
            for (int j = 0; j < s.twoD.size(); ++j) {
                MonteCarlo.LDShuffleScrambled2D(s.n2D(j), 1, s.twoD.get(j), rng);
            }
        }

        // Advance to next pixel
        if (++xPos == xPixelEnd) {
            xPos = xPixelStart;
            ++yPos;
        }
        return samplesPerPixel;
    }
}
