/*
 * Provides the shared camera screen for liveness detection: onCreate finds the views and fixes the
 * file paths, onResume opens a fresh CameraController with this activity as the frame callback and
 * starts the preview, and onPause stops it. Subclasses implement onPreviewFrame.
 */
package com.fenvero.gnsmrz.ht.htV2;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fenvero.gnsmrz.R;
import com.fenvero.gnsmrz.ht.htV2.camera.CameraController;
import com.fenvero.gnsmrz.ht.htV2.camera.SenseCameraPreview;

import java.io.File;
import java.io.IOException;

/**
 * 活体检测页面：相机预览和检测提示，预览帧由子类交给检测引擎
 */
public abstract class AbstractSilentLivenessActivity extends AppCompatActivity implements Camera.PreviewCallback {

    protected Context context;
    protected TextView tipsView;
    //SDK 初始化完成后才接收预览帧
    protected boolean detectEnabled = false;
    //应用文件目录，以分隔符结尾
    protected String resourceDir;
    //检测图片保存路径
    protected String imagePath;
    protected SenseCameraPreview cameraPreview;
    protected CameraController cameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);
        context = this;
        resourceDir = getFilesDir().getAbsolutePath() + File.separator;
        // Each run writes to the same file name under the app's files directory.
        imagePath = resourceDir + "silent_liveness_image.jpg";
        tipsView = (TextView) findViewById(R.id.tipsTextView);
        cameraPreview = (SenseCameraPreview) findViewById(R.id.cameraPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new controller is made on every resume; it opens the camera in its constructor, and
        // its stop releases that camera for good.
        cameraController = new CameraController(this, this);
        cameraPreview.cameraController = cameraController;
        // The preview starts the camera once its surface exists.
        cameraPreview.startPending = true;
        try {
            cameraPreview.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPreview.stopPreview();
    }
}
