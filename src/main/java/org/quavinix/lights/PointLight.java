/*
 * Point light that sits at one world position. sampleL returns the single direction from p toward
 * that position with pdf 1, sets a visibility segment ending exactly at the light, and scales the
 * intensity by the inverse squared distance. Because the direction is fixed, pdf returns 0 for any
 * other queried direction.
 */
package org.quavinix.lights;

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
 * Isotropic point light at the origin of light space. Its radiant intensity falls off with the
 * squared distance.
 */
public class PointLight extends Light {

    /**
     * Light position in world space.
     */
    private final Point lightPos;
    private final Spectrum Intensity;

    public PointLight(Transform light2world, Spectrum intensity) {
        super(light2world, 1);
        lightPos = lightToWorld.transform(new Point(0, 0, 0));
        Intensity = intensity;
    }

    @Override
    public Spectrum sampleL(Point p, float pEpsilon, LightSample ls, float time, Vector wi, float[] pdf, VisibilityTester vis) {
        wi.setTo(lightPos.subV(p).normalize());
        pdf[0] = 1.f;
        vis.setSegment(p, pEpsilon, lightPos, 0.f, time);
        // Example: intensity 8 at distance 2 gives 8 / 4 = 2.
        return Intensity.div(Functions.DistanceSquared(lightPos, p));
    }

    @Override
    public Spectrum power(Scene scene) {
        // Intensity times the 4 pi steradians of the full sphere.
        return Intensity.mul(4.f * Functions.PI);
    }

    @Override
    public boolean isDeltaLight() {
        return true;
    }

    @Override
    public float pdf(Point p, Vector wi) {
        return 0.f;
    }
}
