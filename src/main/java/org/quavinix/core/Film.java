package org.quavinix.core;

/**
 * Records the radiance samples of an image. Extents are {xStart, xEnd, yStart, yEnd} with
 * exclusive ends.
 */
public abstract class Film {

    public final int xResolution, yResolution;

    public Film(int xres, int yres) {
        xResolution = xres;
        yResolution = yres;
    }

    /**
     * Adds a sample weighted by the filter to the pixels around it.
     */
    public abstract void addSample(CameraSample sample, Spectrum L);

    /**
     * Adds a contribution to the pixel that contains the sample, without filtering.
     */
    public abstract void splat(CameraSample sample, Spectrum L);

    /**
     * The range of raster positions in which samples are needed.
     */
    public abstract int[] getSampleExtent();

    /**
     * The range of pixels that the film stores.
     */
    public abstract int[] getPixelExtent();

    public abstract void writeImage();

    public abstract void writeImage(float splatScale);

    /**
     * Brings the displayed image up to date in the pixels x0..x1-1, y0..y1-1.
     */
    public abstract void updateDisplay(int x0, int y0, int x1, int y1);

    public abstract void updateDisplay(int x0, int y0, int x1, int y1, float splatScale);
}
