/*
 * Builds a sampler from statement parameters, choosing best-candidate or stratified by the "name"
 * flag and using defaults for missing values. createRenderer supplies the pixel bounds from the
 * film.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Sampler;
import org.quavinix.samplers.BestCandidateSampler;
import org.quavinix.samplers.StratifiedSampler;

public class SamplerFactory extends AbstractFactory<Sampler> {

    public SamplerFactory(HashMap<String, Object> params) {
        super(params);
    }

    @Override
    public Sampler create(FactoryContext context) {
        // With no name the best-candidate sampler is used; the image bounds default to 0 to 640
        // and 0 to 480.
        String t = getString("name", "bestcandidate");
        if (t.equals("bestcandidate")) {
            return new BestCandidateSampler(getInt("xstart", 0), getInt("xend", 640),
                    getInt("ystart", 0), getInt("yend", 480), getInt("pixelsamples", 4), 0f, 1f);
        } else if (t.equals("stratified")) {
            return new StratifiedSampler(getInt("xstart", 0), getInt("xend", 640),
                    getInt("ystart", 0), getInt("yend", 480), getInt("xsamples", 2), getInt("ysamples", 2), getBoolean("jitter", true), 0f, 1f);
        }

        // Reached only for a name that neither branch handles.
        throw new UnsupportedOperationException("SamplerFactory "+t+" not implemented");

    }
    /**
     * Each row gives a parameter name, its value type and two counts; the name row also lists the
     * allowed values. The inherited verifyParameters checks the statement's parameters against
     * this table.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet<String>(Arrays.asList(new String[]{"bestcandidate", "stratified"}))},
        {"xstart", Integer.class, 0, 1},
        {"xend", Integer.class, 0, 1},
        {"ystart", Integer.class, 0, 1},
        {"yend", Integer.class, 0, 1},
        {"xsamples", Integer.class, 0, 1},
        {"ysamples", Integer.class, 0, 1},
        {"jitter", Boolean.class, 0, 1},
        {"pixelsamples", Integer.class, 0, 1}
    };

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
