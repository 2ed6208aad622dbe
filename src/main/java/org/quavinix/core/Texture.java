package org.quavinix.core;

/**
 * A texture gives a value of type T (Float or Spectrum) at a point on a surface.
 */
public abstract class Texture<T> {

    public abstract T evaluate(DifferentialGeometry dg);
}
