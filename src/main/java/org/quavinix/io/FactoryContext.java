/*
 * Lets a factory look up a float texture by name during create.
 */
package org.quavinix.io;

import org.quavinix.core.Texture;

public interface FactoryContext {
    
    public Texture<Float> findFloatTexture(String name);
    
}
