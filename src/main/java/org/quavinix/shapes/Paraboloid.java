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
 * A paraboloid z = (zmax / radius^2) (x^2 + y^2) in object space, cut at zmin and zmax and
 * swept up to phiMax. At z = zmax its radius is the given radius.
 */
public class Paraboloid extends Shape {

    private final float radius;
    private final float zmin, zmax;
    private final float phiMax;

    public Paraboloid(Transform o2w, Transform w2o, boolean ro, float rad, float z0, float z1, float tm) {
        super(o2w, w2o, ro);
        radius = rad;
        zmin = Math.min(z0, z1);
        zmax = Math.max(z0, z1);
        phiMax = Functions.Radians(Functions.Clamp(tm, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, zmin), new Point(radius, radius, zmax));
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute quadratic paraboloid coefficients
        float k = zmax / (radius * radius);
        float A = k * (ray.d.x * ray.d.x + ray.d.y * ray.d.y);
        float B = 2 * k * (ray.d.x * ray.o.x + ray.d.y * ray.o.y) - ray.d.z;
        float C = k * (ray.o.x * ray.o.x + ray.o.y * ray.o.y) - ray.o.z;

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

        // Compute paraboloid inverse mapping
        Point phit = ray.transform(thit);
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }

        // Test paraboloid intersection against clipping parameters
        if (phit.z < zmin || phit.z > zmax || phi > phiMax) {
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
            if (phit.z < zmin || phit.z > zmax || phi > phiMax) {
                return false;
            }
        }

        // Find parametric representation of paraboloid hit
        float u = phi / phiMax;
        float v = (phit.z - zmin) / (zmax - zmin);

        // Compute paraboloid dpdu and dpdv
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0.f);
        Vector dpdv = new Vector(phit.x / (2.f * phit.z), phit.y / (2.f * phit.z), 1.f).mul(zmax - zmin);

        // Compute paraboloid dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(-phit.y / (2.f * phit.z), phit.x / (2.f * phit.z), 0).mul((zmax - zmin) * phiMax);
        Vector d2Pdvv = new Vector(phit.x / (4.f * phit.z * phit.z), phit.y / (4.f * phit.z * phit.z), 0.f).mul(-(zmax - zmin) * (zmax - zmin));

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

        // Compute quadratic paraboloid coefficients
        float k = zmax / (radius * radius);
        float A = k * (ray.d.x * ray.d.x + ray.d.y * ray.d.y);
        float B = 2 * k * (ray.d.x * ray.o.x + ray.d.y * ray.o.y) - ray.d.z;
        float C = k * (ray.o.x * ray.o.x + ray.o.y * ray.o.y) - ray.o.z;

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

        // Compute paraboloid inverse mapping
        Point phit = ray.transform(thit);
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }

        // Test paraboloid intersection against clipping parameters
        if (phit.z < zmin || phit.z > zmax || phi > phiMax) {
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
            if (phit.z < zmin || phit.z > zmax || phi > phiMax) {
                return false;
            }
        }
        return true;
    }

    /**
     * Surface of revolution of the profile z = k r^2 between the cut planes; the part below
     * z = 0 does not exist, so the area starts there when zmin is negative.
     */
    @Override
    public float getArea() {
        float k = zmax / (radius * radius);
        float z0 = Math.max(zmin, 0.f);
        return phiMax / (12.f * k * k)
                * (float) (Math.pow(1 + 4 * k * zmax, 1.5) - Math.pow(1 + 4 * k * z0, 1.5));
    }
}
