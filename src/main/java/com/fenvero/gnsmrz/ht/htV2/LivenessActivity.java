/*
 * Runs a silent face liveness check on camera frames. onPostCreate initialises the SDK with the
 * listener below, and its onInitialized callback sets detectEnabled so that onPreviewFrame starts
 * feeding each frame. Each frame goes to SilentLivenessApi.inputData together with a centred
 * detection rectangle mapped into camera frame coordinates. Status callbacks refresh tipsView at
 * most every 300 ms. A final result or an error clears detectEnabled, stores faceBitmap or
 * errorCode, and posts a message with what 0 (pass), 1 (SDK error) or 2 (failed check). The
 * handler hands that message to onResult, which subclasses override.
 */
package com.fenvero.gnsmrz.ht.htV2;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.ht.htV2.camera.SenseCameraPreview;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.common.util.ImageUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

public class LivenessActivity extends AbstractSilentLivenessActivity {

    /**
     * Cropped face from the last passed check. It is set only on an OK result with an image and a
     * face box, yet the handler passes it with every message, so on messages 1 and 2 it may be
     * null or an older crop.
     */
    private Bitmap faceBitmap;
    /**
     * Code mapped from the SDK ResultCode by ResultCodeMapper, written just before messages 1 and
     * 2 are sent.
     */
    private int errorCode;

