package org.quavinix.core;

import java.util.List;

/**
 * Shape class defines an interface for geometric shapes.
 */
public abstract class Shape {

    /**
     * Shape to World transformation.
     */
    public Transform objectToWorld;

    /**
     * World to Shape transformation.
     */
    public Transform worldToObject;

    /**
     * Flag to reverse orientation.
     */
    public boolean reverseOrientation;

    /**
     * Flag for swapping handedness.
     */
    public boolean transformSwapsHandedness;

    /**
     * Shape id
     */
    public int shapeId;

    /**
     * Total number of shapes id assigned
     */
    private static int nextshapeId = 0;

    public Shape(Transform o2w, Transform w2o, boolean reverseOrientation) {
        this.objectToWorld = o2w.clone();
        this.worldToObject = w2o;
        this.reverseOrientation = reverseOrientation;
        // Computed once from o2w. Reassigning objectToWorld later does not update it.
        transformSwapsHandedness = o2w.swapsHandedness();
        // Ids count up from 0 in construction order.
        shapeId = nextshapeId++;
    }

    /**
     * Compute bounding box in world space
     *
     * @return bounding box instance
     */
    public BBox getWorldBounds() {
        return objectToWorld.transform(getObjectBounds());
    }

    /**
     * Gets object bounds
     * they need to be transformed in order to be world bounds
     * @return 
     */
    public abstract BBox getObjectBounds();

    /**
     * A shape returning false must override refine, since the default refine throws.
     */
    public boolean canIntersect() {
        return true;
    }

    public abstract boolean intersectP(Ray ray);

    public abstract boolean intersect(Ray ray, float tHit[], float rayEpsilon[], DifferentialGeometry dg);

    public void refine(List<Shape> refined) {
        throw new InternalError("Shape is intersectable, and thus not refinable");
    }

    public DifferentialGeometry getShadingGeometry(Transform obj2world, DifferentialGeometry dg) {
        return dg;
    }

    public abstract float getArea();

    public Point sample(float u1, float u2, Normal Ns) {
        throw new UnsupportedOperationException("Unimplemented Shape::Sample() method called");
    }

    /**
     * Return the pdf for the sample method
     *
     * @param pShape
     * @return 1/area
     */
    public float pdf(Point pShape) {
        // Uniform density over the surface. Area 4 gives 0.25, and zero area gives infinity.
        return 1.0f / getArea();
    }

    public Point sample(Point P, float u1, float u2, Normal Ns) {
        // Falls back to area sampling, so the result does not depend on P.
        return sample(u1, u2, Ns);//Default calls the easier implementation
    }

    public float pdf(Point p, Vector wi) {
        //Intersect sample ray with area light geometry
        DifferentialGeometry dgLight = new DifferentialGeometry();
        // Starts 0.001 along wi so the ray does not report a hit at p itself.
        Ray ray = new Ray(p, wi, Ray.RAY_EPSILON);
        ray.depth = -1;
        float thit[] = new float[1];
        float rayEpsilon[] =  new float[1];
        boolean hit = intersect(ray, thit, rayEpsilon, dgLight);
        if (!hit) {
            return 0.0f;
        }
        //Convert light sample weight to solid angle measure
        float pdf = Functions.DistanceSquared(p, ray.getPoint(thit[0]))
                / (Vector.AbsDot(dgLight.nn, wi.neg()) * getArea());
        // A grazing hit makes the cosine 0 and the quotient infinite, which is treated as zero
        // probability.
        if (Float.isInfinite(pdf)) {
            pdf = 0.0f;
        }
        return pdf;
    }
}
