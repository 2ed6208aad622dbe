package org.quavinix.accelerators;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.quavinix.core.Aggregate;
import org.quavinix.core.BBox;
import org.quavinix.core.Functions;
import org.quavinix.core.Intersection;
import org.quavinix.core.Point;
import org.quavinix.core.Primitive;
import org.quavinix.core.Ray;
import org.quavinix.core.Vector;
import org.quavinix.core.Voxel;

/**
 * Uniform grid acceleration structure
 *
 */
public class GridAccel extends Aggregate {

    // GridAccel Private Data
    private ArrayList<Primitive> primitives = new ArrayList<>();
    /**
     * Voxel count per axis; setPrimitives keeps each count within 1..64.
     */
    private int[] nVoxels = new int[3];
    private BBox bounds = new BBox();
    private Vector width = new Vector(); // The size of the voxels in each direction
    private Vector invWidth = new Vector(); // The inverse size of the voxels in each direction
    /**
     * Indexed through offset(). Cells that no primitive touches stay null.
     */
    private Voxel[] voxels;

    /**
     * Instantiates a new grid accel.
     */
    public GridAccel() {
    }

    /**
     * Instantiates a new grid accel.
     *
     * @param p the primitives
     * @param refineImmediately the refine immediately
     */
    public GridAccel(List<Primitive> p, boolean refineImmediately) {
        setPrimitives(p, refineImmediately);
    }

    private static final int[] cmpToAxis = {2, 1, 2, 1, 2, 2, 0, 0};

    /**
     * Primitives and bounds accumulate across calls, and the voxel array is rebuilt from all of
     * them each time.
     */
    @Override
    public void setPrimitives(final List<Primitive> p, final boolean refineImmediately) {
        if (refineImmediately) {
            for (int i = 0; i < p.size(); i++) {
                // The grid stores what fullyRefine adds to its own list, not the input primitive
                // itself.
                p.get(i).fullyRefine(primitives);
            }
        } else {
            primitives.addAll(p);
        }

        // Initialize _primitives_ for grid
        for (int i = 0; i < primitives.size(); i++) {
            bounds = BBox.Union(bounds, primitives.get(i).getWorldBounds());
        }
        final Vector delta = bounds.pMax.subV(bounds.pMin);

        // Find _voxelsPerUnitDist_ for grid
        final int maxAxis = bounds.maximumExtent();
        final float invMaxWidth = 1f / delta.get(maxAxis);
        assert (invMaxWidth > 0) : invMaxWidth + "> 0";

        // The longest axis gets 3 times the cube root of the primitive count. For example, 1000
        // primitives with a longest extent of 10 give 30 voxels on it, or 3 per unit, so an axis 4
        // long gets 12.
        final float cubeRoot = 3 * (float) Math.pow(primitives.size(), 1f / 3f);
        final float voxelsPerUnitDist = cubeRoot * invMaxWidth;
        for (int axis = 0; axis < 3; ++axis) {
            // The cast truncates, so a zero-extent axis gives 0, which the clamp raises to 1.
            // 100000 primitives give about 139 on the longest axis, clamped to 64.
            nVoxels[axis] = (int) (delta.get(axis) * voxelsPerUnitDist);
            nVoxels[axis] = Functions.Clamp(nVoxels[axis], 1, 64);
        }

        // Compute voxel widths and allocate voxels
        for (int axis = 0; axis < 3; ++axis) {
            width.set(axis, delta.get(axis) / nVoxels[axis]);
            // The width is zero only on a flat axis. An inverse of 0 then makes posToVoxel return
            // voxel 0 for every point instead of dividing by zero.
            invWidth.set(axis, (width.get(axis) == 0f) ? 0f : 1f / width.get(axis));
        }
        // At most 64*64*64 = 262144 cells.
        final int nv = nVoxels[0] * nVoxels[1] * nVoxels[2];
        voxels = new Voxel[nv];

        // Add primitives to grid voxels
        for (int i = 0; i < primitives.size(); i++) {
            // Find voxel extent of primitive
            final BBox pb = primitives.get(i).getWorldBounds();
            final int[] vmin = new int[3];
            final int[] vmax = new int[3];
            for (int axis = 0; axis < 3; ++axis) {
                vmin[axis] = posToVoxel(pb.pMin, axis);
                vmax[axis] = posToVoxel(pb.pMax, axis);
            }

            // Add primitive to overlapping voxels
            for (int z = vmin[2]; z <= vmax[2]; ++z) {
                for (int y = vmin[1]; y <= vmax[1]; ++y) {
                    for (int x = vmin[0]; x <= vmax[0]; ++x) {
                        final int o = offset(x, y, z);
                        if (voxels[o] == null) {
                            voxels[o] = new Voxel(primitives.get(i));
                        } else {
                            voxels[o].addPrimitive(primitives.get(i));
                        }
                    }
                }
            }
        }
    }

