/*
 * Generates perspective camera rays. A film sample is mapped by rasterToCamera onto the image
 * plane, and a ray from the camera-space origin is aimed through that point. With a positive lens
 * radius, the ray is re-aimed from a lens-disk sample toward where the pinhole ray meets the focal
 * plane. Shutter time is set before cameraToWorld converts the ray, and the differential variant
 * adds neighbour-pixel directions built from the two precomputed camera-space offsets.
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
import org.quavinix.core.RayDifferential;
import org.quavinix.core.Transform;
import org.quavinix.core.Vector;

/**
 * Pinhole or thin-lens perspective camera. Pinhole rays start at the camera-space origin.
 */
public class PerspectiveCamera extends ProjectiveCamera {

    /**
     * Points are transformed and then subtracted, rather than transforming a Vector, so any
     * translation in rasterToCamera cancels. The result is the camera-space step for one raster
     * pixel in x, and the next field does the same in y.
     */
    private Vector dxCamera = rasterToCamera.transform(new Point(1, 0, 0)).subV(rasterToCamera.transform(new Point()));
    private Vector dyCamera = rasterToCamera.transform(new Point(0, 1, 0)).subV(rasterToCamera.transform(new Point()));

    public PerspectiveCamera(AnimatedTransform cam2world,
            float[] screenWindow, float sopen, float sclose,
            float lensr, float focald, float fov, Film f) {
        this(cam2world, screenWindow, 0.01f, 100f, sopen, sclose, lensr, focald, fov, f);
    }

    public PerspectiveCamera(AnimatedTransform cam2world,
            float[] screenWindow, float znear, float zfar, float sopen, float sclose,
            float lensr, float focald, float fov, Film f) {
        super(cam2world,
                Transform.Perspective(fov, znear, zfar),
                screenWindow, sopen, sclose, lensr, focald, f);
    }

    @Override
    public float generateRay(CameraSample sample, Ray ray) {
        // Find camera ray for _sample.time_
        // Generate raster and camera samples
        Point Pras = new Point(sample.imageX, sample.imageY, 0);
        Point Pcamera = new Point();
        rasterToCamera.transform(Pras, Pcamera);
        ray.setTo(new Point(0, 0, 0), new Vector(Pcamera).normalize(),
                0.f, Float.POSITIVE_INFINITY);
        // Modify ray for depth of field
        if (lensRadius > 0.) {
            // Sample point on lens
            float[] lensUV = new float[2];
            MonteCarlo.ConcentricSampleDisk(sample.lensU, sample.lensV, lensUV);
            lensUV[0] *= lensRadius;
            lensUV[1] *= lensRadius;
            // Compute point on plane of focus
            float ft = focalDistance / ray.d.z;
            Point Pfocus = ray.getPoint(ft);
            // Update ray for effect of lens
            ray.o.setTo(lensUV[0], lensUV[1], 0.f);
            ray.d.setTo(Pfocus.sub(ray.o).normalize());
        }
        ray.time = Functions.Lerp(sample.time, shutterOpen, shutterClose);
        cameraToWorld.transform(ray, ray);
        return 1.f;
    }

    @Override
    public float generateRayDifferential(CameraSample sample, RayDifferential ray) {
        Point Pras = new Point(sample.imageX, sample.imageY, 0);
        Point Pcamera = new Point();
        rasterToCamera.transform(Pras, Pcamera);
        Vector dir = new Vector(Pcamera.x, Pcamera.y, Pcamera.z).normalize();
        ray.setTo(new Point(0, 0, 0), dir, 0.f, Float.POSITIVE_INFINITY);
        if (lensRadius > 0.) {
            float lensUV[] = new float[2];
            // Sample point on lens
            MonteCarlo.ConcentricSampleDisk(sample.lensU, sample.lensV, lensUV);
            lensUV[0] *= lensRadius;
            lensUV[1] *= lensRadius;
            // Compute point on plane of focus
            float ft = focalDistance / ray.d.z;
            Point Pfocus = ray.getPoint(ft);
            // Update ray for effect of lens
            ray.o.setTo(lensUV[0], lensUV[1], 0.f);
            ray.d.setTo(Pfocus.subV(ray.o).normalize());
        }
        // setTo copies into the existing origin objects, so rxOrigin and ryOrigin must already be
        // non-null.
        ray.rxOrigin.setTo(ray.o);
        ray.ryOrigin.setTo(ray.o);
        // Neighbour directions are Pcamera plus one pixel step, normalized. They ignore the lens
        // sample, so they stay pinhole directions even when depth of field is on.
        ray.rxDirection = new Vector(Pcamera).add(dxCamera).normalize();
        ray.ryDirection = new Vector(Pcamera).add(dyCamera).normalize();
       
        ray.time = Functions.Lerp(sample.time, shutterOpen, shutterClose);
        cameraToWorld.transform(ray, ray);
        ray.hasDifferentials = true;
        return 1.f;
    }
}
