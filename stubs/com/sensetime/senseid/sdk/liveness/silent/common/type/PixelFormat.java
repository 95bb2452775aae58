// Stand-in for the face-liveness SDK's PixelFormat: the layout of the frames given to inputData.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum PixelFormat {
    NV21
}
