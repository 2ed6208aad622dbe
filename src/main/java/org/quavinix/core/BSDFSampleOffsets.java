package org.quavinix.core;

/**
 * Where in a Sample the values for BSDF sampling are: nSamples 1D values for choosing the BxDF
 * and nSamples 2D values for the direction.
 */
public class BSDFSampleOffsets {

    public final int nSamples, componentOffset, dirOffset;

    public BSDFSampleOffsets(int count, Sample sample) {
        nSamples = count;
        componentOffset = sample.add1D(nSamples);
        dirOffset = sample.add2D(nSamples);
    }
}
