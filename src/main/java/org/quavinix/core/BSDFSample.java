package org.quavinix.core;

/**
 * The sample values for one BSDF sample: a 2D value for the direction and a value to choose the
 * BxDF.
 */
public class BSDFSample {

    public final float[] uDir = new float[2];
    public float uComponent;

    public BSDFSample() {
    }

    public BSDFSample(RNG rng) {
        uDir[0] = rng.randomFloat();
        uDir[1] = rng.randomFloat();
        uComponent = rng.randomFloat();
    }

    /**
     * Takes the n-th values that offsets reserved in sample.
     */
    public BSDFSample(Sample sample, BSDFSampleOffsets offsets, int n) {
        uDir[0] = sample.twoD.get(offsets.dirOffset)[2 * n];
        uDir[1] = sample.twoD.get(offsets.dirOffset)[2 * n + 1];
        uComponent = sample.oneD.get(offsets.componentOffset)[n];
    }
}
