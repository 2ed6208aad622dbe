package org.quavinix.core;

import java.util.LinkedList;
import java.util.List;

/**
 * The link between geometry and shading: something that can be intersected and that knows its
 * material and area light.
 */
public abstract class Primitive {

    /**
     * Ids count up from 1 in construction order.
     */
    public final int primitiveId;

    private static int nextprimitiveId = 1;

    public Primitive() {
        primitiveId = nextprimitiveId++;
    }

    public abstract BBox getWorldBounds();

    /**
     * A primitive returning false must override refine.
     */
    public boolean canIntersect() {
        return true;
    }

    /**
     * On a hit, fills isect and shortens ray.maxt to the hit distance.
     */
    public abstract boolean intersect(Ray ray, Intersection isect);

    public abstract boolean intersectP(Ray ray);

    /**
     * Appends the primitives this one splits into to refined.
     */
    public void refine(LinkedList<Primitive> refined) {
        throw new InternalError("Unimplemented Primitive.refine() method called!");
    }

    /**
     * Refines this primitive until only intersectable primitives remain, and appends those to
     * refined.
     */
    public void fullyRefine(List<Primitive> refined) {
        LinkedList<Primitive> todo = new LinkedList<>();
        todo.add(this);
        while (!todo.isEmpty()) {
            // Refine last primitive in todo list
            Primitive prim = todo.removeLast();
            if (prim.canIntersect()) {
                refined.add(prim);
            } else {
                prim.refine(todo);
            }
        }
    }

    public abstract AreaLight getAreaLight();

    public abstract BSDF getBSDF(DifferentialGeometry dg, Transform objectToWorld);

    public abstract BSSRDF getBSSRDF(DifferentialGeometry dg, Transform objectToWorld);
}
