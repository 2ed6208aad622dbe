package org.quavinix.shapes;

import java.util.List;

import org.quavinix.core.BBox;
import org.quavinix.core.DifferentialGeometry;
import org.quavinix.core.Functions;
import org.quavinix.core.Normal;
import org.quavinix.core.Point;
import org.quavinix.core.Ray;
import org.quavinix.core.Shape;
import org.quavinix.core.Texture;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * A mesh of triangles sharing vertices. It is not intersectable itself: it refines into one
 * Triangle per index triple. The vertex positions are kept in world space; the optional
 * per-vertex normals n and tangents s stay in object space.
 */
public class TriangleMesh extends Shape {

    final int ntris, nverts;
    final int[] vertexIndex;
    final Point[] p;
    final Normal[] n;
    final Vector[] s;
    final float[] uvs;
    final Texture<Float> alphaTexture;

    /**
     * @param ntris number of triangles
     * @param nv number of vertices
     * @param vi three vertex indices per triangle
     * @param P vertex positions in object space
     * @param N per-vertex normals, or null
     * @param S per-vertex tangents, or null
     * @param uv a u,v pair per vertex, or null
     * @param atex alpha texture, or null; where it is 0 rays pass through
     */
    public TriangleMesh(Transform o2w, Transform w2o, boolean ro, int ntris, int nv, int[] vi,
            Point[] P, Normal[] N, Vector[] S, float[] uv, Texture<Float> atex) {
        super(o2w, w2o, ro);
        this.ntris = ntris;
        this.nverts = nv;
        this.alphaTexture = atex;
        vertexIndex = vi;
        uvs = uv;
        n = N;
        s = S;

        // Transform mesh vertices to world space
        p = new Point[nverts];
        for (int i = 0; i < nverts; ++i) {
            p[i] = objectToWorld.transform(P[i]);
        }
    }

    @Override
    public BBox getObjectBounds() {
        BBox objectBounds = new BBox();
        for (int i = 0; i < nverts; i++) {
            objectBounds = BBox.Union(objectBounds, worldToObject.transform(p[i]));
        }
        return objectBounds;
    }

    @Override
    public BBox getWorldBounds() {
        BBox worldBounds = new BBox();
        for (int i = 0; i < nverts; i++) {
            worldBounds = BBox.Union(worldBounds, p[i]);
        }
        return worldBounds;
    }

    @Override
    public boolean canIntersect() {
        return false;
    }

    @Override
    public void refine(List<Shape> refined) {
        for (int i = 0; i < ntris; ++i) {
            refined.add(new Triangle(objectToWorld, worldToObject, reverseOrientation, this, i));
        }
    }

    @Override
    public boolean intersectP(Ray ray) {
        throw new InternalError("TriangleMesh is not intersectable, refine it");
    }

    @Override
    public boolean intersect(Ray ray, float[] tHit, float[] rayEpsilon, DifferentialGeometry dg) {
        throw new InternalError("TriangleMesh is not intersectable, refine it");
    }

    @Override
    public float getArea() {
        float area = 0;
        for (int i = 0; i < ntris; ++i) {
            Point p1 = p[vertexIndex[3 * i]];
            Point p2 = p[vertexIndex[3 * i + 1]];
            Point p3 = p[vertexIndex[3 * i + 2]];
            area += 0.5f * Functions.Cross(p2.subV(p1), p3.subV(p1)).length();
        }
        return area;
    }
}
