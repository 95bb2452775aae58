/*
 * Hosts a single SurfaceView and starts the camera only when two flags are both true:
 * startPending, which the caller sets, and surfaceReady, which the surface callback sets. Both
 * surfaceCreated and onLayout try to start, so whichever runs last opens the preview. onLayout
 * sizes the surface to the camera's aspect ratio, and the requestLayout after a start runs that
 * sizing again with the now known preview size.
 */
package com.fenvero.gnsmrz.ht.htV2.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.IOException;

public class SenseCameraPreview extends ViewGroup {


    public CameraController cameraController;
    /**
     * Written by the liveness activity on each frame, in camera frame coordinates.
     */
    public Rect previewRect = null;
    /**
     * The caller sets this to true after assigning cameraController; it is cleared only after a
     * start that does not throw.
     */
    public boolean startPending;
    private Context context;
    private SurfaceView surfaceView;
    private StartListener startListener;

    private boolean surfaceReady;

    public SenseCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        startPending = false;
        surfaceReady = false;
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public final void stopPreview() {
        if (null != cameraController) {
            cameraController.stop();
        }
    }

    public final void startPreview() throws IOException {
        // When startPending is true, cameraController must be non-null, because it is used here
        // without a check.
        if (startPending && surfaceReady) {
            cameraController.start(surfaceView.getHolder());
            requestLayout();
            startPending = false;

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Without a controller or a preview size, the children are not laid out at all.
        if (null == cameraController) {
            return;
        }
        Size size = cameraController.previewSize;
        if (null == size) {
            return;
        }
        int previewWidth = size.getWidth();
        int previewHeight = size.getHeight();
        int displayOrientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = (displayOrientation == Configuration.ORIENTATION_PORTRAIT);
        // In portrait mode the camera width and height are swapped to match the upright screen.
        if (isPortrait) {
            int tmp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = tmp;

        }
        int previewW;
        int previewH;

        int layoutWidth = r - l;
        int layoutHeight = b - t;

        float layoutRatio = (float) layoutWidth / layoutHeight;
        float previewRatio = (float) previewWidth / previewHeight;
        // A layout narrower than the preview keeps the full height and a wider width. At 1080x2160
        // with a 720x1280 preview, the width becomes 2160*0.5625=1215, so the child runs past the
        // right edge because it is anchored at (0,0).
        if (Float.compare(layoutRatio, previewRatio) <= 0) {
            previewW = (int) (layoutHeight * previewRatio);
            previewH = layoutHeight;
        } else {
            previewW = layoutWidth;
            previewH = (int) (layoutWidth / previewRatio);
        }



        int childLeft = 0;
        int childTop = 0;
        int childRight = previewW;
        int childBottom = previewH;

        final int count =  getChildCount();
        for (int i = 0; i < count; i++) {
            final View child =  getChildAt(i);
            child.layout(childLeft, childTop, childRight, childBottom);
        }

        try {
            // Exceptions are only printed here, and startPending stays true so a later layout or
            // surface creation can try again.
            this.startPreview();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void setStartListener(StartListener listener) {
        this.startListener = listener;
    }

    public interface StartListener {
        void onStart();
    }

    private final class SurfaceCallback implements SurfaceHolder.Callback {
        private SurfaceCallback() {
        }

        @Override
        public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public final void surfaceCreated(SurfaceHolder holder) {
            surfaceReady = true;
            try {
                // startListener is notified only when this start attempt throws.
                SenseCameraPreview.this.startPreview();
            } catch (Exception e) {
                if (SenseCameraPreview.this.startListener != null) {
                    SenseCameraPreview.this.startListener.onStart();
                }
            }
        }

        @Override
        public final void surfaceDestroyed(SurfaceHolder holder) {
            // Later startPreview calls do nothing until a new surface is created.
            surfaceReady = false;
        }
    }
}
