/*
 * Maps SDK result codes to the app's numeric error codes with a fixed switch.
 */
package com.fenvero.gnsmrz.ht.htV2;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

/**
 * 检测结果码转换为 ErrorMessages 的错误码
 */
public final class ResultCodeMapper {

    public static int toCode(ResultCode resultCode) {
        // A null resultCode makes the switch throw NullPointerException.
        switch (resultCode) {
            case ERROR_CANCELED:
                return 0;
            case ERROR_PERMISSION_DENIED:
                return 2;
            case ERROR_LICENSE_FILE_NOT_FOUND:
                return 4;
            case ERROR_WRONG_STATE:
                return 5;
            case ERROR_LICENSE_EXPIRE:
                return 6;
            case ERROR_PACKAGE_NAME_MISMATCH:
                return 7;
            case ERROR_LICENSE_INVALID:
                return 8;
            case ERROR_TIMEOUT:
                return 9;
            case ERROR_MODEL_INVALID:
                return 10;
            case ERROR_MODEL_FILE_NOT_FOUND:
                return 11;
            case ERROR_API_KEY_INVALID:
                return 12;
            case ERROR_SERVER:
                return 14;
            case ERROR_NETWORK_TIMEOUT:
                return 20;
            case ERROR_INVALID_ARGUMENTS:
                return 21;
            // Every code not listed becomes 15; the values 1, 3, 13 and 16 to 19 are never
            // returned.
            default:
                //检测失败
                return 15;
        }
    }
}
