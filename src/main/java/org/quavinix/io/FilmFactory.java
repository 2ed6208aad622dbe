/*
 * Builds an image film from its resolution, reconstruction filter, crop window and output file
 * name.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Film;
import org.quavinix.core.Filter;
import org.quavinix.film.ImageFilm;
import org.quavinix.filters.MitchellFilter;

public class FilmFactory extends AbstractFactory<Film> {

    public FilmFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Film create(FactoryContext context) {

        // Defaults are 640 by 480 pixels, a MitchellFilter with its own defaults, crop window [0,
        // 1, 0, 1] and a null file name.
        return new ImageFilm(getInt("xresolution", 640), getInt("yresolution", 480), get("filter", new MitchellFilter(), Filter.class),
                getFloatArray("cropWindow", new float[]{0f, 1f, 0f, 1f}), getString("filename", null));


    }

    /**
     * Only "image" is accepted as name, and "cropWindow", when given, must be a List of exactly
     * four floats.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet(Arrays.asList(new String[]{"image"}))},
        {"filter", Filter.class, 0, 0},
        {"filename", String.class, 0, 1},
        {"xresolution", Integer.class, 0, 1},
        {"yresolution", Integer.class, 0, 1},
        {"display", Boolean.class, 0, 1},
        {"cropWindow", Float.class, -4, 4}};

    @Override
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
