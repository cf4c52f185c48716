// STAND-IN, not the real iFlytek MSC SDK. Parameter keys for RecognizerDialog.setParameter; the
// stand-in only stores them, typed input does not depend on them.
package com.iflytek.cloud;

public final class SpeechConstant {
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String ASR_PTT = "asr_ptt";

    private SpeechConstant() {
    }
}
