package org.quavinix.textures;

import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Texture;

/**
 * A texture with the same value everywhere on the surface.
 */
public class ConstantTexture<T> extends Texture<T> {

    private final T value;

    public ConstantTexture(T value) {
        this.value = value;
    }

    @Override
    public T evaluate(DifferentialGeometry dg) {
        return value;
    }
}
