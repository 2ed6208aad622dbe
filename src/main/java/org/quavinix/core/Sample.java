/*
 * Holds a camera sample plus lists of extra 1D and 2D sample arrays. The constructor hands itself
 * first to the surface integrator's requestSamples and then to the volume integrator's. Each array
 * added through add1D or add2D is identified by its list index, so the order of requests fixes the
 * indices. clone and duplicate produce copies that have their own arrays.
 */
package org.quavinix.core;

import java.util.ArrayList;

/**
 * Extended camera sample with additional samples needed by surface and volume
 * integrators.
 */
public class Sample extends CameraSample implements Cloneable {

    public ArrayList<float[]> oneD;

    public ArrayList<float[]> twoD;

    public Sample(Sampler sampler, SurfaceIntegrator surf, VolumeIntegrator vol, Scene scene) {
        oneD = new ArrayList<>();
        twoD = new ArrayList<>();
        if (surf != null) {
            surf.requestSamples(sampler, this, scene);
        }
        if (vol != null) {
            vol.requestSamples(sampler, this, scene);
        }
    }

    public int add1D(int num) {
        oneD.add(new float[num]);
        return oneD.size() - 1;
    }

    public int add2D(int num) {
        // 2D values are stored as interleaved pairs: add2D(4) allocates 8 floats, and n2D then
        // returns 8 / 2 = 4.
        twoD.add(new float[num * 2]);
        return twoD.size() - 1;
    }

    public int n1D(int num) {
        return oneD.get(num).length;
    }

    public int n2D(int num) {
        return twoD.get(num).length / 2;
    }

    @Override
    protected Sample clone() {
        try {
            // super.clone copies fields shallowly, so the lists are replaced and each array cloned
            // to keep copies from sharing storage.
            Sample that = (Sample) super.clone();
            that.oneD = new ArrayList<>();
            that.twoD = new ArrayList<>();
            for (float[] f : oneD) {
                that.oneD.add(f.clone());
            }
            for (float[] f : twoD) {
                that.twoD.add(f.clone());
            }
            return that;
        } catch (CloneNotSupportedException ex) {
            throw new InternalError("Clone not supported");
        }
    }

    /**
     * Each entry is a separate deep copy of this sample; a count of 0 gives an empty array.
     */
    public Sample[] duplicate(int count) {
        Sample ret[] = new Sample[count];
        for (int i = 0; i < count; i++) {
            ret[i] = clone();
        }
        return ret;
    }

    @Override
    public String toString() {
        return "Sample{" + imageX + "," + imageY + "}";
    }

}
