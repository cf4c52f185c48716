// STAND-IN, not the real iFlytek MSC SDK. Receives what the stand-in RecognizerDialog "heard",
// i.e. the text the user typed.
package com.iflytek.cloud.ui;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

public interface RecognizerDialogListener {
    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);
}
