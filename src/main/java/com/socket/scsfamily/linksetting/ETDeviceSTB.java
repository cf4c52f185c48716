package com.socket.scsfamily.linksetting;

import et.song.jni.ir.ETIR;

/**
 * Set-top box from the code base: 23 keys, one for each smart-keypad key that a code search fills
 * (the learn dialog writes code i to key i + 3 of the 26, values 4..21 and 30..34; keys 1..3 keep
 * their own codes). Code-base key = 16384 + the keypad key value.
 */
public class ETDeviceSTB extends ETDevice {

    static final int[] KEYS = new int[23];

    static {
        for (int i = 0; i < KEYS.length; i++) {
            int keyValue = i < 18 ? i + 4 : i + 12; // 4..21, then 30..34
            KEYS[i] = ETIR.TYPE_STB + keyValue;
        }
    }

    public ETDeviceSTB(int row, int index) {
        super(ETIR.TYPE_STB, row, index, KEYS);
    }

    public ETDeviceSTB(int modelPos) {
        this(modelGroup(ETIR.TYPE_STB, modelPos));
    }

    private ETDeviceSTB(int[] group) {
        this(group[0], group[1]);
    }
}
