/*
 * Builds the surface integrator named by "name", defaulting to direct lighting. Both integrator
 * kinds take "maxdepth" with a default of 5, and an unsupported name is reported and replaced by
 * direct lighting that samples all lights uniformly.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.SurfaceIntegrator;
import org.quavinix.integrators.DirectLightingIntegrator;
import org.quavinix.integrators.WhittedIntegrator;

public class SurfaceIntegratorFactory extends AbstractFactory<SurfaceIntegrator> {

    public SurfaceIntegratorFactory(HashMap<String, Object> params) {
        super(params);
    }

    public SurfaceIntegrator create(FactoryContext context) {
        String t = getString("name", "directlighting");
        if (t.equals("directlighting")) {
            String st = get("strategy", "all", String.class);
            // Only the exact string "all" selects SAMPLE_ALL_UNIFORM; any other strategy string,
            // such as "one", selects SAMPLE_ONE_UNIFORM.
            DirectLightingIntegrator.LightStrategy strategy = st.equals("all") ? DirectLightingIntegrator.LightStrategy.SAMPLE_ALL_UNIFORM : DirectLightingIntegrator.LightStrategy.SAMPLE_ONE_UNIFORM;
            return new DirectLightingIntegrator(strategy, getInt("maxdepth", 5));
        }
        if (t.equals("whitted")) {
            return new WhittedIntegrator(getInt("maxdepth", 5));
        }
        // The fallback fixes the strategy to all-uniform and ignores any "strategy" parameter.
        System.err.println("Warning unsupported surface integrator:" + t + ", creating DirectLighting integrator");
        return new DirectLightingIntegrator(DirectLightingIntegrator.LightStrategy.SAMPLE_ALL_UNIFORM, getInt("maxdepth", 5));
    }
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet<String>(Arrays.asList("directlighting", "whitted"))},
        {"maxdepth", Integer.class, 0, 1},
        {"strategy", String.class, 0, 1, new HashSet<String>(Arrays.asList("all", "one"))}
    };

    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
