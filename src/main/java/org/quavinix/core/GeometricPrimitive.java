/*
 * Binds one shape to its material and optional area light. Bounds and intersection tests go to the
 * shape, and the BSDF or BSSRDF comes from the material, given the shape's shading geometry.
 * intersect fills the Intersection with this primitive's data only when the shape reports a hit.
 */
package org.quavinix.core;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A single shape with its material and, when it emits light, its area light.
 */
public class GeometricPrimitive extends Primitive {

    private final Shape shape;
    private final Material material;
    private final AreaLight areaLight;

    public GeometricPrimitive(Shape s, Material m, AreaLight a) {
        shape = s;
        material = m;
        areaLight = a;
    }

    @Override
    public BBox getWorldBounds() {
        return shape.getWorldBounds();
    }

    @Override
    public boolean canIntersect() {
        return shape.canIntersect();
    }

    /**
     * Each shape the shape refines into becomes a GeometricPrimitive with the same material and
     * area light.
     */
    @Override
    public void refine(LinkedList<Primitive> refined) {
        ArrayList<Shape> r = new ArrayList<>();
        shape.refine(r);
        for (Shape s : r) {
            // Every refined piece shares this material and this area light object.
            refined.add(new GeometricPrimitive(s, material, areaLight));
        }
    }

    @Override
    public boolean intersect(Ray r, Intersection isect) {
        // One-element arrays act as out parameters for the hit distance and the ray epsilon.
        float[] thit = new float[1];
        float[] rayEpsilon = new float[1];
        if (!shape.intersect(r, thit, rayEpsilon, isect.dg)) {
            return false;
        }
        isect.primitive = this;
        isect.worldToObject = shape.worldToObject;
        isect.objectToWorld = shape.objectToWorld;
        isect.shapeId = shape.shapeId;
        isect.primitiveId = primitiveId;
        isect.rayEpsilon = rayEpsilon[0];
        // Shortens the ray so that it now ends at this hit.
        r.maxt = thit[0];
        return true;
    }

    @Override
    public boolean intersectP(Ray r) {
        return shape.intersectP(r);
    }

    @Override
    public AreaLight getAreaLight() {
        return areaLight;
    }

    @Override
    public BSDF getBSDF(DifferentialGeometry dg, Transform objectToWorld) {
        // The material receives both the true geometry dg and the shading geometry the shape
        // derives from it.
        DifferentialGeometry dgs = shape.getShadingGeometry(objectToWorld, dg);
        return material.getBSDF(dg, dgs);
    }

    @Override
    public BSSRDF getBSSRDF(DifferentialGeometry dg, Transform objectToWorld) {
        DifferentialGeometry dgs = shape.getShadingGeometry(objectToWorld, dg);
        return material.getBSSRDF(dg, dgs);
    }
}
