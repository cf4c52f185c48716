// STAND-IN, not the real iFlytek MSC SDK. Told the result of setting up a RecognizerDialog; the
// stand-in always reports ErrorCode.SUCCESS.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
