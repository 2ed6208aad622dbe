/*
 * Builds a Shape from a parameter map: create reads "name", calls the matching shape constructor
 * with defaults written inline, and falls back to a sphere for unknown names. Every analytic shape
 * gets the "transform" parameter as its first argument, the inverse of that parameter as its
 * second, and false for orientation reversal. Mesh input goes through createMeshShape or
 * createTriangleMeshShape, which check points, uvs, tangents, normals and indices and return null
 * when indices or points are missing. The static verify table is passed to the inherited
 * verifyParameters.
 */
package org.quavinix.io;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.quavinix.core.Functions;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Shape;
import org.quavinix.core.Texture;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;
import org.quavinix.shapes.Box;
import org.quavinix.shapes.Cone;
import org.quavinix.shapes.Cylinder;
import org.quavinix.shapes.Disk;
import org.quavinix.shapes.Hyperboloid;
import org.quavinix.shapes.Paraboloid;
import org.quavinix.shapes.Sphere;
import org.quavinix.shapes.TriangleMesh;
import org.quavinix.textures.ConstantTexture;

public class ShapeFactory extends AbstractFactory<Shape> {

    public ShapeFactory(HashMap<String, Object> params) {
        super(params);
    }

    /**
     * Picks the shape by "name", defaulting to "sphere"; each branch reads only its own keys, so
     * keys meant for other shapes are ignored here.
     */
    public Shape create(FactoryContext context) {
        String t = getString("name", "sphere");

        if (t.equals("box")) {
            // The box spans corners p1 and p2, by default the cube from (-1,-1,-1) to (1,1,1). The
            // transform is fetched twice, once passed as is and once inverted, so with no
            // "transform" both start from new identity transforms.
            return new Box(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, get("p1", new Point(-1, -1, -1), Point.class), get("p2", new Point(1, 1, 1), Point.class));
        }
        if (t.equals("cylinder")) {
            float radius = getFloat("radius", 1);
            // Unlike sphere and paraboloid, the cylinder's zmin and zmax default to -1 and 1
            // whatever the radius, so radius 3 with no z limits still spans z from -1 to 1.
            return new Cylinder(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, radius, getFloat("zmin", -1), getFloat("zmax", 1), getFloat("phimax", 360));
        }
        if (t.equals("cone")) {
            // Cone defaults are height 1, radius 1 and phimax 360.
            return new Cone(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, getFloat("height", 1), getFloat("radius", 1), getFloat("phimax", 360));
        }

        if (t.equals("disk")) {
            // Disk defaults are height 0, radius 1, innerradius 0 and phimax 360.
            return new Disk(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, getFloat("height", 0), getFloat("radius", 1), getFloat("innerradius", 0), getFloat("phimax", 360));
        }

        if (t.equals("hyperboloid")) {
            // Hyperboloid defaults to p1 at the origin and p2 at (1,1,1).
            return new Hyperboloid(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, get("p1", new Point(0, 0, 0), Point.class), get("p2", new Point(1, 1, 1), Point.class), getFloat("phimax", 360));
        }
        if (t.equals("mesh")) {
            return createMeshShape(context);
        }
        if (t.equals("paraboloid")) {
            float radius = getFloat("radius", 1);
            // zmin and zmax default to minus and plus the radius read just above, so radius 2 with
            // no limits gives zmin -2 and zmax 2.
            return new Paraboloid(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, radius, getFloat("zmin", -radius), getFloat("zmax", radius), getFloat("phimax", 360));
        }
        if (t.equals("sphere")) {
            float radius = getFloat("radius", 1);
            // Same radius-derived defaults as the paraboloid: radius 0.5 with no limits gives zmin
            // -0.5 and zmax 0.5.
            return new Sphere(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, radius, getFloat("zmin", -radius), getFloat("zmax", radius), getFloat("phimax", 360));
        }
        if (t.equals("trianglemesh")) {
            return createTriangleMeshShape(context);
        }
        // Unknown names are reported and then built exactly as in the sphere branch, so the two
        // mesh branches are the only ones that can return null.
        System.err.println("Warning: ShapeFactory. unknown type:" + t + ". Creating Matte Material.");
        float radius = getFloat("radius", 1);
        return new Sphere(get("transform", new Transform(), Transform.class), get("transform", new Transform(), Transform.class).inverse(), false, radius, getFloat("zmin", -radius), getFloat("zmax", radius), getFloat("phimax", 360));
    }

