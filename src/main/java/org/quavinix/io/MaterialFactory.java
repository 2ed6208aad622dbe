/*
 * Builds a matte material from constant textures. It uses a diffuse spectrum "Kd" and a float
 * "sigma", and adds a constant bump texture only when "bumpmap" is present.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Material;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Spectrum;
import org.quavinix.materials.MatteMaterial;
import org.quavinix.textures.ConstantTexture;

public class MaterialFactory extends AbstractFactory<Material> {

    public MaterialFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Material create(FactoryContext context) {

        // Matte is the only kind: a missing name selects it, and an unknown name prints a warning
        // and builds the same material.
        String t = getString("name", "matte");
        if (t.equals("matte")) {
            // Kd defaults to a 0.5 spectrum and sigma to 0. The bump texture is null when the key
            // is absent; when the key is present but neither a Float nor a List, getFloat gives 0.
            return new MatteMaterial(new ConstantTexture(get("Kd", new RGBSpectrum(.5f), Spectrum.class)),
                    new ConstantTexture(getFloat("sigma", 0.f)),
                    get("bumpmap") == null ? null : new ConstantTexture(getFloat("bumpmap", 0.f)));
        }

        System.err.println("Warning: MaterialFactory. unknown type:" + t + ". Creating Matte Material.");
        return new MatteMaterial(new ConstantTexture(get("Kd", new RGBSpectrum(.5f), Spectrum.class)),
                new ConstantTexture(getFloat("sigma", 0.f)),
                get("bumpmap") == null ? null : new ConstantTexture(getFloat("bumpmap", 0.f)));
    }

    /**
     * Only "matte" is accepted as name, and Kd, sigma and bumpmap are optional single values.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"matte"}))},
        {"Kd", Spectrum.class, 0, 1},
        {"sigma", Float.class, 0, 1},
        {"bumpmap", Float.class, 0, 1}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
