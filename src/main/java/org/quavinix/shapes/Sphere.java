/*
 * Intersects rays with a sphere that may be cut at zmin, zmax and phiMax, and builds the surface
 * geometry at the hit. The constructor clamps the cuts and derives their polar angles. Quadric.hit
 * uses coefficients, phi and clipped on the object-space ray. intersect then maps the hit to (u,v)
 * and partial derivatives and hands them to setHit.
 */
package org.quavinix.shapes;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A sphere centred on the object space origin, optionally cut at zmin, zmax and phiMax.
 */
public class Sphere extends Quadric {

    private final float radius;
    private final float phiMax;
    private final float zmin, zmax;
    private final float thetaMin, thetaMax;

    public Sphere(Transform o2w, Transform w2o, boolean ro, float rad, float z0, float z1, float pm) {
        super(o2w, w2o, ro);
        radius = rad;
        zmin = Functions.Clamp(Math.min(z0, z1), -radius, radius);
        zmax = Functions.Clamp(Math.max(z0, z1), -radius, radius);
        // acos decreases, so thetaMin >= thetaMax. For radius 1 and z from -1 to 1, thetaMin = pi
        // and thetaMax = 0, so v in intersect is 0 at zmin and 1 at zmax.
        thetaMin = (float) Math.acos(Functions.Clamp(zmin / radius, -1.f, 1.f));
        thetaMax = (float) Math.acos(Functions.Clamp(zmax / radius, -1.f, 1.f));
        phiMax = Functions.Radians(Functions.Clamp(pm, 0.f, 360.f));
    }

    @Override
    public BBox getObjectBounds() {
        return new BBox(new Point(-radius, -radius, zmin), new Point(radius, radius, zmax));
    }

    @Override
    float[] coefficients(Ray ray) {
        // Compute quadratic sphere coefficients
        float A = ray.d.x * ray.d.x + ray.d.y * ray.d.y + ray.d.z * ray.d.z;
        float B = 2 * (ray.d.x * ray.o.x + ray.d.y * ray.o.y + ray.d.z * ray.o.z);
        float C = ray.o.x * ray.o.x + ray.o.y * ray.o.y + ray.o.z * ray.o.z - radius * radius;
        return new float[]{A, B, C};
    }

    @Override
    float phi(Point phit) {
        // Compute sphere hit position and phi
        if (phit.x == 0.f && phit.y == 0.f) {
            // This moves the hit point itself off the z axis. atan2 then yields phi 0, and zradius
            // in intersect is nonzero, which keeps invzradius finite.
            phit.x = 1e-5f * radius;
        }
        return super.phi(phit);
    }

    @Override
    boolean clipped(Point phit, float phi) {
        // Test sphere intersection against clipping parameters
        return (zmin > -radius && phit.z < zmin) || (zmax < radius && phit.z > zmax) || phi > phiMax;
    }

    @Override
    public boolean intersect(Ray r, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        // Transform ray to object space and find the hit
        float[] tphi = new float[2];
        Point phit = hit(worldToObject.transform(r), tphi);
        if (phit == null) {
            return false;
        }

        // Find parametric representation of sphere hit
        float u = tphi[1] / phiMax;
        float theta = (float) Math.acos(Functions.Clamp(phit.z / radius, -1.f, 1.f));
        float v = (theta - thetaMin) / (thetaMax - thetaMin);

        // Compute sphere dpdu and dpdv
        float zradius = (float) Math.sqrt(phit.x * phit.x + phit.y * phit.y);
        float invzradius = 1.f / zradius;
        float cosphi = phit.x * invzradius;
        float sinphi = phit.y * invzradius;
        Vector dpdu = new Vector(-phiMax * phit.y, phiMax * phit.x, 0);
        // This is dp/dtheta scaled by (thetaMax - thetaMin), because v is linear in theta.
        Vector dpdv = new Vector(phit.z * cosphi, phit.z * sinphi, -radius * (float) Math.sin(theta)).mul(thetaMax - thetaMin);

        // Compute sphere dndu and dndv
        Vector d2Pduu = new Vector(phit.x, phit.y, 0).mul(-phiMax * phiMax);
        Vector d2Pduv = new Vector(-sinphi, cosphi, 0.f).mul((thetaMax - thetaMin) * phit.z * phiMax);
        Vector d2Pdvv = new Vector(phit.x, phit.y, phit.z).mul(-(thetaMax - thetaMin) * (thetaMax - thetaMin));
        setHit(dg, tHit, rayEpsilon, tphi[0], phit, u, v, dpdu, dpdv, d2Pduu, d2Pduv, d2Pdvv);
        return true;
    }

    @Override
    public float getArea() {
        // A spherical zone has area 2 pi r h, scaled by phiMax / 2pi. A full unit sphere gives 2pi
        // * 1 * 2 = 4pi.
        return phiMax * radius * (zmax - zmin);
    }
}
