/*
 * Builds a diffuse area light on a shape, placed by the shape's objectToWorld transform and
 * emitting the "L" spectrum.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.AreaLight;
import org.quavinix.core.RGBSpectrum;
import org.quavinix.core.Shape;
import org.quavinix.core.Spectrum;
import org.quavinix.lights.DiffuseAreaLight;

public class AreaLightFactory extends AbstractFactory<AreaLight> {

    public AreaLightFactory(HashMap<String, Object> params) {
        super(params);
    }

    /**
     * Builds a diffuse area light for the "shape" that the reader puts in before each call. L
     * defaults to 1.
     */
    public AreaLight create(FactoryContext context) {
        // Without a "shape" entry this is null, and the constructor call below then throws
        // NullPointerException.
        Shape shape = get("shape", null, Shape.class);
        Spectrum L = get("L", new RGBSpectrum(1.f), Spectrum.class);
        return new DiffuseAreaLight(shape.objectToWorld, L, getInt("nsamples", 1), shape);
    }

    /**
     * Only "area" is accepted as name, while "L" and "nsamples" are optional single values.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"area"}))},
        {"L", Spectrum.class, 0, 1},
        {"nsamples", Integer.class, 0, 1}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }

}
