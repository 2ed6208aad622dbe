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
 * The surface swept by the line segment from p1 to p2 around the object space z axis, up to
 * phiMax. It satisfies a (x^2 + y^2) - c z^2 = 1.
 */
public class Hyperboloid extends Shape {

    private Point p1, p2;
    private final float zmin, zmax;
    private final float phiMax;
    private final float rmax;
    private float a, c;

    public Hyperboloid(Transform o2w, Transform w2o, boolean ro, Point point1, Point point2, float tm) {
        super(o2w, w2o, ro);
        p1 = new Point(point1);
        p2 = new Point(point2);
        phiMax = Functions.Radians(Functions.Clamp(tm, 0.f, 360.f));
        float radius1 = (float) Math.sqrt(p1.x * p1.x + p1.y * p1.y);
        float radius2 = (float) Math.sqrt(p2.x * p2.x + p2.y * p2.y);
        rmax = Math.max(radius1, radius2);
        zmin = Math.min(p1.z, p2.z);
        zmax = Math.max(p1.z, p2.z);

        // Compute implicit function coefficients for hyperboloid
        if (p2.z == 0.f) {
            Point tmp = p1;
            p1 = p2;
            p2 = tmp;
        }
        Point pp = new Point(p1);
        float xy1, xy2;
        do {
            pp.addAssign(p2.subV(p1).mul(2.f));
            xy1 = pp.x * pp.x + pp.y * pp.y;
            xy2 = p2.x * p2.x + p2.y * p2.y;
            a = (1.f / xy1 - (pp.z * pp.z) / (xy1 * p2.z * p2.z))
                    / (1 - (xy2 * pp.z * pp.z) / (xy1 * p2.z * p2.z));
            c = (a * xy2 - 1) / (p2.z * p2.z);
        } while (Float.isInfinite(a) || Float.isNaN(a));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-rmax, -rmax, zmin), new Point(rmax, rmax, zmax));
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space
        Ray ray = worldToObject.transform(r);

        // Compute quadratic hyperboloid coefficients
        float A = a * ray.d.x * ray.d.x + a * ray.d.y * ray.d.y - c * ray.d.z * ray.d.z;
        float B = 2.f * (a * ray.d.x * ray.o.x + a * ray.d.y * ray.o.y - c * ray.d.z * ray.o.z);
        float C = a * ray.o.x * ray.o.x + a * ray.o.y * ray.o.y - c * ray.o.z * ray.o.z - 1;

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

        // Compute hyperboloid inverse mapping
        Point phit = ray.transform(thit);
        float v = (phit.z - p1.z) / (p2.z - p1.z);
        Point pr = p1.mul(1.f - v).add(p2.mul(v));
        float phi = (float) Math.atan2(pr.x * phit.y - phit.x * pr.y, phit.x * pr.x + phit.y * pr.y);
        if (phi < 0) {
            phi += 2 * Functions.PI;
        }

        // Test hyperboloid intersection against clipping parameters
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
            v = (phit.z - p1.z) / (p2.z - p1.z);
            pr = p1.mul(1.f - v).add(p2.mul(v));
            phi = (float) Math.atan2(pr.x * phit.y - phit.x * pr.y, phit.x * pr.x + phit.y * pr.y);
            if (phi < 0) {
                phi += 2 * Functions.PI;
            }
            if (phit.z < zmin || phit.z > zmax || phi > phiMax) {
                return false;
            }
        }

        // Compute parametric representation of hyperboloid hit
        float u = phi / phiMax;

        // Compute hyperboloid dpdu and dpdv
        float cosphi = (float) Math.cos(phi), sinphi = (float) Math.sin(phi);
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0.f);
        Vector dpdv = new Vector((p2.x - p1.x) * cosphi - (p2.y - p1.y) * sinphi,
                (p2.x - p1.x) * sinphi + (p2.y - p1.y) * cosphi,
                p2.z - p1.z);

        // Compute hyperboloid dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(-dpdv.y, dpdv.x, 0.f).mul(phiMax);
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

        // Compute quadratic hyperboloid coefficients
        float A = a * ray.d.x * ray.d.x + a * ray.d.y * ray.d.y - c * ray.d.z * ray.d.z;
        float B = 2.f * (a * ray.d.x * ray.o.x + a * ray.d.y * ray.o.y - c * ray.d.z * ray.o.z);
        float C = a * ray.o.x * ray.o.x + a * ray.o.y * ray.o.y - c * ray.o.z * ray.o.z - 1;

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

        // Compute hyperboloid inverse mapping
        Point phit = ray.transform(thit);
        float v = (phit.z - p1.z) / (p2.z - p1.z);
        Point pr = p1.mul(1.f - v).add(p2.mul(v));
        float phi = (float) Math.atan2(pr.x * phit.y - phit.x * pr.y, phit.x * pr.x + phit.y * pr.y);
        if (phi < 0) {
            phi += 2 * Functions.PI;
        }

        // Test hyperboloid intersection against clipping parameters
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
            v = (phit.z - p1.z) / (p2.z - p1.z);
            pr = p1.mul(1.f - v).add(p2.mul(v));
            phi = (float) Math.atan2(pr.x * phit.y - phit.x * pr.y, phit.x * pr.x + phit.y * pr.y);
            if (phi < 0) {
                phi += 2 * Functions.PI;
            }
            if (phit.z < zmin || phit.z > zmax || phi > phiMax) {
                return false;
            }
        }
        return true;
    }

    /**
     * The swept segment q(v) = p1 + v (p2 - p1) gives |dp/dphi x dp/dv| = sqrt(A v^2 + B v + C)
     * for every phi, so the area is phiMax times the integral of that root over v in [0,1].
     */
    @Override
    public float getArea() {
        double dx = p2.x - p1.x, dy = p2.y - p1.y, dz = p2.z - p1.z;
        double m = dx * dx + dy * dy;
        double s = p1.x * dx + p1.y * dy;
        double r2 = p1.x * p1.x + p1.y * p1.y;
        double A = m * (dz * dz + m);
        double B = 2 * s * (dz * dz + m);
        double C = dz * dz * r2 + s * s;
        if (A == 0) {
            return phiMax * (float) Math.sqrt(C);
        }
        return phiMax * (float) (sqrtIntegral(A, B, C, 1) - sqrtIntegral(A, B, C, 0));
    }

    /**
     * Antiderivative of sqrt(A v^2 + B v + C) for A &gt; 0 and 4AC - B^2 &gt;= 0.
     */
    private static double sqrtIntegral(double A, double B, double C, double v) {
        double q = Math.sqrt(Math.max(A * v * v + B * v + C, 0));
        double result = (2 * A * v + B) * q / (4 * A);
        double disc = 4 * A * C - B * B;
        if (disc > 0) {
            result += disc / (8 * A * Math.sqrt(A)) * Math.log(2 * Math.sqrt(A) * q + 2 * A * v + B);
        }
        return result;
    }
}
