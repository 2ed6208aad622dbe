package org.quavinix.samplers;

import org.quavinix.core.Functions;
import org.quavinix.core.MonteCarlo;
import org.quavinix.core.RNG;
import org.quavinix.core.Sample;
import org.quavinix.core.Sampler;

/**
 * Divides each pixel into xPixelSamples by yPixelSamples strata and places one image sample in
 * each stratum (at the centre, or jittered). Lens and time samples are stratified the same way and
 * shuffled against the image samples; the integrators' sample arrays get Latin hypercube samples.
 * One call of getMoreSamples returns all samples of one pixel.
 */
public class StratifiedSampler extends Sampler {

    private final int xPixelSamples, yPixelSamples;
    private final boolean jitterSamples;
    /**
     * The next pixel to be sampled.
     */
    private int xPos, yPos;
    private final float[] imageSamples;
    private final float[] lensSamples;
    private final float[] timeSamples;

    public StratifiedSampler(int xstart, int xend, int ystart, int yend, int xs, int ys, boolean jitter, float sopen, float sclose) {
        super(xstart, xend, ystart, yend, xs * ys, sopen, sclose);
        jitterSamples = jitter;
        xPos = xPixelStart;
        yPos = yPixelStart;
        xPixelSamples = xs;
        yPixelSamples = ys;
        imageSamples = new float[2 * xs * ys];
        lensSamples = new float[2 * xs * ys];
        timeSamples = new float[xs * ys];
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
        return new StratifiedSampler(w[0], w[1], w[2], w[3], xPixelSamples, yPixelSamples, jitterSamples, shutterOpen, shutterClose);
    }

    @Override
    public int roundSize(int size) {
        return size;
    }

    @Override
    public int getMaximumSampleCount() {
        return xPixelSamples * yPixelSamples;
    }

    @Override
    public int getMoreSamples(Sample[] samples, RNG rng) {
        if (yPos == yPixelEnd) {
            return 0;
        }
        int nSamples = xPixelSamples * yPixelSamples;
        // Generate stratified camera samples for (xPos, yPos)
        MonteCarlo.StratifiedSample2D(imageSamples, 0, xPixelSamples, yPixelSamples, rng, jitterSamples);
        MonteCarlo.StratifiedSample2D(lensSamples, 0, xPixelSamples, yPixelSamples, rng, jitterSamples);
        MonteCarlo.StratifiedSample1D(timeSamples, 0, nSamples, rng, jitterSamples);

        // Shift stratified image samples to pixel coordinates
        for (int o = 0; o < 2 * nSamples; o += 2) {
            imageSamples[o] += xPos;
            imageSamples[o + 1] += yPos;
        }

        // Decorrelate sample dimensions
        rng.shuffle(lensSamples, nSamples, 2);
        rng.shuffle(timeSamples, nSamples, 1);

        // Initialize stratified samples with sample values
        for (int i = 0; i < nSamples; ++i) {
            Sample s = samples[i];
            s.imageX = imageSamples[2 * i];
            s.imageY = imageSamples[2 * i + 1];
            s.lensU = lensSamples[2 * i];
            s.lensV = lensSamples[2 * i + 1];
            s.time = Functions.Lerp(timeSamples[i], shutterOpen, shutterClose);
            // Generate stratified samples for integrators
            for (int j = 0; j < s.oneD.size(); ++j) {
                MonteCarlo.LatinHypercube(s.oneD.get(j), 0, s.n1D(j), 1, rng);
            }
            for (int j = 0; j < s.twoD.size(); ++j) {
                MonteCarlo.LatinHypercube(s.twoD.get(j), 0, s.n2D(j), 2, rng);
            }
        }

        // Advance to next pixel for stratified sampling
        if (++xPos == xPixelEnd) {
            xPos = xPixelStart;
            ++yPos;
        }
        return nSamples;
    }
}