    @Override
    public BBox getWorldBounds() {
        return bounds;
    }

    @Override
    public boolean canIntersect() {
        return true;
    }

    @Override
    public boolean intersect(final Ray ray, final Intersection isect) {
        // Check ray against overall grid bounds
        final float[] rayT = new float[]{0.f, 0.f};
        // If the ray starts inside the grid, traversal begins at mint. Otherwise intersectP stores
        // the entry parameter in rayT[0].
        if (bounds.inside(ray.getPoint(ray.mint))) {
            rayT[0] = ray.mint;
        } else if (!bounds.intersectP(ray, rayT)) {
            return false;
        }
        final Point gridIntersect = ray.getPoint(rayT[0]);

        // Set up 3D DDA for ray
        final float[] NextCrossingT = new float[3];
        final float[] DeltaT = new float[3];
        final int[] Step = new int[3];
        final int[] Out = new int[3];
        final int[] Pos = new int[3];
        for (int axis = 0; axis < 3; ++axis) {
            // Compute current voxel for axis
            Pos[axis] = posToVoxel(gridIntersect, axis);
            // A zero direction component takes this branch. Dividing by it makes the next crossing
            // infinite, so the walk never steps along that axis.
            if (ray.d.get(axis) >= 0f) {
                // Handle ray with positive direction for voxel stepping
                NextCrossingT[axis] = rayT[0]
                        + (voxelToPos(Pos[axis] + 1, axis) - gridIntersect.get(axis))
                        / ray.d.get(axis);
                DeltaT[axis] = width.get(axis) / ray.d.get(axis);
                Step[axis] = 1;
                // Out is one step past the last voxel in the stepping direction: nVoxels going up,
                // -1 going down.
                Out[axis] = nVoxels[axis];
            } else {
                // Handle ray with negative direction for voxel stepping
                NextCrossingT[axis] = rayT[0]
                        + (voxelToPos(Pos[axis], axis) - gridIntersect.get(axis))
                        / ray.d.get(axis);
                DeltaT[axis] = -width.get(axis) / ray.d.get(axis);
                Step[axis] = -1;
                Out[axis] = -1;
            }
        }

        // Walk ray through voxel grid
        boolean hitSomething = false;
        while (true) {
            // Check for intersection in current voxel and advance to next
            final Voxel voxel = voxels[offset(Pos[0], Pos[1], Pos[2])];
            if (voxel != null) {
                // The walk goes on after a hit. It stops only when the next crossing lies beyond
                // ray.maxt or the ray leaves the grid.
                hitSomething |= voxel.intersect(ray, isect);
            }

            // Advance to next voxel

            // Find _stepAxis_ for stepping to next voxel
            int bits = ((NextCrossingT[0] < NextCrossingT[1]) ? 1 << 2 : 0)
                    + ((NextCrossingT[0] < NextCrossingT[2]) ? 1 << 1 : 0)
                    + ((NextCrossingT[1] < NextCrossingT[2]) ? 1 : 0);
            // The bits record t0<t1 (4), t0<t2 (2) and t1<t2 (1), and cmpToAxis maps them to the
            // axis with the smallest crossing. For example, t = {1,3,2} gives 4+2+0 = 6, which is
            // axis 0. Indices 2 and 5 need contradictory strict orderings.
            final int stepAxis = cmpToAxis[bits];
            // No later voxel can hold a point within the ray's range.
            if (ray.maxt < NextCrossingT[stepAxis]) {
                break;
            }
            Pos[stepAxis] += Step[stepAxis];
            if (Pos[stepAxis] == Out[stepAxis]) {
                break;
            }
            // Updated only after the new position is known to be inside the grid.
            NextCrossingT[stepAxis] += DeltaT[stepAxis];
        }

        return hitSomething;
    }

