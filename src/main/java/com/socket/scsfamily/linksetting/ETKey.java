package com.socket.scsfamily.linksetting;

/** One key of a code-library device, holding its code. */
public class ETKey {
    private final byte[] mValue;

    public ETKey(byte[] value) {
        mValue = value;
    }

    public byte[] GetValue() {
        return mValue;
    }
}
