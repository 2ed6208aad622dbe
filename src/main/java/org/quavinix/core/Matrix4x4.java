/*
 * Stores a 4x4 float matrix and provides copying, transposing, multiplying and inverting. Every
 * operation except setTo returns a new matrix and leaves its operands unchanged; setTo overwrites
 * this matrix's existing rows. Equality and hashing follow the entries, so two matrices with the
 * same values compare equal.
 */
package org.quavinix.core;

import java.util.Arrays;

/**
 * A 4x4 matrix of floats, m[row][column].
 */
public class Matrix4x4 implements Cloneable {

    public float[][] m;

    /**
     * The identity matrix.
     */
    public Matrix4x4() {
        m = new float[4][4];
        // New float arrays start at 0, so setting the diagonal yields the identity.
        m[0][0] = m[1][1] = m[2][2] = m[3][3] = 1.f;
    }

    /**
     * Copies the given rows.
     */
    public Matrix4x4(float[][] mat) {
        m = new float[4][];
        for (int i = 0; i < 4; ++i) {
            // Each row is cloned so the new matrix shares no storage with mat, which needs at
            // least four rows.
            m[i] = mat[i].clone();
        }
    }

    /**
     * The values are given row by row.
     */
    public Matrix4x4(float t00, float t01, float t02, float t03,
            float t10, float t11, float t12, float t13,
            float t20, float t21, float t22, float t23,
            float t30, float t31, float t32, float t33) {
        m = new float[][]{
            {t00, t01, t02, t03},
            {t10, t11, t12, t13},
            {t20, t21, t22, t23},
            {t30, t31, t32, t33}};
    }

    public Matrix4x4 setTo(Matrix4x4 that) {
        for (int i = 0; i < 4; ++i) {
            System.arraycopy(that.m[i], 0, m[i], 0, 4);
        }
        return this;
    }

    @Override
    public Matrix4x4 clone() {
        return new Matrix4x4(m);
    }

    public Matrix4x4 transpose() {
        return new Matrix4x4(
                m[0][0], m[1][0], m[2][0], m[3][0],
                m[0][1], m[1][1], m[2][1], m[3][1],
                m[0][2], m[1][2], m[2][2], m[3][2],
                m[0][3], m[1][3], m[2][3], m[3][3]);
    }

    /**
     * @return the product m1 * m2
     */
    public static Matrix4x4 Mul(Matrix4x4 m1, Matrix4x4 m2) {
        Matrix4x4 r = new Matrix4x4();
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                // Row i of m1 dotted with column j of m2; r starts as the identity, but every
                // entry is overwritten.
                r.m[i][j] = m1.m[i][0] * m2.m[0][j]
                        + m1.m[i][1] * m2.m[1][j]
                        + m1.m[i][2] * m2.m[2][j]
                        + m1.m[i][3] * m2.m[3][j];
            }
        }
        return r;
    }

    /**
     * @return the product this * m2
     */
    public Matrix4x4 mul(Matrix4x4 m2) {
        return Mul(this, m2);
    }

    /**
     * Gauss-Jordan elimination with full pivoting.
     *
     * @throws ArithmeticException if the matrix is singular
     */
    public Matrix4x4 inverse() {
        int[] indxc = new int[4], indxr = new int[4];
        int[] ipiv = new int[4];
        // Works on a copy, so this matrix stays unchanged; elimination happens in place and the
        // copy ends up holding the inverse.
        float[][] minv = new Matrix4x4(m).m;
        for (int i = 0; i < 4; i++) {
            int irow = -1, icol = -1;
            float big = 0.f;
            // Choose pivot
            for (int j = 0; j < 4; j++) {
                // ipiv counts how often each index has served as the pivot column. Rows and
                // columns already used are skipped, and the largest remaining absolute entry
                // becomes the pivot.
                if (ipiv[j] != 1) {
                    for (int k = 0; k < 4; k++) {
                        if (ipiv[k] == 0) {
                            if (Math.abs(minv[j][k]) >= big) {
                                big = Math.abs(minv[j][k]);
                                irow = j;
                                icol = k;
                            }
                        } else if (ipiv[k] > 1) {
                            // A count above 1 means a column was chosen twice.
                            throw new ArithmeticException("Singular matrix in Matrix4x4.inverse");
                        }
                    }
                }
            }
            ++ipiv[icol];
            // Swap rows irow and icol for pivot
            if (irow != icol) {
                // Swapping whole row arrays moves the pivot onto the diagonal at (icol, icol);
                // indxr and indxc record the swap so it can be undone later.
                float[] tmp = minv[irow];
                minv[irow] = minv[icol];
                minv[icol] = tmp;
            }
            indxr[i] = irow;
            indxc[i] = icol;
            if (minv[icol][icol] == 0.f) {
                throw new ArithmeticException("Singular matrix in Matrix4x4.inverse");
            }
            // Set m[icol][icol] to one by scaling row icol appropriately
            float pivinv = 1.f / minv[icol][icol];
            // Setting the pivot slot to 1 before scaling leaves pivinv there, which is that
            // column's entry of the inverse in the in-place scheme.
            minv[icol][icol] = 1.f;
            for (int j = 0; j < 4; j++) {
                minv[icol][j] *= pivinv;
            }
            // Subtract this row from others to zero out their columns
            for (int j = 0; j < 4; j++) {
                if (j != icol) {
                    float save = minv[j][icol];
                    // Zeroing before the subtraction leaves -save * pivinv in this slot, which is
                    // again the inverse's entry rather than the eliminated 0.
                    minv[j][icol] = 0;
                    for (int k = 0; k < 4; k++) {
                        minv[j][k] -= minv[icol][k] * save;
                    }
                }
            }
        }
        // Swap columns to reflect permutation
        for (int j = 3; j >= 0; j--) {
            // The row swaps act on the inverse as column swaps, and they are undone here in
            // reverse order of the steps.
            if (indxr[j] != indxc[j]) {
                for (int k = 0; k < 4; k++) {
                    float tmp = minv[k][indxr[j]];
                    minv[k][indxr[j]] = minv[k][indxc[j]];
                    minv[k][indxc[j]] = tmp;
                }
            }
        }
        return new Matrix4x4(minv);
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.deepEquals compares floats by bit pattern, so NaN equals NaN and 0.0 differs from
        // -0.0; hashCode follows the same rule.
        return obj instanceof Matrix4x4 && Arrays.deepEquals(m, ((Matrix4x4) obj).m);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(m);
    }

    @Override
    public String toString() {
        return "Matrix4x4" + Arrays.deepToString(m);
    }
}
