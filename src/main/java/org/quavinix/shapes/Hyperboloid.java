package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * The surface swept by the line segment from p1 to p2 around the object space z axis, up to
 * phiMax. It satisfies a (x^2 + y^2) - c z^2 = 1.
 */
public class Hyperboloid extends Quadric {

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

        // No hyperboloid passes through two points on a line through the origin, nor through two
        // points at z = 0; the loop below would never end for them.
        if (Functions.Cross(p1, p2).lengthSquared() == 0 || (p1.z == 0 && p2.z == 0)) {
            throw new IllegalArgumentException("No hyperboloid passes through p1 " + p1 + " and p2 " + p2
                    + ": they lie on a line through the origin or both at z = 0");
        }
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
    float[] coefficients(Ray ray) {
        // Compute quadratic hyperboloid coefficients
        float A = a * ray.d.x * ray.d.x + a * ray.d.y * ray.d.y - c * ray.d.z * ray.d.z;
        float B = 2.f * (a * ray.d.x * ray.o.x + a * ray.d.y * ray.o.y - c * ray.d.z * ray.o.z);
        float C = a * ray.o.x * ray.o.x + a * ray.o.y * ray.o.y - c * ray.o.z * ray.o.z - 1;
        return new float[]{A, B, C};
    }

    @Override
    float phi(Point phit) {
        // Compute hyperboloid inverse mapping
        float v = (phit.z - p1.z) / (p2.z - p1.z);
        Point pr = p1.mul(1.f - v).add(p2.mul(v));
        float phi = (float) Math.atan2(pr.x * phit.y - phit.x * pr.y, phit.x * pr.x + phit.y * pr.y);
        if (phi < 0) {
            phi += 2 * Functions.PI;
        }
        return phi;
    }

    @Override
    boolean clipped(Point phit, float phi) {
        // Test hyperboloid intersection against clipping parameters
        return phit.z < zmin || phit.z > zmax || phi > phiMax;
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space and find the hit
        float[] tphi = new float[2];
        Point phit = hit(worldToObject.transform(r), tphi);
        if (phit == null) {
            return false;
        }
        float phi = tphi[1];

        // Compute parametric representation of hyperboloid hit
        float u = phi / phiMax;
        float v = (phit.z - p1.z) / (p2.z - p1.z);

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
        setHit(dg, tHit, rayEpsilon, tphi[0], phit, u, v, dpdu, dpdv, d2Pduu, d2Pduv, d2Pdvv);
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
