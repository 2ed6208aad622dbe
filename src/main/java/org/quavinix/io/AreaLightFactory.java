package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.AreaLight;
import org.quavinix.core.Spectrum;

public class AreaLightFactory extends AbstractFactory<AreaLight> {

    public AreaLightFactory(HashMap<String, Object> params) {
        super(params);
    }

    /**
     * Always returns null, although the spec still validates name "area", L and nsamples.
     */
    public AreaLight create(FactoryContext context) {

        return (null);

    }

    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"area"}))},
        {"L", Spectrum.class, 0, 1},
        {"nsamples", Integer.class, 0, 1}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }

}
