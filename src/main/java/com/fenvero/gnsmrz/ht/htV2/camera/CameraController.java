/*
 * Opens a camera in its constructor, picks an NV21 preview size near 640 by 480, and works out
 * both the on-screen orientation and the rotation that frames need. start attaches the surface and
 * the frame callback; stop releases the camera, after which the instance cannot be started again.
 */
package com.fenvero.gnsmrz.ht.htV2.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;
import java.util.List;

/**
 * 相机控制：打开前置摄像头（没有则打开第一个），预览帧交给回调
 */
public class CameraController {

    public Size previewSize;
    public int facing;
    //预览帧需转正的角度，以90度为单位
    public int rotation;
    private Camera camera;
    private final Camera.PreviewCallback previewCallback;

    public CameraController(Activity activity, Camera.PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stays 0 when no front camera exists.
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // Read again because, after a loop that finds no front camera, info holds the last
        // camera's data.
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);
        facing = info.facing;

        // Takes the supported size nearest to 640x480 in pixel count.
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = sizes.get(0);
        for (Camera.Size s : sizes) {
            // Compares pixel counts against 307200: 720x480 (345600) is 38400 away and beats
            // 800x480 at 76800; on a tie the earlier size stays.
            if (Math.abs(s.width * s.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
                best = s;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        previewSize = new Size(best.width, best.height);

        int displayDegrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        int degrees;
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor 270 with the display rotated 90 gives 0; sensor 270 upright
            // gives 270 and a display orientation of 90.
            degrees = (info.orientation + displayDegrees) % 360;
            //前置摄像头预览是镜像的
            camera.setDisplayOrientation((360 - degrees) % 360);
        } else {
            degrees = (info.orientation - displayDegrees + 360) % 360;
            camera.setDisplayOrientation(degrees);
        }
        // Ranges 0 to 3, since both sensor and display angles are multiples of 90.
        rotation = degrees / 90;
    }

    public void start(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
    }

    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
