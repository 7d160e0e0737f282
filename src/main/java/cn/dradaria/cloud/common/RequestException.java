/*
 * Carries an ErrorCode next to the usual message. The code is chosen from a wrapped failure, a
 * parsed server response, a raw code or a given ErrorCode.
 */
package cn.dradaria.cloud.common;

import cn.dradaria.cloud.utils.NBResponse;

import java.util.concurrent.ExecutionException;

public class RequestException extends Exception {
    private final ErrorCode errorCode;

    public RequestException(Throwable throwable) {

        super(throwable);

        // An ExecutionException built from a cause takes the cause's toString as its message,
        // which starts with the class name, so the Volley error type is matched as text. Null,
        // InterruptedException and anything else become UNKNOWN_ERROR.
        if (throwable != null && throwable.getMessage() != null && throwable instanceof ExecutionException && throwable.getMessage().contains("com.android.volley.NoConnectionError")) {
            errorCode = ErrorCode.NETWORK_UNAVAILABLE;
        }else if (throwable != null && throwable.getMessage() != null && throwable instanceof ExecutionException && throwable.getMessage().contains("com.android.volley.NetworkError")) {
            errorCode = ErrorCode.NETWORK_ERROR;
        }else{
            errorCode = ErrorCode.UNKNOWN_ERROR;
        }
    }

    /**
     * The server's own message is kept even when its code is unlisted and maps to UNKNOWN_ERROR.
     */
    public RequestException(NBResponse response) {
        super(response.getMessage());
        errorCode = ErrorCode.fromCode(response.getCode());
    }

    public RequestException(int code, String message) {
        super(message);
        errorCode = ErrorCode.fromCode(code);
    }

    public RequestException(ErrorCode errorCode) {
        super(errorCode.getMessage(null));
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
