package org.quavinix.shapes;

import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Shape;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * The part the quadrics share: the hit from a quadratic in t, tried again at the far root when
 * the near one is clipped, and the DifferentialGeometry from the partial derivatives.
 */
abstract class Quadric extends Shape {

    Quadric(Transform o2w, Transform w2o, boolean ro) {
        super(o2w, w2o, ro);
    }

    /**
     * @return the coefficients A, B, C of the quadratic in t for the object space ray
     */
    abstract float[] coefficients(Ray ray);

    /**
     * @return true when the hit point lies outside the clipping parameters
     */
    abstract boolean clipped(Point phit, float phi);

    /**
     * @return phi of the hit point in [0, 2pi)
     */
    float phi(Point phit) {
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }
        return phi;
    }

    /**
     * Finds the nearest unclipped hit of the object space ray.
     *
     * @param tphi receives the parametric distance and phi of the hit
     * @return the hit point, or null on a miss
     */
    Point hit(Ray ray, float[] tphi) {
        // Solve quadratic equation for t values
        float[] abc = coefficients(ray);
        float[] t0 = new float[1], t1 = new float[1];
        if (!Functions.Quadratic(abc[0], abc[1], abc[2], t0, t1)) {
            return null;
        }

        // Compute intersection distance along ray
        if (t0[0] > ray.maxt || t1[0] < ray.mint) {
            return null;
        }
        float thit = t0[0];
        if (t0[0] < ray.mint) {
            thit = t1[0];
            if (thit > ray.maxt) {
                return null;
            }
        }

        // Compute hit point and phi
        Point phit = ray.getPoint(thit);
        float phi = phi(phit);

        // Test intersection against clipping parameters
        if (clipped(phit, phi)) {
            if (thit == t1[0]) {
                return null;
            }
            thit = t1[0];
            if (t1[0] > ray.maxt) {
                return null;
            }
            // Try again with the far intersection
            phit = ray.getPoint(thit);
            phi = phi(phit);
            if (clipped(phit, phi)) {
                return null;
            }
        }
        tphi[0] = thit;
        tphi[1] = phi;
        return phit;
    }

    @Override
    public boolean intersectP(Ray r) {
        // Transform ray to object space
        return hit(worldToObject.transform(r), new float[2]) != null;
    }

    /**
     * Computes dndu and dndv with the Weingarten equations and fills in dg, tHit and rayEpsilon
     * for the object space hit.
     */
    void setHit(DifferentialGeometry dg, float[] tHit, float[] rayEpsilon, float thit, Point phit, float u,
            float v, Vector dpdu, Vector dpdv, Vector d2Pduu, Vector d2Pduv, Vector d2Pdvv) {
        // Compute coefficients for fundamental forms
        float E = Vector.Dot(dpdu, dpdu);
        float F = Vector.Dot(dpdu, dpdv);
        float G = Vector.Dot(dpdv, dpdv);
        Vector N = Functions.Cross(dpdu, dpdv).normalize();
        float e = Vector.Dot(N, d2Pduu);
        float f = Vector.Dot(N, d2Pduv);
        float g = Vector.Dot(N, d2Pdvv);

        // Compute dndu and dndv from fundamental form coefficients
        float invEGF2 = 1.f / (E * G - F * F);
        Normal dndu = new Normal(dpdu.mul((f * F - e * G) * invEGF2).add(dpdv.mul((e * F - f * E) * invEGF2)));
        Normal dndv = new Normal(dpdu.mul((g * F - f * G) * invEGF2).add(dpdv.mul((f * F - g * E) * invEGF2)));
        SetHit(this, dg, tHit, rayEpsilon, thit, phit, u, v, dpdu, dpdv, dndu, dndv);
    }

    /**
     * Fills in dg, tHit and rayEpsilon of shape s for the object space hit.
     */
    static void SetHit(Shape s, DifferentialGeometry dg, float[] tHit, float[] rayEpsilon, float thit, Point phit,
            float u, float v, Vector dpdu, Vector dpdv, Normal dndu, Normal dndv) {
        // Initialize DifferentialGeometry from parametric information
        Transform o2w = s.objectToWorld;
        dg.setTo(new DifferentialGeometry(o2w.transform(phit), o2w.transform(dpdu), o2w.transform(dpdv),
                o2w.transform(dndu), o2w.transform(dndv), u, v, s));

        // Update tHit for quadric intersection
        tHit[0] = thit;

        // Compute rayEpsilon for quadric intersection
        rayEpsilon[0] = 5e-4f * thit;
    }
}
