// Stand-in for the face-liveness SDK's SilentLivenessApi: a plain stand-in, not a detection engine. It reads
// no licence or model file; after init the first well-formed NV21 frame is reported as a live face, with the
// frame itself as the image and the given detection rectangle as the face box. A run with no result within the
// detect timeout after init ends with ERROR_TIMEOUT on the main thread.
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SilentLivenessApi {
    private static OnLivenessListener listener;
    private static boolean running;
    private static long detectTimeout;
    private static long initTime;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Does nothing once the run has ended; the next init replaces it. */
    private static final Runnable timeoutCheck = new Runnable() {
        @Override
        public void run() {
            if (running) {
                running = false;
                listener.onError(ResultCode.ERROR_TIMEOUT);
            }
        }
    };
    private static float faceDistanceRateMin;
    private static float faceDistanceRateMax;

    /** The licence and model paths are taken as given and not read. */
    public static void init(Context context, String licensePath, String modelPath, OnLivenessListener livenessListener) {
        listener = livenessListener;
        running = true;
        initTime = SystemClock.uptimeMillis();
        scheduleTimeout();
        listener.onInitialized();
    }

    /** Applies to the run in progress too, counted from its init. */
    public static void setDetectTimeout(long timeout) {
        detectTimeout = timeout;
        if (running) {
            scheduleTimeout();
        }
    }

    private static void scheduleTimeout() {
        mainHandler.removeCallbacks(timeoutCheck);
        if (detectTimeout > 0) {
            mainHandler.postAtTime(timeoutCheck, initTime + detectTimeout);
        }
    }

    public static void setFaceDistanceRate(float min, float max) {
        faceDistanceRateMin = min;
        faceDistanceRateMax = max;
    }

    public static void cancel() {
        running = false;
    }

    /**
     * Reports one status update and then the end of the detection for the first frame after init; later
     * frames are ignored until the next init. A frame whose length is not width*height*3/2 is an error.
     */
    public static void inputData(byte[] data, PixelFormat format, Size size, Rect detectRect, boolean isFrontCamera, int rotation) {
        if (!running) {
            return;
        }
        int width = size.getWidth();
        int height = size.getHeight();
        if (data == null || data.length != width * height * 3 / 2) {
            running = false;
            listener.onError(ResultCode.ERROR_INVALID_ARGUMENTS);
            return;
        }
        listener.onStatusUpdate(0, new FaceOcclusion(0, 0, 0, 0), 0);
        running = false;
        byte[] image = toJpeg(data, width, height);
        List<byte[]> images = new ArrayList<>();
        images.add(image);
        listener.onDetectOver(ResultCode.OK, image, images, new Rect(detectRect));
    }

    /** Encodes the NV21 frame's pixels as JPEG (converted by hand: YuvImage encodes nothing under Robolectric). */
    private static byte[] toJpeg(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = nv21[row * width + col] & 0xff;
                // V and U follow the Y plane, interleaved, one pair for each 2x2 block.
                int uv = width * height + (row >> 1) * width + (col & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(Math.round(y + 1.402f * v));
                int g = clamp(Math.round(y - 0.344f * u - 0.714f * v));
                int b = clamp(Math.round(y + 1.772f * u));
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
