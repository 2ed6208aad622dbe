package org.quavinix.core;

/**
 * A region of participating media: how it absorbs, scatters and emits light.
 */
public abstract class VolumeRegion {

    /**
     * Fills t with the parametric range {t0, t1} of the ray that lies inside the region.
     *
     * @return false when the ray misses the region
     */
    public abstract boolean intersectP(Ray ray, float[] t);

    /**
     * Scattering coefficient at p for direction w.
     */
    public abstract Spectrum sigma_s(Point p, Vector w, float time);

    /**
     * Emitted radiance at p in direction w.
     */
    public abstract Spectrum Lve(Point p, Vector w, float time);

    /**
     * The phase function at p for the pair of directions w and wp.
     */
    public abstract float p(Point p, Vector w, Vector wp, float time);

    /**
     * Optical thickness along the ray between mint and maxt, estimated with steps of length
     * step starting at offset (a value in [0,1) times step).
     */
    public abstract Spectrum tau(Ray ray, float step, float offset);
}
