/*
 * Builds the pixel reconstruction filter chosen by "name" from float x and y widths, plus the
 * extra shape values that kind reads.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Filter;
import org.quavinix.filters.BoxFilter;
import org.quavinix.filters.GaussianFilter;
import org.quavinix.filters.LanczosSincFilter;
import org.quavinix.filters.MitchellFilter;
import org.quavinix.filters.TriangleFilter;

public class FilterFactory extends AbstractFactory<Filter> {

    public FilterFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Filter create(FactoryContext context) {

        // A missing name means Mitchell. Default widths depend on the kind: 0.5 for box, 4 for
        // sinc and 2 for the others.
        String t = getString("name", "mitchell");
        if (t.equals("box")) {
            return new BoxFilter(getFloat("xwidth", .5f), getFloat("ywidth", .5f));
        } else if (t.equals("gaussian")) {
            return new GaussianFilter(getFloat("xwidth", 2f), getFloat("ywidth", 2f), getFloat("alpha", 2f));
        } else if (t.equals("sinc")) {
            return new LanczosSincFilter(getFloat("xwidth", 4f), getFloat("ywidth", 4f), getFloat("tau", 3f));
        } else if (t.equals("triangle")) {
            return new TriangleFilter(getFloat("xwidth", 2f), getFloat("ywidth", 2f));
        } else if (t.equals("mitchell")) {
            // B and C both default to 1/3.
            return new MitchellFilter(getFloat("xwidth", 2f), getFloat("ywidth", 2f),
                    getFloat("B", 1 / 3f), getFloat("C", 1 / 3f));
        }

        // An unknown name prints a warning and yields the same Mitchell filter as the branch
        // above.
        System.err.println("Warning: FilterFactory. unknown type:" + t + ". Creating MitchellFilter.");
        return new MitchellFilter(getFloat("xwidth", 2f), getFloat("ywidth", 2f),
                getFloat("B", 1 / 3f), getFloat("C", 1 / 3f));
    }

    /**
     * The spec does not tie alpha, tau, B or C to the kind that reads them. For example, tau given
     * with a box filter passes verification and is ignored by create.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"box", "gaussian", "sinc", "triangle", "mitchell"}))},
        {"xwidth", Float.class, 0, 1},
        {"ywidth", Float.class, 0, 1},
        {"alpha", Float.class, 0, 1},
        {"tau", Float.class, 0, 1},
        {"B", Float.class, 0, 1},
        {"C", Float.class, 0, 1}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