    /**
     * Reads indices from "triindices" and collects points, uvs, tangents, normals and alpha,
     * checking their counts before building the TriangleMesh; returns null when indices or points
     * are absent.
     */
    private Shape createMeshShape(FactoryContext context) {
        Transform o2w = get("transform", new Transform(), Transform.class);
        Transform w2o = o2w.inverse();
        // Meshes built here are never orientation-reversed.
        boolean reverseOrientation = false;
        // Initialize _TriangleMesh_ data from input parameters
        int[] vi = this.getIntArray("triindices", null);
        // A missing index array counts as zero indices, so the later loops over nvi do nothing.
        int nvi = vi == null ? 0 : vi.length;

        Point[] P = getArray("P", null, Point.class);
        int npi = P == null ? 0 : P.length;

        // Set the _TriangleMesh_ uv values
        float[] uvs = getFloatArray("uv", null);
        // "uv" takes precedence; "st" is read only when no "uv" array exists.
        if (uvs == null) {
            uvs = getFloatArray("st", null);
        }
        int nuvi = uvs == null ? 0 : uvs.length;
        boolean discardDegnerateUVs = getBoolean("discarddegenerateUVs", false);

        if (uvs != null) {
            // uvs are flat (u,v) pairs, two floats per point: with 4 points, 6 floats throw and 10
            // floats only warn, the extra 2 going unused. This runs before the check on indices
            // and points, so a short uv array fails even where the method would otherwise return
            // null.
            if (nuvi < 2 * npi) {
                throw new IllegalArgumentException(String.format("Not enough of \"uv\"s for triangle mesh.  Expencted %d, found %d.  Discarding.", 2 * npi, nuvi));
            } else if(nuvi > 2 * npi) {
                System.err.printf("Warning: ShapeFactory. More \"uv\"s provided than will be used for triangle mesh.  (%d expcted, %d found)\n", 2 * npi, nuvi);
            }
        }

        // Without both indices and points no mesh is built and the method falls through to return
        // null.
        if (vi != null && P != null) {

            Vector[] S = getArray("S", null, Vector.class);
            int nsi = S == null ? 0 : S.length;
            // Tangents are optional, but when given there must be exactly one per point.
            if (S != null && nsi != npi) {
                throw new IllegalArgumentException("Number of \"S\"s for triangle mesh must match \"P\"s");
            }

            // Check specified normal and tangent values
            Normal[] N = getArray("N", null, Normal.class);
            int nni = N == null ? 0 : N.length;
            // Normals follow the same rule as tangents: absent, or one per point.
            if (N != null && nni != npi) {
                throw new IllegalArgumentException("Number of \"N\"s for triangle mesh must match \"P\"s");
            }

            // Check for degenerate mesh
            if (discardDegnerateUVs && uvs != null && N != null) {
                // The scan runs only when the flag is set and both uvs and normals are present. vp
                // walks the index array three at a time, one triangle per step.
                int vp = 0;
                for (int i = 0; i < nvi; i += 3, vp += 3) {
                    // Check for both vertices' uvs and vertex positions degenerate
                    float area = .5f * Functions.Cross(P[vi[vp]].sub(P[vi[vp + 1]]), P[vi[vp + 2]].sub(P[vi[vp + 1]])).length();
                    if (area < 1e-7) {
                        continue;
                    }
                    // uvs[2*k] and uvs[2*k+1] are the u and v of point k. If any two corners of
                    // one triangle share the same (u,v), every uv in the mesh is dropped and the
                    // scan stops, so the mesh is built with null uvs.
                    if ((uvs[2 * vi[vp]] == uvs[2 * vi[vp + 1]] && uvs[2 * vi[vp] + 1] == uvs[2 * vi[vp + 1] + 1]) || (uvs[2 * vi[vp + 1]] == uvs[2 * vi[vp + 2]] && uvs[2 * vi[vp + 1] + 1] == uvs[2 * vi[vp + 2] + 1]) || (uvs[2 * vi[vp + 2]] == uvs[2 * vi[vp]] && uvs[2 * vi[vp + 2] + 1] == uvs[2 * vi[vp] + 1])) {
                        System.err.println("Degenerate uv coordinates in triangle mesh.  Discarding all uvs.");
                        uvs = null;
                        break;
                    }
                }
            }

            // Every index must be below the number of points: with 4 points, an index of 4 throws.
            for (int i = 0; i < nvi; ++i) {
                if (vi[i] >= npi) {
                    throw new IllegalArgumentException(String.format("trianglemesh has out of-bounds vertex index %d (%d \"P\" values were given", vi[i], npi));
                }
            }

            Texture<Float> alphaTex = null;
            // A non-empty "alpha" string names a float texture; an empty result falls through to
            // reading "alpha" as a number.
            String alphaTexName = getString("alpha", "");
            if (!(alphaTexName.equals(""))) {
                // A named alpha must resolve to a float texture in the context, otherwise building
                // fails.
                if (context.findFloatTexture(alphaTexName) == null) {
                    throw new IllegalArgumentException(String.format("Couldn't find float texture \"%s\" for \"alpha\" parameter", alphaTexName));
                } else {
                    alphaTex = context.findFloatTexture(alphaTexName);
                }
            } else if (getFloat("alpha", 1) == 0) {
                alphaTex = new ConstantTexture<Float>(0f);
            }
            // The triangle count is the index count divided by three with truncation, so 12
            // indices give 4 triangles.
            return new TriangleMesh(o2w, w2o, reverseOrientation, nvi / 3, npi, vi, P, N, S, uvs, alphaTex);


        }
        return null;
    }

