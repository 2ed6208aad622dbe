package org.quavinix.core;

/**
 *
 * A Sampler provides shared utilities for threads to generate random sample
 * values. It takes care of splitting the work out among multiple threads as
 * well.
 *
 */
public abstract class Sampler {

    public final int xPixelStart, xPixelEnd;

    public final int yPixelStart, yPixelEnd;

    public final int samplesPerPixel;

    public final float shutterOpen;

    public final float shutterClose;

    public Sampler(int xstart, int xend, int ystart, int yend, int spp, float sopen, float sclose) {
        xPixelStart = xstart;
        xPixelEnd = xend;
        yPixelStart = ystart;
        yPixelEnd = yend;
        samplesPerPixel = spp;
        shutterOpen = sopen;
        shutterClose = sclose;
    }

    public abstract int getMoreSamples(Sample sample[], RNG rng);

    public abstract int getMaximumSampleCount();

    /**
     * Default accepts every result.
     */
    public boolean reportResults(Sample[] samples, RayDifferential rays[], Spectrum Ls[], Intersection isects[], int count) {
        return true;
    }

    public abstract Sampler getSubSampler(int num, int count);

    public abstract int roundSize(int size);

    /**
     * Splits the pixel window into count tiles and returns {xStart, xEnd, yStart, yEnd}. Example:
     * 640x480 with count=4 ends at nx=2, ny=2. num=3 then gives x 320..640 and y 240..480.
     */
    protected int[] computeSubWindow(int num, int count) {
        // Determine how many tiles to use in each dimension nx and ny
        int dx = xPixelEnd - xPixelStart, dy = yPixelEnd - yPixelStart;
        int nx = count, ny = 1;
        // Columns are halved and rows doubled only while nx is even and tiles are too narrow. An odd
        // count gives count columns and one row.
        while ((nx & 1) == 0) {
            if (2 * dx * ny >= dy * nx) {
                break;
            }
            nx >>= 1;
            ny <<= 1;
        }
        // Holds because each step halves nx and doubles ny.
        assert (nx * ny == count);
        // Compute x and y pixel sample range for sub-window
        int xo = num % nx, yo = num / nx;
        float tx0 = (float) xo / nx, tx1 = (float) (xo + 1) / nx;
        float ty0 = (float) yo / ny, ty1 = (float) (yo + 1) / ny;
        // All tiles use the same floor of the same lerp, so one tile's end equals the next tile's
        // start.
        int newXStart = (int) Math.floor(Functions.Lerp(tx0, xPixelStart, xPixelEnd));
        int newXEnd = (int) Math.floor(Functions.Lerp(tx1, xPixelStart, xPixelEnd));
        int newYStart = (int) Math.floor(Functions.Lerp(ty0, yPixelStart, yPixelEnd));
        int newYEnd = (int) Math.floor(Functions.Lerp(ty1, yPixelStart, yPixelEnd));
        return new int[]{newXStart, newXEnd, newYStart, newYEnd};
    }
}
