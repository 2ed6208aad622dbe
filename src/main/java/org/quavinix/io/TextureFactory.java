package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Spectrum;
import org.quavinix.core.Texture;
import org.quavinix.textures.ConstantTexture;

/**
 * Builds a texture from the flags left after the texture's name: its type ("float" or "color")
 * and its class, of which "constant" is the only one.
 */
public class TextureFactory extends AbstractFactory<Texture> {

    public TextureFactory(HashMap<String, Object> params) {
        super(params);
    }

    @Override
    public Texture create(FactoryContext context) {
        // "value" defaults to 1, as a float or as a white color.
        if (getString("name", "float").equals("color")) {
            return new ConstantTexture(get("value", new RGBSpectrum(1f), Spectrum.class));
        }
        return new ConstantTexture(getFloat("value", 1f));
    }

    private static final Object[][] verify = {
        {"name", String.class, 2, 2, new HashSet<String>(Arrays.asList("float", "color", "constant"))},
        {"value", Object.class, 0, 1}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
