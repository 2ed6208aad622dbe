package org.quavinix.core;

/**
 * Static sampling helpers: mapping uniform samples to shapes and directions, stratified and
 * low-discrepancy sample patterns, and the power heuristic.
 */
public class MonteCarlo {

    /**
     * Largest float below 1.
     */
    public static final float OneMinusEpsilon = 0x1.fffffep-1f;

    private MonteCarlo() {
    }

    /**
     * Maps (u1, u2) in [0,1)^2 to the unit disk with Shirley's concentric mapping and writes the
     * point to uv[0], uv[1].
     */
    public static void ConcentricSampleDisk(float u1, float u2, float[] uv) {
        // Map uniform random numbers to [-1,1]^2
        float sx = 2 * u1 - 1;
        float sy = 2 * u2 - 1;
        // Handle degeneracy at the origin
        if (sx == 0.f && sy == 0.f) {
            uv[0] = 0.f;
            uv[1] = 0.f;
            return;
        }
        float r, theta;
        if (sx >= -sy) {
            if (sx > sy) {
                // Handle first region of disk
                r = sx;
                if (sy > 0.f) {
                    theta = sy / r;
                } else {
                    theta = 8.f + sy / r;
                }
            } else {
                // Handle second region of disk
                r = sy;
                theta = 2.f - sx / r;
            }
        } else {
            if (sx <= sy) {
                // Handle third region of disk
                r = -sx;
                theta = 4.f - sy / r;
            } else {
                // Handle fourth region of disk
                r = -sy;
                theta = 6.f + sx / r;
            }
        }
        theta *= Functions.PI / 4.f;
        uv[0] = r * (float) Math.cos(theta);
        uv[1] = r * (float) Math.sin(theta);
    }

    public static Vector UniformSampleSphere(float u1, float u2) {
        float z = 1.f - 2.f * u1;
        float r = (float) Math.sqrt(Math.max(0.f, 1.f - z * z));
        float phi = 2.f * Functions.PI * u2;
        return new Vector(r * (float) Math.cos(phi), r * (float) Math.sin(phi), z);
    }

    public static float UniformSpherePdf() {
        return 1.f / (4.f * Functions.PI);
    }

    /**
     * Cosine-weighted direction on the hemisphere around +z (Malley's method).
     */
    public static Vector CosineSampleHemisphere(float u1, float u2) {
        float[] d = new float[2];
        ConcentricSampleDisk(u1, u2, d);
        float z = (float) Math.sqrt(Math.max(0.f, 1.f - d[0] * d[0] - d[1] * d[1]));
        return new Vector(d[0], d[1], z);
    }

    /**
     * Writes nSamples stratified values in [0,1) to samp[offset..offset+nSamples-1].
     */
    public static void StratifiedSample1D(float[] samp, int offset, int nSamples, RNG rng,
            boolean jitter) {
        float invTot = 1.f / nSamples;
        for (int i = 0; i < nSamples; ++i) {
            float delta = jitter ? rng.randomFloat() : 0.5f;
            samp[offset + i] = Math.min((i + delta) * invTot, OneMinusEpsilon);
        }
    }

    /**
     * Writes nx*ny stratified 2D points, as x,y pairs, to samp starting at offset.
     */
    public static void StratifiedSample2D(float[] samp, int offset, int nx, int ny, RNG rng,
            boolean jitter) {
        float dx = 1.f / nx, dy = 1.f / ny;
        for (int y = 0; y < ny; ++y) {
            for (int x = 0; x < nx; ++x) {
                float jx = jitter ? rng.randomFloat() : 0.5f;
                float jy = jitter ? rng.randomFloat() : 0.5f;
                samp[offset++] = Math.min((x + jx) * dx, OneMinusEpsilon);
                samp[offset++] = Math.min((y + jy) * dy, OneMinusEpsilon);
            }
        }
    }

