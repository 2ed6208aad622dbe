package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A paraboloid z = (zmax / radius^2) (x^2 + y^2) in object space, cut at zmin and zmax and
 * swept up to phiMax. At z = zmax its radius is the given radius.
 */
public class Paraboloid extends Quadric {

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
    float[] coefficients(Ray ray) {
        // Compute quadratic paraboloid coefficients
        float k = zmax / (radius * radius);
        float A = k * (ray.d.x * ray.d.x + ray.d.y * ray.d.y);
        float B = 2 * k * (ray.d.x * ray.o.x + ray.d.y * ray.o.y) - ray.d.z;
        float C = k * (ray.o.x * ray.o.x + ray.o.y * ray.o.y) - ray.o.z;
        return new float[]{A, B, C};
    }

    @Override
    boolean clipped(Point phit, float phi) {
        // Test paraboloid intersection against clipping parameters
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

        // Find parametric representation of paraboloid hit
        float u = tphi[1] / phiMax;
        float v = (phit.z - zmin) / (zmax - zmin);

        // Compute paraboloid dpdu and dpdv
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0.f);
        Vector dpdv = new Vector(phit.x / (2.f * phit.z), phit.y / (2.f * phit.z), 1.f).mul(zmax - zmin);

        // Compute paraboloid dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(-phit.y / (2.f * phit.z), phit.x / (2.f * phit.z), 0).mul((zmax - zmin) * phiMax);
        Vector d2Pdvv = new Vector(phit.x / (4.f * phit.z * phit.z), phit.y / (4.f * phit.z * phit.z), 0.f).mul(-(zmax - zmin) * (zmax - zmin));
        setHit(dg, tHit, rayEpsilon, tphi[0], phit, u, v, dpdu, dpdv, d2Pduu, d2Pduv, d2Pdvv);
        return true;
    }

    @Override
    public float getArea() {
        float k = zmax / (radius * radius);
        float z0 = Math.max(zmin, 0.f);
        return phiMax / (12.f * k * k)
                * (float) (Math.pow(1 + 4 * k * zmax, 1.5) - Math.pow(1 + 4 * k * z0, 1.5));
    }
}
