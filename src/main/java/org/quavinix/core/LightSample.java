package org.quavinix.core;

/**
 * The sample values for one light sample: a 2D position and a value to choose a component.
 */
public class LightSample {

    public final float[] uPos = new float[2];
    public float uComponent;

    public LightSample() {
    }

    public LightSample(RNG rng) {
        uPos[0] = rng.randomFloat();
        uPos[1] = rng.randomFloat();
        uComponent = rng.randomFloat();
    }

    public LightSample(float up0, float up1, float ucomp) {
        uPos[0] = up0;
        uPos[1] = up1;
        uComponent = ucomp;
    }

    /**
     * Takes the n-th values that offsets reserved in sample.
     */
    public LightSample(Sample sample, LightSampleOffsets offsets, int n) {
        uPos[0] = sample.twoD.get(offsets.posOffset)[2 * n];
        uPos[1] = sample.twoD.get(offsets.posOffset)[2 * n + 1];
        uComponent = sample.oneD.get(offsets.componentOffset)[n];
    }
}
