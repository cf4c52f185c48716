// STAND-IN, not the real iFlytek MSC SDK. Holds one recognition result as JSON text of the form
// {"ws":[{"cw":[{"w":"..."}]}]}, built by the stand-in RecognizerDialog from typed text.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String json) {
        this.resultString = json;
    }

    public String getResultString() {
        return resultString;
    }
}
