/*
 * Builds the volume integrator named by "name", defaulting to emission. Emission and single
 * scattering take "stepsize" with a default of 1, while "none" and any unsupported name give a
 * ConstantVolumeIntegrator, the latter after a warning.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.VolumeIntegrator;
import org.quavinix.integrators.ConstantVolumeIntegrator;
import org.quavinix.integrators.EmissionIntegrator;
import org.quavinix.integrators.SingleScatteringIntegrator;

public class VolumeIntegratorFactory extends AbstractFactory<VolumeIntegrator> {

    public VolumeIntegratorFactory(HashMap<String, Object> params) {
        super(params);
    }

    public VolumeIntegrator create(FactoryContext context) {
        String t = getString("name", "emission");
        // "none" still returns an integrator object rather than null.
        if (t.equals("none")) {
            return new ConstantVolumeIntegrator();
        }
        if (t.equals("emission")) {
            return new EmissionIntegrator(getFloat("stepsize", 1.f));
        }
        if (t.equals("single")) {
            return new SingleScatteringIntegrator(getFloat("stepsize", 1.f));
        }
        // Unsupported names get the same ConstantVolumeIntegrator as "none", so create never
        // returns null.
        System.err.println("Warning unsupported volume integrator:" + t + ", creating null integrator.");
        return new ConstantVolumeIntegrator();
    }
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet<String>(Arrays.asList("emission", "none", "single"))},
        {"stepsize", Float.class, 0, 1}
    };

    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
