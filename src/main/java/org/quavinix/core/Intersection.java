package org.quavinix.core;

/**
 * What a ray hit: the differential geometry at the hit, the primitive and its transformations.
 */
public class Intersection {

    public DifferentialGeometry dg = new DifferentialGeometry();
    public Primitive primitive;
    public Transform worldToObject, objectToWorld;
    public int shapeId, primitiveId;
    /**
     * Offset for rays leaving the hit point, so they do not hit the same surface again.
     */
    public float rayEpsilon;

    /**
     * Computes the ray differentials at the hit and asks the primitive for its BSDF.
     */
    public BSDF getBSDF(RayDifferential ray) {
        dg.computeDifferentials(ray);
        return primitive.getBSDF(dg, objectToWorld);
    }

    /**
     * Radiance emitted in direction w when the primitive is an area light, else black.
     */
    public Spectrum Le(Vector w) {
        AreaLight area = primitive.getAreaLight();
        return area != null ? area.L(dg.p, dg.nn, w) : new RGBSpectrum(0.f);
    }
}
