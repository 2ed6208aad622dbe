/*
 * Keeps primitives in a flat list and answers ray queries by testing each one in turn, with no
 * spatial subdivision. setPrimitives fills the list and grows the stored bounds to cover it; the
 * intersect methods then scan that list.
 */
package org.quavinix.accelerators;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.quavinix.core.Aggregate;
import org.quavinix.core.BBox;
import org.quavinix.core.Intersection;
import org.quavinix.core.Primitive;
import org.quavinix.core.Ray;

/**
 * Basic acceleration structure for testing purposes
 *
 */
public class NoAccel extends Aggregate {

    // NoAccel Private Data
    private ArrayList<Primitive> primitives = new ArrayList<>();
    private BBox bounds = new BBox();

    /**
     * Instantiates a new no accel. structure.
     */
    public NoAccel() {
    }

    /**
     * Instantiates a new no accel. structure.
     *
     * @param p Collection of Primitive
     * @param refineImmediately whether to refine the Primitive being added or
     * not.
     */
    public NoAccel(final List<Primitive> p, final boolean refineImmediately) {
        setPrimitives(p, refineImmediately);
    }

    @Override
    public void setPrimitives(final List<Primitive> p, final boolean refineImmediately) {
        // When refining, each input primitive is handed the shared list through fullyRefine
        // instead of being added itself.
        if (refineImmediately) {
            for (int i = 0; i < p.size(); i++) {
                p.get(i).fullyRefine(primitives);
            }
        } else {
            primitives.addAll(p);
        }

        // The list and bounds are never reset, so a second call to setPrimitives appends to
        // earlier primitives and keeps them in the bounds.
        for (int i = 0; i < primitives.size(); i++) {
            bounds = BBox.Union(bounds, primitives.get(i).getWorldBounds());
        }
    }

    @Override
    public BBox getWorldBounds() {
        return bounds;
    }

    @Override
    public boolean canIntersect() {
        return true;
    }

    @Override
    public boolean intersect(final Ray ray, final Intersection isect) {
        // Every primitive is tested rather than stopping at the first hit, as each call receives
        // isect; the result is true if any call reports a hit.
        boolean hitSomething = false;
        for (Primitive p : primitives) {
            hitSomething |= p.intersect(ray, isect);
        }
        return hitSomething;
    }

    @Override
    public boolean intersectP(final Ray ray) {
        // Returns at the first primitive that blocks the ray, since only a yes or no answer is
        // needed.
        for (Primitive p : primitives) {
            if (p.intersectP(ray)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void refine(final LinkedList<Primitive> refined) {
        throw new UnsupportedOperationException("Should not be called.");
    }
}
