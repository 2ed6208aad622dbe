package org.quavinix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene describes the geometry and lights.
 */
public class Scene {

    public Aggregate aggregate;
    public ArrayList<Light> lights = new ArrayList<>();
    public ArrayList<Camera> cameras = new ArrayList<>();
    /**
     * Cached when setAggregate runs. Later changes inside the aggregate do not update it.
     */
    private transient BBox bounds;
    public VolumeRegion volumeRegion;

    /**
     * Leaves aggregate and bounds null, so intersect and getWorldBounds are unusable until
     * setAggregate is called.
     */
    public Scene() {

    }

    public Scene(Aggregate aggregate, List<Light> lights) {
        setAggregate(aggregate);
        this.lights.addAll(lights);
    }

    /**
     * newValue must be non-null, because its bounds are read immediately.
     */
    public void setAggregate(Aggregate newValue) {
        aggregate = newValue;
        bounds = aggregate.getWorldBounds();
    }

    /**
     *
     * @param ray
     * @param isect filled with the intersection found
     * @return true if there is an intersection
     */
    public boolean intersect(Ray ray, Intersection isect) {
        return aggregate.intersect(ray, isect);
    }

    /**
     * Test intersection
     *
     * @param ray
     * @return true if there is an intersection
     */
    public boolean intersectP(Ray ray) {
        return aggregate.intersectP(ray);
    }

    public BBox getWorldBounds() {
        return bounds;
    }

    /**
     * Compute beam transmittance
     * @param ray
     * @return 
     */
    public Spectrum transmittance(Ray ray) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

}
