package org.quavinix.core;

/**
 * The shadow ray of a light sample, tested only when the sample contributes.
 */
public class VisibilityTester {

    public Ray r;

    /**
     * The ray runs from p1 to p2, leaving out eps1 at p1 and the fraction eps2 of the distance at
     * p2.
     */
    public void setSegment(Point p1, float eps1, Point p2, float eps2, float time) {
        float dist = Functions.Distance(p1, p2);
        r = new Ray(p1, p2.subV(p1).div(dist), eps1, dist * (1.f - eps2), time);
    }

    /**
     * The ray starts eps from p and goes in direction w without end.
     */
    public void setRay(Point p, float eps, Vector w, float time) {
        r = new Ray(p, w, eps, Float.POSITIVE_INFINITY, time);
    }

    public boolean unoccluded(Scene scene) {
        return !scene.intersectP(r);
    }

    public Spectrum transmittance(Scene scene, Renderer renderer, Sample sample, RNG rng) {
        return renderer.transmittance(scene, new RayDifferential(r), sample, rng);
    }
}
