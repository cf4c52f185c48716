// STAND-IN, not the real iFlytek MSC SDK. Result codes of this stand-in; only SUCCESS is used.
package com.iflytek.cloud;

public final class ErrorCode {
    public static final int SUCCESS = 0;

    private ErrorCode() {
    }
}
