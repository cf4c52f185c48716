// STAND-IN, not the real iFlytek MSC SDK. Only a type for RecognizerDialogListener.onError: the
// app reads nothing from it, and the stand-in dialog never reports an error.
package com.iflytek.cloud;

public class SpeechError {
}