    public OnLivenessListener livenessListener = new OnLivenessListener() {

        // Time of the last status update that was shown, in elapsedRealtime milliseconds, used to
        // drop updates that arrive less than 300 ms apart.
        private long lastStatusTime = 0;

        //SDK 初始化完成
        @Override
        public final void onInitialized() {
            // Until this flag is set, onPreviewFrame returns without sending frames, so no data
            // reaches the SDK before it is ready.
            detectEnabled = true;
        }

        /**
         * 错误信息回调
         *
         * @param resultCode 错误码
         */
        @Override
        public final void onError(ResultCode resultCode) {

            // Clearing the flag stops further frames from being sent once the SDK has failed.
            detectEnabled = false;
            errorCode=ResultCodeMapper.toCode(resultCode);
            handler.sendEmptyMessage(1);

        }

        /**
         * 活体检测结果回调
         *
         * @param resultCode         检测结果码
         * @param imageData          图片数据
         * @param currentImageDatas  人脸图片列表
         * @param faceBound          人脸区域，可能为null
         */
        @Override
        public final void onDetectOver(ResultCode resultCode, byte[] imageData, List<byte[]> currentImageDatas,
                                       Rect faceBound) {

            detectEnabled = false;

            if(currentImageDatas != null && !currentImageDatas.isEmpty()){
                // The first face image is written to imagePath for every result, failures
                // included, before the result is examined.
                ImageUtil.saveBitmapToFile(BitmapFactory.decodeByteArray(currentImageDatas.get(0), 0, currentImageDatas.get(0).length), imagePath);
            }
            switch (resultCode) {
                case OK:
                    if(currentImageDatas != null && !currentImageDatas.isEmpty()) {
                        if (faceBound != null) {
                            //保存图片
                            Bitmap source = BitmapFactory.decodeByteArray(currentImageDatas.get(0), 0, currentImageDatas.get(0).length);
                            // Widens the SDK face box by 30 px on the left, right and bottom and
                            // by 70 px on the top; for example, box (100,200,300,400) becomes
                            // (70,130,330,430).
                            Rect target = new Rect(faceBound.left - 30, faceBound.top - 70, faceBound.right + 30, faceBound.bottom + 30);
                            // Each edge is clamped to the decoded image so that createBitmap gets
                            // a region inside the source; for example, a top of -40 becomes 0.
                            int left = target.left < 0 ? 0 : target.left;
                            int top = target.top < 0 ? 0 : target.top;
                            int right = target.right > source.getWidth() ? source.getWidth() : target.right;
                            int bottom = target.bottom > source.getHeight() ? source.getHeight() : target.bottom;
                            faceBitmap = Bitmap.createBitmap(source, left, top, right - left, bottom - top);
                            // Message 0 is sent only when there is an image and a face box. An OK
                            // result without these falls through and is reported as a failed check.
                            handler.sendEmptyMessage(0);
                            break;
                        }
                    }
                default:
                    //检测不通过
                    errorCode=ResultCodeMapper.toCode(resultCode);
                    // Message 2 means the face failed detection, and message 1 means an SDK error.
                    // errorCode is set before sending, so the handler reads the current value.
                    handler.sendEmptyMessage(2);
            }

        }

        /**
         * 返回人脸的遮挡状态和跟踪状态
         *
         * @param trackingStatus   跟踪状态
         * @param faceOcclusion    {@link FaceOcclusion} 各个部分遮挡状态
         * @param rotateStatus     距离状态，-1 过近，1 过远
         */
        @Override
        public final void onStatusUpdate(int trackingStatus, FaceOcclusion faceOcclusion,
                                         int rotateStatus) {
            // lastStatusTime changes only when an update is shown, so at most one tip is shown in
            // any 300 ms window and the rest are dropped.
            if ((SystemClock.elapsedRealtime() - this.lastStatusTime) < 300) {
                //控制返回频率300ms
                return;
            }

            // Branch order sets priority: tracking status 1 comes first, then "too close", then
            // tracking status 2, then occlusion (3), and "too far" only after occlusion.
            tipsView.setText(R.string.ht_msg);
            if (trackingStatus == 1) {
                tipsView.setText(R.string.ht_msg);
            } else if (rotateStatus == -1) {
                //距离太近
                tipsView.setText(R.string.common_face_too_close);
            } else if (trackingStatus == 2) {
                tipsView.setText(R.string.ht_msg);
            } else if (trackingStatus == 3) {
                //人脸遮挡
                StringBuilder occlusions = new StringBuilder();
                // Tracks whether a part name has been appended, so that "、" is placed only between
                // names; eye and mouth covered gives "eye、mouth" with no leading separator.
                boolean isHasPreOcclusion = false;
                if (faceOcclusion.getBrowOcclusionState() == 2) {
                    //眉毛遮挡
                    occlusions.append(getString(R.string.common_tracking_covered_brow));
                    isHasPreOcclusion = true;
                }
                if (faceOcclusion.getEyeOcclusionState() == 2) {
                    //眼睛遮挡
                    occlusions.append(isHasPreOcclusion ? "、" : "");
                    occlusions.append(getString(R.string.common_tracking_covered_eye));
                    isHasPreOcclusion = true;
                }
                if (faceOcclusion.getNoseOcclusionState() == 2) {
                    //鼻子遮挡
                    occlusions.append(isHasPreOcclusion ? "、" : "");
                    occlusions.append(getString(R.string.common_tracking_covered_nose));
                    isHasPreOcclusion = true;
                }
                if (faceOcclusion.getMouthOcclusionState() == 2) {
                    occlusions.append(isHasPreOcclusion ? "、" : "");
                    occlusions.append(getString(R.string.common_tracking_covered_mouth));
                }
                // If no part reports state 2, the covered message is formatted with an empty
                // string.
                tipsView.setText(getString(R.string.common_tracking_covered, occlusions.toString()));
            } else if (rotateStatus == 1) {
                //距离太远
                tipsView.setText(R.string.common_face_too_far);
            } else {
                tipsView.setText(R.string.common_detecting);
            }
            this.lastStatusTime = SystemClock.elapsedRealtime();
        }
    };

    //检测结果由子类处理
    public void onResult(Bitmap faceBitmap,int what,int errorCode) {
    }

    /**
     * Runs on the thread that created the activity, and it reads faceBitmap and errorCode when the
     * message is handled, not when it was sent.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onResult(faceBitmap,msg.what,errorCode);
        }
    };

    /***
     * 页面创建后接入
     */
    public final void initEngine(){

        // The licence and model are loaded from resourceDir, and livenessListener receives all
        // later SDK callbacks.
        SilentLivenessApi.init(this, resourceDir + "SenseID_Liveness.lic",
                resourceDir + "SenseID_Silent_Liveness.model", livenessListener);

        SilentLivenessApi.setFaceDistanceRate(0.4f, 0.8f);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after onCreate completes, so the engine starts only once the activity is set up.
        initEngine();
    }

