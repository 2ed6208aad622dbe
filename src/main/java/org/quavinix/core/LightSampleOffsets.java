package org.quavinix.core;

/**
 * Where in a Sample the values for light sampling are: nSamples 1D values for choosing the light
 * component and nSamples 2D values for the position on the light.
 */
public class LightSampleOffsets {

    public final int nSamples, componentOffset, posOffset;

    public LightSampleOffsets(int count, Sample sample) {
        nSamples = count;
        componentOffset = sample.add1D(nSamples);
        posOffset = sample.add2D(nSamples);
    }
}