    /**
     * Follows the same steps and checks as createMeshShape; the only difference is that vertex
     * indices come from "indices" rather than "triindices".
     */
    private Shape createTriangleMeshShape(FactoryContext context) {
        Transform o2w = get("transform", new Transform(), Transform.class);
        Transform w2o = o2w.inverse();
        boolean reverseOrientation = false;
        // Initialize _TriangleMesh_ data from input parameters
        int[] vi = this.getIntArray("indices", null);
        int nvi = vi == null ? 0 : vi.length;

        Point[] P = getArray("P", null, Point.class);
        int npi = P == null ? 0 : P.length;

        // Set the _TriangleMesh_ uv values
        float[] uvs = getFloatArray("uv", null);
        if (uvs == null) {
            uvs = getFloatArray("st", null);
        }
        int nuvi = uvs == null ? 0 : uvs.length;
        boolean discardDegnerateUVs = getBoolean("discarddegenerateUVs", false);

        if (uvs != null) {
            if (nuvi < 2 * npi) {
                throw new IllegalArgumentException(String.format("Not enough of \"uv\"s for triangle mesh.  Expencted %d, found %d.  Discarding.", 2 * npi, nuvi));
            } else if(nuvi > 2 * npi) {
                System.err.printf("Warning: ShapeFactory. More \"uv\"s provided than will be used for triangle mesh.  (%d expcted, %d found)\n", 2 * npi, nuvi);
            }
        }

        // As in createMeshShape, missing indices or points lead to the null return at the end.
        if (vi != null && P != null) {

            Vector[] S = getArray("S", null, Vector.class);
            int nsi = S == null ? 0 : S.length;
            if (S != null && nsi != npi) {
                throw new IllegalArgumentException("Number of \"S\"s for triangle mesh must match \"P\"s");
            }

            // Check specified normal and tangent values
            Normal[] N = getArray("N", null, Normal.class);
            int nni = N == null ? 0 : N.length;
            if (N != null && nni != npi) {
                throw new IllegalArgumentException("Number of \"N\"s for triangle mesh must match \"P\"s");
            }

            // Check for degenerate mesh
            if (discardDegnerateUVs && uvs != null && N != null) {
                int vp = 0;
                for (int i = 0; i < nvi; i += 3, vp += 3) {
                    // Check for both vertices' uvs and vertex positions degenerate
                    float area = .5f * Functions.Cross(P[vi[vp]].sub(P[vi[vp + 1]]), P[vi[vp + 2]].sub(P[vi[vp + 1]])).length();
                    if (area < 1e-7) {
                        continue;
                    }
                    if ((uvs[2 * vi[vp]] == uvs[2 * vi[vp + 1]] && uvs[2 * vi[vp] + 1] == uvs[2 * vi[vp + 1] + 1]) || (uvs[2 * vi[vp + 1]] == uvs[2 * vi[vp + 2]] && uvs[2 * vi[vp + 1] + 1] == uvs[2 * vi[vp + 2] + 1]) || (uvs[2 * vi[vp + 2]] == uvs[2 * vi[vp]] && uvs[2 * vi[vp + 2] + 1] == uvs[2 * vi[vp] + 1])) {
                        System.err.println("Degenerate uv coordinates in triangle mesh.  Discarding all uvs.");
                        uvs = null;
                        break;
                    }
                }
            }

            for (int i = 0; i < nvi; ++i) {
                if (vi[i] >= npi) {
                    throw new IllegalArgumentException(String.format("trianglemesh has out of-bounds vertex index %d (%d \"P\" values were given", vi[i], npi));
                }
            }

            Texture<Float> alphaTex = null;
            String alphaTexName = getString("alpha", "");
            if (!(alphaTexName.equals(""))) {
                if (context.findFloatTexture(alphaTexName) == null) {
                    throw new IllegalArgumentException(String.format("Couldn't find float texture \"%s\" for \"alpha\" parameter", alphaTexName));
                } else {
                    alphaTex = context.findFloatTexture(alphaTexName);
                }
            } else if (getFloat("alpha", 1) == 0) {
                alphaTex = new ConstantTexture<Float>(0f);
            }
            // nvi / 3 triangles, for example 9 indices giving 3.
            return new TriangleMesh(o2w, w2o, reverseOrientation, nvi / 3, npi, vi, P, N, S, uvs, alphaTex);


        }
        return null;
    }


