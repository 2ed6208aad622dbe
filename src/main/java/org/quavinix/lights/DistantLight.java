package org.quavinix.lights;

import org.quavinix.core.BBox;
import org.quavinix.core.Functions;
import org.quavinix.core.Light;
import org.quavinix.core.LightSample;
import org.quavinix.core.Point;
import org.quavinix.core.Scene;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Transform;
import org.quavinix.core.VisibilityTester;
import org.quavinix.core.Vector;

/**
 * Directional light: radiance L arrives from the single world-space direction lightDir at every
 * point.
 */
public class DistantLight extends Light {

    /**
     * Unit direction toward the light, in world space.
     */
    private final Vector lightDir;
    private final Spectrum L;

    public DistantLight(Transform light2world, Spectrum radiance, Vector dir) {
        super(light2world, 1);
        lightDir = lightToWorld.transform(dir).normalize();
        L = radiance;
    }

    @Override
    public Spectrum sampleL(Point p, float pEpsilon, LightSample ls, float time, Vector wi, float[] pdf, VisibilityTester vis) {
        wi.setTo(lightDir);
        pdf[0] = 1.f;
        vis.setRay(p, pEpsilon, wi, time);
        return L.clone();
    }

    /**
     * Power through a disk as large as the scene's bounding sphere.
     */
    @Override
    public Spectrum power(Scene scene) {
        float worldRadius = WorldRadius(scene.getWorldBounds());
        return L.mul(Functions.PI * worldRadius * worldRadius);
    }

    @Override
    public boolean isDeltaLight() {
        return true;
    }

    @Override
    public float pdf(Point p, Vector wi) {
        return 0.f;
    }

    /**
     * Radius of the sphere around the center of b that holds b.
     */
    static float WorldRadius(BBox b) {
        Point center = new Point(.5f * (b.pMin.x + b.pMax.x), .5f * (b.pMin.y + b.pMax.y), .5f * (b.pMin.z + b.pMax.z));
        return b.inside(center) ? Functions.Distance(center, b.pMax) : 0.f;
    }
}
