package org.quavinix.core;

import java.util.List;

/** An {@code Aggregate} is an abstract base class for primitives
 * that contain multiple other primitives.
 */
public abstract class Aggregate extends Primitive {
    /** Fills the Aggregate with the given primitives.
     * @param primitives the new list of Primitives for the Aggregate.
     * @param refine whether the primitives may be refined. */
    public abstract void setPrimitives(List<Primitive> primitives, boolean refine);

    /** Throws an {@code UnsupportedOperationException}.
     * 
     * @throws UnsupportedOperationException always; should not be called.
     * @return never.
     */
    @Override
    public final AreaLight getAreaLight() {
        // An aggregate only groups primitives. Callers must query the primitive that was hit for
        // its light, BSDF or BSSRDF. These methods are final, so subclasses cannot override them.
        throw new UnsupportedOperationException("Should never be called.");
    }
    
    /** Throws an {@code UnsupportedOperationException}.
     * 
     * @throws UnsupportedOperationException always; should not be called.
     * @return never.
     */
    @Override
    public final BSDF getBSDF(DifferentialGeometry dg, Transform objectToWorld) {
        throw new UnsupportedOperationException("Should never be called.");
    }
    
    /** Throws an {@code UnsupportedOperationException}.
     * 
     * @throws UnsupportedOperationException always; should not be called.
     * @return never.
     */
    @Override
    public final BSSRDF getBSSRDF(DifferentialGeometry dg, Transform objectToWorld) {
        throw new UnsupportedOperationException("Should never be called.");
    }
}
