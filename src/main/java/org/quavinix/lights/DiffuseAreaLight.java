package org.quavinix.lights;

import org.quavinix.core.AreaLight;
import org.quavinix.core.Functions;
import org.quavinix.core.LightSample;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Scene;
import org.quavinix.core.Shape;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Transform;
import org.quavinix.core.VisibilityTester;
import org.quavinix.core.Vector;

/**
 * Area light that emits the same radiance from every point of its shape, on the side that the
 * surface normal faces.
 */
public class DiffuseAreaLight extends AreaLight {

    private final Spectrum Lemit;
    private final Shape shape;

    public DiffuseAreaLight(Transform light2world, Spectrum Le, int ns, Shape shape) {
        super(light2world, ns);
        Lemit = Le;
        this.shape = shape;
    }

    @Override
    public Spectrum L(Point p, Normal n, Vector w) {
        return Vector.Dot(n, w) > 0.f ? Lemit.clone() : new RGBSpectrum(0.f);
    }

    /**
     * Samples a point on the shape; shapes without a sample method throw
     * UnsupportedOperationException.
     */
    @Override
    public Spectrum sampleL(Point p, float pEpsilon, LightSample ls, float time, Vector wi, float[] pdf, VisibilityTester vis) {
        Normal ns = new Normal();
        Point ps = shape.sample(p, ls.uPos[0], ls.uPos[1], ns);
        wi.setTo(ps.subV(p).normalize());
        pdf[0] = shape.pdf(p, wi);
        vis.setSegment(p, pEpsilon, ps, 1e-3f, time);
        return L(ps, ns, wi.neg());
    }

    @Override
    public Spectrum power(Scene scene) {
        return Lemit.mul(Functions.PI * shape.getArea());
    }

    @Override
    public boolean isDeltaLight() {
        return false;
    }

    @Override
    public float pdf(Point p, Vector wi) {
        return shape.pdf(p, wi);
    }
}