    /**
     * Writes nSamples points of nDim dimensions each to samples starting at offset, stratified
     * in every dimension on its own.
     */
    public static void LatinHypercube(float[] samples, int offset, int nSamples, int nDim,
            RNG rng) {
        // Generate LHS samples along diagonal
        float delta = 1.f / nSamples;
        for (int i = 0; i < nSamples; ++i) {
            for (int j = 0; j < nDim; ++j) {
                samples[offset + nDim * i + j] = Math.min((i + rng.randomFloat()) * delta,
                        OneMinusEpsilon);
            }
        }
        // Permute LHS samples in each dimension
        for (int i = 0; i < nDim; ++i) {
            for (int j = 0; j < nSamples; ++j) {
                int other = j + (int) (rng.randomUInt() % (nSamples - j));
                float tmp = samples[offset + nDim * j + i];
                samples[offset + nDim * j + i] = samples[offset + nDim * other + i];
                samples[offset + nDim * other + i] = tmp;
            }
        }
    }

    /**
     * Fills samples[0 .. nSamples*nPixel-1] with scrambled van der Corput values, shuffled
     * within each pixel's group of nSamples and then shuffled by groups.
     */
    public static void LDShuffleScrambled1D(int nSamples, int nPixel, float[] samples, RNG rng) {
        int scramble = (int) rng.randomUInt();
        for (int i = 0; i < nSamples * nPixel; ++i) {
            samples[i] = VanDerCorput(i, scramble);
        }
        for (int i = 0; i < nPixel; ++i) {
            Shuffle(samples, i * nSamples, nSamples, 1, rng);
        }
        Shuffle(samples, 0, nPixel, nSamples, rng);
    }

    /**
     * Like LDShuffleScrambled1D with (0,2)-sequence points stored as x,y pairs.
     */
    public static void LDShuffleScrambled2D(int nSamples, int nPixel, float[] samples, RNG rng) {
        int scramble0 = (int) rng.randomUInt();
        int scramble1 = (int) rng.randomUInt();
        for (int i = 0; i < nSamples * nPixel; ++i) {
            samples[2 * i] = VanDerCorput(i, scramble0);
            samples[2 * i + 1] = Sobol2(i, scramble1);
        }
        for (int i = 0; i < nPixel; ++i) {
            Shuffle(samples, 2 * i * nSamples, nSamples, 2, rng);
        }
        Shuffle(samples, 0, nPixel, 2 * nSamples, rng);
    }

    /**
     * Shuffles count groups of dims values that start at samp[offset].
     */
    private static void Shuffle(float[] samp, int offset, int count, int dims, RNG rng) {
        for (int i = 0; i < count; ++i) {
            int other = i + (int) (rng.randomUInt() % (count - i));
            for (int j = 0; j < dims; ++j) {
                float tmp = samp[offset + dims * i + j];
                samp[offset + dims * i + j] = samp[offset + dims * other + j];
                samp[offset + dims * other + j] = tmp;
            }
        }
    }

    /**
     * Radical inverse of n in base 2 (bits reversed), xor-scrambled; a value in [0,1).
     */
    public static float VanDerCorput(int n, int scramble) {
        int bits = Integer.reverse(n) ^ scramble;
        return Math.min(((bits >>> 8) & 0xffffff) / (float) (1 << 24), OneMinusEpsilon);
    }

    /**
     * Second dimension of the Sobol' (0,2)-sequence, xor-scrambled; a value in [0,1).
     */
    public static float Sobol2(int n, int scramble) {
        for (int v = 1 << 31; n != 0; n >>>= 1, v ^= v >>> 1) {
            if ((n & 1) != 0) {
                scramble ^= v;
            }
        }
        return Math.min(((scramble >>> 8) & 0xffffff) / (float) (1 << 24), OneMinusEpsilon);
    }

    public static float PowerHeuristic(int nf, float fPdf, int ng, float gPdf) {
        float f = nf * fPdf, g = ng * gPdf;
        return (f * f) / (f * f + g * g);
    }
}
