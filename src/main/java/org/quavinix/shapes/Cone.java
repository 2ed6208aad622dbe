package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Shape;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A cone around the object space z axis with its base of the given radius at z = 0 and its tip
 * at z = height, swept up to phiMax.
 */
public class Cone extends Shape {

    private final float radius, height, phiMax;

    public Cone(Transform o2w, Transform w2o, boolean ro, float ht, float rad, float tm) {
        super(o2w, w2o, ro);
        radius = rad;
        height = ht;
        phiMax = Functions.Radians(Functions.Clamp(tm, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, 0), new Point(radius, radius, height));
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute quadratic cone coefficients
        float k = radius / height;
        k = k * k;
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y - k * ray.d.z * ray.d.z;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y - k * ray.d.z * (ray.o.z - height));
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y - k * (ray.o.z - height) * (ray.o.z - height);

        // Solve quadratic equation for t values
        float[] t0 = new float[1], t1 = new float[1];
        if (!Functions.Quadratic(A, B, C, t0, t1)) {
            return false;
        }

        // Compute intersection distance along ray
        if (t0[0] > ray.maxt || t1[0] < ray.mint) {
            return false;
        }
        float thit = t0[0];
        if (t0[0] < ray.mint) {
            thit = t1[0];
            if (thit > ray.maxt) {
                return false;
            }
        }

        // Compute cone inverse mapping
        Point phit = ray.transform(thit);
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }

        // Test cone intersection against clipping parameters
        if (phit.z < 0 || phit.z > height || phi > phiMax) {
            if (thit == t1[0]) {
                return false;
            }
            thit = t1[0];
            if (t1[0] > ray.maxt) {
                return false;
            }
            // Try again with the far intersection
            phit = ray.transform(thit);
            phi = (float) Math.atan2(phit.y, phit.x);
            if (phi < 0.f) {
                phi += 2.f * Functions.PI;
            }
            if (phit.z < 0 || phit.z > height || phi > phiMax) {
                return false;
            }
        }

        // Find parametric representation of cone hit
        float u = phi / phiMax;
        float v = phit.z / height;

        // Compute cone dpdu and dpdv
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0);
        Vector dpdv = new Vector(-phit.x / (1.f - v), -phit.y / (1.f - v), height);

        // Compute cone dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0.f).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(phit.y, -phit.x, 0.f).mul(phiMax / (1.f - v));
        Vector d2Pdvv = new Vector(0, 0, 0);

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

        // Initialize DifferentialGeometry from parametric information
        dg.setTo(new DifferentialGeometry(objectToWorld.transform(phit), objectToWorld.transform(dpdu),
                objectToWorld.transform(dpdv), objectToWorld.transform(dndu), objectToWorld.transform(dndv),
                u, v, this));

        // Update tHit for quadric intersection
        tHit[0] = thit;

        // Compute rayEpsilon for quadric intersection
        rayEpsilon[0] = 5e-4f * thit;
        return true;
    }

    @Override
    public boolean intersectP(Ray r) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute quadratic cone coefficients
        float k = radius / height;
        k = k * k;
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y - k * ray.d.z * ray.d.z;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y - k * ray.d.z * (ray.o.z - height));
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y - k * (ray.o.z - height) * (ray.o.z - height);

        // Solve quadratic equation for t values
        float[] t0 = new float[1], t1 = new float[1];
        if (!Functions.Quadratic(A, B, C, t0, t1)) {
            return false;
        }

        // Compute intersection distance along ray
        if (t0[0] > ray.maxt || t1[0] < ray.mint) {
            return false;
        }
        float thit = t0[0];
        if (t0[0] < ray.mint) {
            thit = t1[0];
            if (thit > ray.maxt) {
                return false;
            }
        }

        // Compute cone inverse mapping
        Point phit = ray.transform(thit);
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }

        // Test cone intersection against clipping parameters
        if (phit.z < 0 || phit.z > height || phi > phiMax) {
            if (thit == t1[0]) {
                return false;
            }
            thit = t1[0];
            if (t1[0] > ray.maxt) {
                return false;
            }
            // Try again with the far intersection
            phit = ray.transform(thit);
            phi = (float) Math.atan2(phit.y, phit.x);
            if (phi < 0.f) {
                phi += 2.f * Functions.PI;
            }
            if (phit.z < 0 || phit.z > height || phi > phiMax) {
                return false;
            }
        }
        return true;
    }

    @Override
    public float getArea() {
        return radius * (float) Math.sqrt((height * height) + (radius * radius)) * phiMax / 2.f;
    }
}