    /**
     * Each row gives a parameter key, its expected value class and two integers, plus for "name"
     * the set of accepted values; their meaning is applied by the inherited verifyParameters.
     */
    private static final Object[][] verify = {
        {"name", String.class, 1, 1, new HashSet<String>(Arrays.asList("box", "cylinder", "cone", "disk", "hyperboloid", "mesh", "paraboloid", "sphere", "trianglemesh"))},
        {"transform", Transform.class, 0, 0},
        {"radius", Float.class, 0, 1},
        {"innerradius", Float.class, 0, 1},
        {"zmin", Float.class, 0, 1},
        {"zmax", Float.class, 0, 1},
        {"phimax", Float.class, 0, 1},
        {"height", Float.class, 0, 1},
        {"p1", Point.class, 0, 1},
        {"p2", Point.class, 0, 1},
        {"indices", Integer.class, 0, Integer.MAX_VALUE},
        {"triindices", Integer.class, 0, Integer.MAX_VALUE},
        {"P", Point.class, 0, Integer.MAX_VALUE},
        {"uv", Float.class, 0, Integer.MAX_VALUE},
        {"st", Float.class, 0, Integer.MAX_VALUE},
        {"discarddegenerateUVs", Boolean.class, 0, 1},
        {"S", Float.class, 0, Integer.MAX_VALUE},
        {"N", Float.class, 0, Integer.MAX_VALUE},
        {"alpha", Object.class, 0, 1}
    };

    /**
     * Checks this factory's parameters against the verify table through the inherited overload,
     * which can throw IOException.
     */
    public void verifyParameters() throws IOException {
        verifyParameters(verify);
    }

}
