package org.quavinix.core;

/**
 * Interpolates between two transforms over the interval from startTime to endTime. Each transform
 * is split into a translation, a rotation quaternion and a scale matrix.
 */
public class AnimatedTransform {

    private final float startTime, endTime;
    private final Transform startTransform, endTransform;
    private final boolean actuallyAnimated;
    private Vector[] T;
    private Quaternion[] R;
    private Matrix4x4[] S;

    public AnimatedTransform() {
        this(new Transform(), 0f, new Transform(), 1f);
    }

    public AnimatedTransform(Transform t) {
        this(t, 0f, t, 1f);
    }

    public AnimatedTransform(Transform transform1, float time1, Transform transform2, float time2) {
        this.startTime = time1;
        this.endTime = time2;
        this.startTransform = transform1.clone();
        this.endTransform = transform2.clone();
        // When both transforms are equal, every query uses startTransform and no interpolation is
        // done.
        this.actuallyAnimated = !startTransform.equals(endTransform);
        T = new Vector[]{new Vector(), new Vector()};
        R = new Quaternion[]{new Quaternion(), new Quaternion()};
        S = new Matrix4x4[]{new Matrix4x4(), new Matrix4x4()};
        Decompose(startTransform.m, T[0], R[0], S[0]);
        Decompose(endTransform.m, T[1], R[1], S[1]);
    }

    public boolean hasScale() {
        return startTransform.hasScale() || endTransform.hasScale();
    }

    private static void Decompose(Matrix4x4 m, Vector T, Quaternion Rquat, Matrix4x4 S) {
        m = m.clone();
        // Extract translation T from transformation matrix
        T.x = m.m[0][3];
        T.y = m.m[1][3];
        T.z = m.m[2][3];
        // Compute new transformation matrix M without translation
        Matrix4x4 M = m;
        for (int i = 0; i < 3; ++i) {
            // Clears the translation column and bottom row, so M holds only the linear 3x3 part.
            M.m[i][3] = M.m[3][i] = 0.f;
        }
        M.m[3][3] = 1.f;
        // Extract rotation R from transformation matrix
        float norm;
        int count = 0;
        Matrix4x4 R = M.clone();
        // Repeatedly averages R with its inverse transpose, which converges to the rotation part.
        // Stops after 100 steps or once the largest row difference is at most 0.0001.
        do {
            // Compute next matrix _Rnext_ in series
            Matrix4x4 Rnext = new Matrix4x4();
            Matrix4x4 Rit = R.transpose().inverse();
            for (int i = 0; i < 4; ++i) {
                for (int j = 0; j < 4; ++j) {
                    Rnext.m[i][j] = 0.5f * (R.m[i][j] + Rit.m[i][j]);
                }
            }
            // Compute norm of difference between _R_ and _Rnext_
            norm = 0;
            for (int i = 0; i < 3; ++i) {
                float n = Math.abs(R.m[i][0] - Rnext.m[i][0]) + Math.abs(R.m[i][1]
                        - Rnext.m[i][1]) + Math.abs(R.m[i][2] - Rnext.m[i][2]);
                norm = Math.max(norm, n);
            }
            R = Rnext;
        } while (++count < 100 && norm > .0001F);


        Rquat.setTo(new Quaternion(R));
        // Compute scale S using rotation and original matrix
        S.setTo(R.inverse().mul(M));
    }

    public void interpolate(float time, Transform t) {
        // Handle boundary conditions for matrix interpolation
        if (!actuallyAnimated || time <= startTime) {
            t.setTo(startTransform);
            return;
        }
        if (time >= endTime) {
            t.setTo(endTransform);
            return;
        }
        // Start 0, end 2 and time 0.5 give dt 0.25.
        float dt = (time - startTime) / (endTime - startTime);
        // Interpolate translation at _dt_
        Vector trans = T[0].mul(1 - dt).add(T[1].mul(dt));
        // Interpolate rotation at _dt_
        Quaternion rotate = Quaternion.Slerp(dt, R[0], R[1]);
        // Interpolate scale at _dt_
        Matrix4x4 scale = new Matrix4x4();
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                scale.m[i][j] = Functions.Lerp(dt, S[0].m[i][j], S[1].m[i][j]);
            }
        }
        // Composed in the order translate, rotate, scale, matching M = R S with the translation
        // restored.
        t.setTo(
                Transform.Translate(trans).mul(rotate.toTransform()).mul(new Transform(scale)));
    }

    /** Transform {@code b} by the (possibly inversed) interpolated transform for every
     * {@code time}.
     * @param b the box to transform.
     * @param useInverse whether the inverse transforms are applied.
     * @return the union of the transformed boxes.
     */
    public BBox motionBounds(BBox b, boolean useInverse) {
        if (!actuallyAnimated) {
            return useInverse ? startTransform.inverse().transform(b) : startTransform.transform(b);
        }
        BBox ret = new BBox();
        int nSteps = 128;
        // i / (nSteps - 1) runs from 0 to 1, so both endpoint times are included.
        for (int i = 0; i < nSteps; ++i) {
            Transform t = new Transform();
            float time = Functions.Lerp(i / (float) (nSteps - 1), startTime, endTime);
            interpolate(time, t);
            if (useInverse) {
                t = t.inverse();
            }
            ret = BBox.Union(ret, t.transform(b));
        }
        return ret;
    }

    public void transform(Ray r, Ray tr) {
        if (!actuallyAnimated || r.time <= startTime) {
            startTransform.transform(r, tr);
        } else if (r.time >= endTime) {
            endTransform.transform(r, tr);
        } else {
            Transform t = new Transform();
            interpolate(r.time, t);
            t.transform(r, tr);
        }
        // The result keeps the input ray's time.
        tr.time = r.time;
    }

    public void transform(RayDifferential r, RayDifferential tr) {
        if (!actuallyAnimated || r.time <= startTime) {
            startTransform.transform(r, tr);
        } else if (r.time >= endTime) {
            endTransform.transform(r, tr);
        } else {
            Transform t = new Transform();
            interpolate(r.time, t);
            t.transform(r, tr);
        }
        tr.time = r.time;
    }

    public Ray transform(Ray r) {
        Ray ret = new Ray();
        transform(r, ret);
        return ret;
    }

    @Override
    public String toString() {
        return "AnimatedTransform{" + startTransform + "}";
    }
}
