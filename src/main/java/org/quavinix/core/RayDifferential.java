/*
 * Extends Ray with a pair of offset rays in x and y, plus a flag saying whether they hold valid
 * data. Constructors forward to Ray, and the parent forms repeat Ray's child rule of the parent's
 * time and depth plus one. The offset origins start as new points, but the offset directions stay
 * null until assigned.
 */
package org.quavinix.core;

/**
 * Ray with auxiliary rays offset in x and y from the main ray. Used for texture anti-aliasing.
 */
public class RayDifferential extends Ray {

    /**
     * Flag for having differentials.
     */
    public boolean hasDifferentials;

    /**
     * Differential ray origin.
     */
    public Point rxOrigin = new Point();

    public Point ryOrigin = new Point();

    /**
     * Differential ray direction.
     */
    public Vector rxDirection;

    public Vector ryDirection;

    /**
     * Implicitly runs Ray(), so the main ray is the default +z ray.
     */
    public RayDifferential() {        
    }
    
    public RayDifferential(Point origin, Vector dir, float start) {
        super(origin, dir, start, Float.POSITIVE_INFINITY, 0.0f, 0);
    }

    public RayDifferential(Point origin, Vector dir, float start, float end, float t) {
        super(origin, dir, start, end, t, 0);
    }

    public RayDifferential(Point origin, Vector dir, float start, float end, float t, int d) {
        super(origin, dir, start, end, t, d);
    }

    public RayDifferential(Point origin, Vector dir, Ray parent, float start) {
        this(origin, dir, parent, start, Float.POSITIVE_INFINITY);
    }

    public RayDifferential(Point origin, Vector dir, Ray parent, float start, float end) {
        super(origin, dir, start, end, parent.time, parent.depth + 1);
    }

    public RayDifferential(Ray ray) {
        super(ray);
    }

    @Override
    public boolean hasNaNs() {
        // Differentials are inspected only when hasDifferentials is set, which also avoids
        // touching directions that may still be null.
        return (super.hasNaNs() || (hasDifferentials && (rxOrigin.hasNaNs()
                || ryOrigin.hasNaNs() || rxDirection.hasNaNs()
                || ryDirection.hasNaNs())));
    }

    /**
     * Scales each offset origin and direction's distance from the main ray by s; rxDirection and
     * ryDirection must already be assigned. For example, o = (0,0,0), rxOrigin = (1,0,0) and s =
     * 0.5 give rxOrigin = (0.5,0,0).
     */
    public void scaleDifferentials(float s) {
        rxOrigin = o.add(rxOrigin.sub(o).mul(s));
        ryOrigin = o.add(ryOrigin.sub(o).mul(s));
        rxDirection = d.add(rxDirection.sub(d).mul(s));
        ryDirection = d.add(ryDirection.sub(d).mul(s));
    }
}
