// Stand-in for the face-liveness SDK's ResultCode: OK and the failures that ht.ErrorMessages has texts for.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK,
    ERROR_CANCELED,
    ERROR_PERMISSION_DENIED,
    ERROR_LICENSE_FILE_NOT_FOUND,
    ERROR_WRONG_STATE,
    ERROR_LICENSE_EXPIRE,
    ERROR_PACKAGE_NAME_MISMATCH,
    ERROR_LICENSE_INVALID,
    ERROR_TIMEOUT,
    ERROR_MODEL_INVALID,
    ERROR_MODEL_FILE_NOT_FOUND,
    ERROR_API_KEY_INVALID,
    ERROR_SERVER,
    ERROR_DETECT_FAIL,
    ERROR_NETWORK_TIMEOUT,
    ERROR_INVALID_ARGUMENTS
}