    /**
     * This is the same traversal as intersect, but it returns at the first voxel with any hit.
     * Keep the two setups in step when changing either.
     */
    @Override
    public boolean intersectP(final Ray ray) {
        // Check ray against overall grid bounds
        final float[] rayT = new float[]{0.f, 0.f};
        if (bounds.inside(ray.getPoint(ray.mint))) {
            rayT[0] = ray.mint;
        } else if (!bounds.intersectP(ray, rayT)) {
            return false;
        }
        final Point gridIntersect = ray.getPoint(rayT[0]);

        // Set up 3D DDA for ray
        final float[] NextCrossingT = new float[3];
        final float[] DeltaT = new float[3];
        final int[] Step = new int[3];
        final int[] Out = new int[3];
        final int[] Pos = new int[3];
        for (int axis = 0; axis < 3; ++axis) {
            // Compute current voxel for axis
            Pos[axis] = posToVoxel(gridIntersect, axis);
            if (ray.d.get(axis) >= 0f) {
                // Handle ray with positive direction for voxel stepping
                NextCrossingT[axis] = rayT[0]
                        + (voxelToPos(Pos[axis] + 1, axis) - gridIntersect.get(axis))
                        / ray.d.get(axis);
                DeltaT[axis] = width.get(axis) / ray.d.get(axis);
                Step[axis] = 1;
                Out[axis] = nVoxels[axis];
            } else {
                // Handle ray with negative direction for voxel stepping
                NextCrossingT[axis] = rayT[0]
                        + (voxelToPos(Pos[axis], axis) - gridIntersect.get(axis))
                        / ray.d.get(axis);
                DeltaT[axis] = -width.get(axis) / ray.d.get(axis);
                Step[axis] = -1;
                Out[axis] = -1;
            }
        }

        // Walk ray through voxel grid
        while (true) {
            // Check for shadow ray intersection in current voxel
            final Voxel voxel = voxels[offset(Pos[0], Pos[1], Pos[2])];
            if (voxel != null && voxel.intersectP(ray)) {
                return true;
            }

            // Advance to next voxel

            // Find _stepAxis_ for stepping to next voxel
            final int bits = ((NextCrossingT[0] < NextCrossingT[1]) ? 1 << 2 : 0)
                    + ((NextCrossingT[0] < NextCrossingT[2]) ? 1 << 1 : 0)
                    + ((NextCrossingT[1] < NextCrossingT[2]) ? 1 : 0);
            final int stepAxis = cmpToAxis[bits];
            if (ray.maxt < NextCrossingT[stepAxis]) {
                break;
            }
            Pos[stepAxis] += Step[stepAxis];
            if (Pos[stepAxis] == Out[stepAxis]) {
                break;
            }
            NextCrossingT[stepAxis] += DeltaT[stepAxis];
        }
        return false;
    }

    /**
     * Clamped so that points on or past the far face fall in the last voxel. For example, with
     * pMin 0, width 2.5 and 4 voxels, P=10 gives 4, which becomes 3.
     */
    private int posToVoxel(final Point P, final int axis) {
        final int v = (int) ((P.get(axis)
                - bounds.pMin.get(axis)) * invWidth.get(axis));
        return Functions.Clamp(v, 0, nVoxels[axis] - 1);
    }

    /**
     * Transform a voxel position into a worldspace position along an axis.
     *
     * @param p the p
     * @param axis the axis
     * @return the world space position
     */
    public float voxelToPos(final int p, final int axis) {
        // Gives the lower face of voxel p; p = nVoxels gives pMax.
        return bounds.pMin.get(axis) + p * width.get(axis);
    }

    /**
     * Gets the array index into {@code voxels} for the voxel at discrete
     * {@code x,y,z} position.
     *
     * @param x the x
     * @param y the y
     * @param z the z
     * @return the offset
     */
    public int offset(final int x, final int y, final int z) {
        // x varies fastest. With nVoxels {4,3,2}, (1,2,1) maps to 12+8+1 = 21.
        return z * nVoxels[0] * nVoxels[1] + y * nVoxels[0] + x;
    }

    @Override
    public void refine(final LinkedList<Primitive> refined) {
        // canIntersect returns true, so the grid is meant to be intersected directly, not refined.
        throw new UnsupportedOperationException("Should not be called.");
    }
}
