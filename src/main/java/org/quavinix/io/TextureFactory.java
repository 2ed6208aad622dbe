package org.quavinix.io;

import java.util.HashMap;

import org.quavinix.core.Texture;

/**
 * Adds nothing beyond passing the parameters to the superclass.
 */
public class TextureFactory extends AbstractFactory<Texture> {

    public TextureFactory(HashMap<String, Object> params) {
        super(params);
    }

}