    /**
     * 相机每一帧数据回调
     *
     * @param data   NV21图片数据
     * @param camera Camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are ignored before onInitialized and after any result or error.
        if (!detectEnabled) {
            return;
        }


        int screenW = cameraPreview.getWidth();
        int screenH = cameraPreview.getHeight();

        //优先使用父布局的尺寸
        ViewParent parent = cameraPreview.getParent();
        // When the preview has a parent, its size replaces the preview's own width and height.
        if(parent != null){
            View parentView = (View) parent;
            screenW = parentView.getWidth();
            screenH = parentView.getHeight();
        }

        // The middle two thirds on each axis; for a 1080x1920 parent this gives
        // (180,320,900,1600).
        Rect detectionRect = new Rect(screenW/6, screenH/6, screenW/6*5, screenH/6*5);

        PixelFormat pixelFormat = PixelFormat.NV21;
        Size frameSize = cameraController.previewSize;

        SenseCameraPreview preview = cameraPreview;

        int previewWidth = preview.getWidth();
        int previewHeight = preview.getHeight();
        float hScale;
        float vScale;
        // rotation is a quarter-turn count, so 1 becomes 90 degrees.
        int degrees = preview.cameraController.rotation * 90;
        switch (degrees) {
            case 90:
            case 270:
                // At 90 or 270 degrees the frame is turned on screen, so the frame height spans
                // the view width and the frame width spans the view height.
                hScale = (float) preview.cameraController.previewSize.getHeight() / previewWidth;
                vScale = (float) preview.cameraController.previewSize.getWidth() / previewHeight;
                break;
            default:

                hScale = (float) preview.cameraController.previewSize.getWidth() / previewWidth;
                vScale = (float) preview.cameraController.previewSize.getHeight() / previewHeight;
                break;

        }
        // Keeps the smaller scale and applies it to both axes. With a 1280x720 frame at 90 degrees
        // in a 1080x2160 view, hScale is 720/1080≈0.667 and vScale is 1280/2160≈0.593, so 0.593 is
        // used.
        if (!(hScale < vScale)) {
            hScale = vScale;
        }
        // Adding 0.5 before the int cast rounds each edge to the nearest pixel of the frame.
        preview.previewRect = new Rect((int) (detectionRect.left * hScale + 0.5f), (int) (detectionRect.top * hScale + 0.5f),
            (int) (detectionRect.right * hScale + 0.5f), (int) (detectionRect.bottom * hScale + 0.5f));

        Rect previewRect = preview.previewRect;

        Rect rotateRect = new Rect(previewRect);

        switch (degrees) {
            case 90:
                // Turns the rectangle back into unrotated frame coordinates, with H the frame
                // height; for H=720, (107,190,533,949) becomes (190,187,949,613).
                rotateRect = new Rect(previewRect.top, preview.cameraController.previewSize.getHeight() - previewRect.right, previewRect.bottom,
                    preview.cameraController.previewSize.getHeight() - previewRect.left);
                break;
            case 180:
                rotateRect = new Rect(preview.cameraController.previewSize.getWidth() - previewRect.right,
                    preview.cameraController.previewSize.getHeight() - previewRect.bottom, preview.cameraController.previewSize.getWidth() - previewRect.left,
                    preview.cameraController.previewSize.getHeight() - previewRect.top);
                break;
            case 270:
                rotateRect = new Rect(preview.cameraController.previewSize.getWidth() - previewRect.bottom, previewRect.left,
                    preview.cameraController.previewSize.getWidth() - previewRect.top, previewRect.right);
                break;
        }

        // Only the front camera is mirrored. Every other value passes the rotated rectangle through
        // unchanged.
        if (cameraPreview.cameraController.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotateRect = new Rect(rotateRect);
        } else {
            //前置摄像头需做镜像
            switch (degrees) {
                // Front camera frames are mirrored: at 0 or 180 degrees the rectangle is flipped
                // across the frame width, and at 90 or 270 degrees across the frame height.
                case 0:
                case 180:
                    rotateRect = new Rect(preview.cameraController.previewSize.getWidth() - rotateRect.right,
                        (rotateRect.top), preview.cameraController.previewSize.getWidth() - rotateRect.left,
                        rotateRect.bottom);
                    break;
                case 90:
                case 270:
                    rotateRect = new Rect(rotateRect.left,
                        (preview.cameraController.previewSize.getHeight() - rotateRect.bottom),
                        (rotateRect.right),
                        (preview.cameraController.previewSize.getHeight() - rotateRect.top));
                    break;
                default:
                    rotateRect = new Rect(rotateRect);

            }


        }
        // The rotation in degrees is passed again so that the SDK can orient the NV21 frame the
        // same way the rectangle was mapped.
        SilentLivenessApi.inputData(data, pixelFormat, frameSize,  rotateRect, true, cameraController.rotation * 90);
    }
}
