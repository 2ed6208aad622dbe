package org.quavinix.core;

/**
 * The sample values a camera needs to generate a ray: a film position in raster space, a lens
 * position and a time in [0,1).
 */
public class CameraSample {

    public float imageX, imageY;

    public float lensU, lensV;

    public float time;
}
