/*
 * Chooses the scene aggregate from the "name" parameter: "grid" builds a GridAccel and "none"
 * builds a NoAccel.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.accelerators.GridAccel;
import org.quavinix.accelerators.NoAccel;
import org.quavinix.core.Aggregate;

public class AcceleratorFactory extends AbstractFactory<Aggregate> {

    public AcceleratorFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Aggregate create(FactoryContext context) {

        // A missing name defaults to the grid, and an unlisted name prints a warning and also
        // yields a GridAccel.
        String n = getString("name", "grid");
        if (n.equals("grid")) {
            return (new GridAccel());
        } else if (n.equals("none")) {
            return (new NoAccel());
        }

        System.err.println("Warning: FilterFactory. unknown type:" + n + ". Creating GridAccel.");
        return (new GridAccel());
    }

    /**
     * Requires exactly one name, limited to the two kinds above.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"grid", "none"}))}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }

}
