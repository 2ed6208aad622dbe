/*
 * Builds orthographic camera rays whose near and far planes come from the constructor. The raster
 * point is mapped to camera space and, with a positive lens radius, shifted across a lens disk and
 * aimed at a focal point. The ray is then limited to the hither-to-yon span before cameraToWorld
 * moves it to world space.
 */
package org.quavinix.cameras;

import org.quavinix.core.AnimatedTransform;
import org.quavinix.core.CameraSample;
import org.quavinix.core.Film;
import org.quavinix.core.Functions;
import org.quavinix.core.MonteCarlo;
import org.quavinix.core.Point;
import org.quavinix.core.ProjectiveCamera;
import org.quavinix.core.Ray;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

public class OrthographicCamera extends ProjectiveCamera {
    private float clipHither, clipYon;

    public OrthographicCamera(AnimatedTransform cam2world, float[] screen,
            float hither, float yon, float sopen, float sclose,
            float lensr, float focald, Film film) {
        super(cam2world, Transform.Orthographic(hither, yon),
                screen, sopen, sclose, lensr, focald, film);
        this.clipHither = hither;
        this.clipYon = yon;
    }
    
    @Override
    public float generateRay(CameraSample sample, Ray ray) {
        // Generate raster and camera samples
        Point pRas = new Point(sample.imageX, sample.imageY, 0.f);
        Point pCamera = new Point();
        rasterToCamera.transform(pRas, pCamera);
        ray.o = pCamera;
        ray.d = new Vector(0, 0, 1);
        ray.time = Functions.Lerp(sample.time, shutterOpen, shutterClose);
        // Modify ray for depth of field
        if (lensRadius > 0.f) {
            float[] lensUV = new float[2];
            // Sample point on lens
            MonteCarlo.ConcentricSampleDisk(sample.lensU, sample.lensV, lensUV);
            lensUV[0] *= lensRadius;
            lensUV[1] *= lensRadius;
            // Compute point on plane of focus
            float ft = (focalDistance - clipHither) / ray.d.z;
            Point pFocus = ray.getPoint(ft);
            // Update ray for effect of lens
            ray.o.x += lensUV[0];
            ray.o.y += lensUV[1];
            ray.d.setTo(pFocus.subV(ray.o));
        }
        ray.mint = 0.f;
        // The span is relative to an origin on the near plane, so hither 1 and yon 100 give maxt
        // 99. Normalizing afterwards covers both the straight and the lensed direction.
        ray.maxt = clipYon - clipHither;
        ray.d = ray.d.normalize();
        cameraToWorld.transform(ray, ray);
        return 1.f;
    }
}
