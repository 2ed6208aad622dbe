/*
 * Turns one transform parameter set into a Transform: "type" picks the kind and "floats" supplies
 * its numbers, with a per-type default array when "floats" is absent. Types that are not built
 * out, and unknown ones, print a warning and return the identity.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Point;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

public class TransformFactory extends AbstractFactory<Transform> {

    public TransformFactory(HashMap<String, Object> params) {
        super(params);
    }

    public Transform create(FactoryContext context) {
        // A missing "type" yields the identity transform.
        String t = getString("type", "Identity");
        if (t.equals("Identity")) {
            return new Transform();
        }
        if (t.equals("Translate")) {
            float[] floats = getFloatArray("floats", new float[]{0, 0, 0});
            // The first three floats are x, y and z; an array shorter than three makes the
            // indexing throw ArrayIndexOutOfBoundsException.
            return Transform.Translate(floats[0], floats[1], floats[2]);
        }
        if (t.equals("Scale")) {
            float[] floats = getFloatArray("floats", new float[]{0, 0, 0});
            return Transform.Scale(floats[0], floats[1], floats[2]);
        }
        if (t.equals("Rotate")) {
            float[] floats = getFloatArray("floats", new float[]{0, 0, 0, 0});
            // floats[0] is the angle and floats[1..3] the axis; the all-zero default gives a zero
            // axis.
            return Transform.Rotate(floats[0], new Vector(floats[1], floats[2], floats[3]));
        }
        if (t.equals("LookAt")) {
            // Nine floats read as eye point, look-at point and up vector; the default places the
            // eye at (0,0,-10) looking at the origin with +y up.
            float[] floats = getFloatArray("floats", new float[]{0, 0, -10, 0, 0, 0, 0, 1, 0});
            return Transform.LookAt(new Point(floats[0], floats[1], floats[2]),
                                    new Point(floats[3], floats[4], floats[5]),
                                    new Vector(floats[6], floats[7], floats[8]));
        }
        if (t.equals("CoordinateSystem")) {
            // Both coordinate-system types only print the "name" parameter, defaulting to "World",
            // and return the identity.
            System.err.println("Warning: TransformFactory. CoordinateSystem not yet supported:" + getString("name", "World"));
            return new Transform();
        }
        if (t.equals("CoordSysTransform")) {
            System.err.println("Warning: TransformFactory. CoordSysTransform not yet supported:" + getString("name", "World"));
            return new Transform();
        }
        if (t.equals("Transform")) {
            float[] floats = getFloatArray("floats", new float[]{1, 0, 0, 0,
					     		                              0, 1, 0, 0,
							                                  0, 0, 1, 0,
							                                  0, 0, 0, 1});
			// An explicit matrix must have exactly 16 values; the default is the 4x4 identity laid
			// out as 16 floats.
			if (floats.length != 16) {
			    throw new IllegalArgumentException("expected 16 float values, found " + floats.length + " values");
			}
            return new Transform(floats);
        }
        if (t.equals("ConcatTransform")) {
            System.err.println("Warning: ConcatTransform not yet supported.");
            // Builds the matrix from "floats" as the Transform case does, but without the 16-value
            // length check.
            float[] floats = getFloatArray("floats", new float[] {1, 0, 0, 0,
                                                                  0, 1, 0, 0,
                                                                  0, 0, 1, 0,
                                                                  0, 0, 0, 1});
            return new Transform(floats);
        }
        // Unknown types are reported and give the identity, so create never returns null.
        System.err.println("Warning: TransformFactory. unknown type:" + t);
        return new Transform();
    }

    private static final Object[][] verify = {
        {"type", String.class, 1, 1, new HashSet<String>(Arrays.asList("Identity", "Translate", "Scale", "Rotate", "LookAt", "CoordinateSystem", "CoordSysTransform", "Transform", "ConcatTransform"))},
        {"floats", Float.class, -3, 16}
    };

    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }
}
