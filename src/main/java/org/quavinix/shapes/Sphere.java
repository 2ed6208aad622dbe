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
 * A sphere centred on the object space origin, optionally cut at zmin, zmax and phiMax.
 */
public class Sphere extends Shape {

    private final float radius;
    private final float phiMax;
    private final float zmin, zmax;
    private final float thetaMin, thetaMax;

    public Sphere(Transform o2w, Transform w2o, boolean ro, float rad, float z0, float z1, float pm) {
        super(o2w, w2o, ro);
        radius = rad;
        zmin = Functions.Clamp(Math.min(z0, z1), -radius, radius);
        zmax = Functions.Clamp(Math.max(z0, z1), -radius, radius);
        thetaMin = (float) Math.acos(Functions.Clamp(zmin / radius, -1.f, 1.f));
        thetaMax = (float) Math.acos(Functions.Clamp(zmax / radius, -1.f, 1.f));
        phiMax = Functions.Radians(Functions.Clamp(pm, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, zmin), new Point(radius, radius, zmax));
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute quadratic sphere coefficients
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y + ray.d.z * ray.d.z;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y + ray.d.z * ray.o.z);
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y + ray.o.z * ray.o.z - radius * radius;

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

        // Compute sphere hit position and phi
        Point phit = ray.transform(thit);
        if (phit.x == 0.f && phit.y == 0.f) {
            phit.x = 1e-5f * radius;
        }
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }

        // Test sphere intersection against clipping parameters
        if ((zmin > -radius && phit.z < zmin) || (zmax < radius && phit.z > zmax) || phi > phiMax) {
            if (thit == t1[0]) {
                return false;
            }
            if (t1[0] > ray.maxt) {
                return false;
            }
            thit = t1[0];
            // Try again with the far intersection
            phit = ray.transform(thit);
            if (phit.x == 0.f && phit.y == 0.f) {
                phit.x = 1e-5f * radius;
            }
            phi = (float) Math.atan2(phit.y, phit.x);
            if (phi < 0.f) {
                phi += 2.f * Functions.PI;
            }
            if ((zmin > -radius && phit.z < zmin) || (zmax < radius && phit.z > zmax) || phi > phiMax) {
                return false;
            }
        }

        // Find parametric representation of sphere hit
        float u = phi / phiMax;
        float theta = (float) Math.acos(Functions.Clamp(phit.z / radius, -1.f, 1.f));
        float v = (theta - thetaMin) / (thetaMax - thetaMin);

        // Compute sphere dpdu and dpdv
        float zradius = (float) Math.sqrt(phit.x * phit.x + phit.y * phit.y);
        float invzradius = 1.f / zradius;
        float cosphi = phit.x * invzradius;
        float sinphi = phit.y * invzradius;
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0);
        Vector dpdv = new Vector(phit.z * cosphi, phit.z * sinphi, -radius * (float) Math.sin(theta)).mul(thetaMax - thetaMin);

        // Compute sphere dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(-sinphi, cosphi, 0.f).mul((thetaMax - thetaMin) * phit.z * phiMax);
        Vector d2Pdvv = new Vector(phit.x, phit.y, phit.z).mul(-(thetaMax - thetaMin) * (thetaMax - thetaMin));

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

        // Compute quadratic sphere coefficients
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y + ray.d.z * ray.d.z;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y + ray.d.z * ray.o.z);
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y + ray.o.z * ray.o.z - radius * radius;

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

        // Compute sphere hit position and phi
        Point phit = ray.transform(thit);
        if (phit.x == 0.f && phit.y == 0.f) {
            phit.x = 1e-5f * radius;
        }
        float phi = (float) Math.atan2(phit.y, phit.x);
        if (phi < 0.f) {
            phi += 2.f * Functions.PI;
        }

        // Test sphere intersection against clipping parameters
        if ((zmin > -radius && phit.z < zmin) || (zmax < radius && phit.z > zmax) || phi > phiMax) {
            if (thit == t1[0]) {
                return false;
            }
            if (t1[0] > ray.maxt) {
                return false;
            }
            thit = t1[0];
            // Try again with the far intersection
            phit = ray.transform(thit);
            if (phit.x == 0.f && phit.y == 0.f) {
                phit.x = 1e-5f * radius;
            }
            phi = (float) Math.atan2(phit.y, phit.x);
            if (phi < 0.f) {
                phi += 2.f * Functions.PI;
            }
            if ((zmin > -radius && phit.z < zmin) || (zmax < radius && phit.z > zmax) || phi > phiMax) {
                return false;
            }
        }
        return true;
    }

    @Override
    public float getArea() {
        return phiMax * radius * (zmax - zmin);
    }
}
