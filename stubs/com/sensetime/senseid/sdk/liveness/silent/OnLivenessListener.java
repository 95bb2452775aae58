// Stand-in for the face-liveness SDK's com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener:
// the callbacks SilentLivenessApi reports to.
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

public interface OnLivenessListener {
    void onInitialized();

    void onError(ResultCode resultCode);

    void onDetectOver(ResultCode resultCode, byte[] imageData, List<byte[]> currentImageDatas, Rect faceBound);

    void onStatusUpdate(int trackingStatus, FaceOcclusion faceOcclusion, int rotateStatus);
}
