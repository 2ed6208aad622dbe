package org.quavinix.core;

import java.util.ArrayList;
import org.quavinix.accelerators.GridAccel;

/**
 * A cell of a grid accelerator with the primitives that overlap it. Primitives that cannot be
 * intersected are refined on the first ray that reaches the voxel.
 */
public class Voxel {

    private final ArrayList<Primitive> primitives = new ArrayList<>(1);
    private volatile boolean allCanIntersect;

    public Voxel(Primitive op) {
        allCanIntersect = false;
        primitives.add(op);
    }

    public void addPrimitive(Primitive prim) {
        primitives.add(prim);
    }

    /**
     * Tests every primitive; each hit shortens ray.maxt, so isect ends with the nearest one.
     */
    public boolean intersect(Ray ray, Intersection isect) {
        if (!allCanIntersect) {
            refine();
        }
        boolean hitSomething = false;
        for (int i = 0; i < primitives.size(); ++i) {
            if (primitives.get(i).intersect(ray, isect)) {
                hitSomething = true;
            }
        }
        return hitSomething;
    }

    public boolean intersectP(Ray ray) {
        if (!allCanIntersect) {
            refine();
        }
        for (int i = 0; i < primitives.size(); ++i) {
            if (primitives.get(i).intersectP(ray)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces each primitive that cannot be intersected by its refined primitive, or by a grid
     * of them when there are several.
     */
    private synchronized void refine() {
        if (allCanIntersect) {
            return;
        }
        for (int i = 0; i < primitives.size(); ++i) {
            Primitive prim = primitives.get(i);
            if (!prim.canIntersect()) {
                ArrayList<Primitive> p = new ArrayList<>();
                prim.fullyRefine(p);
                if (p.size() == 1) {
                    primitives.set(i, p.get(0));
                } else {
                    primitives.set(i, new GridAccel(p, false));
                }
            }
        }
        allCanIntersect = true;
    }
}
