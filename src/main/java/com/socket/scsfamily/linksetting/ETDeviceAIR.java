package com.socket.scsfamily.linksetting;

import et.song.jni.ir.ETIR;

/**
 * Air conditioner from the code base: 7 keys in new_air_conditioners_keys order (1 power, 2 mode,
 * 3 fan speed, 4 swing, 5 auto swing, 6 temperature +, 7 temperature -). Code-base key = 49152 +
 * the key value; the power key comes first, so its code is the one that switches on.
 */
public class ETDeviceAIR extends ETDevice {

    static final int[] KEYS = {
            ETIR.TYPE_AIR + 1, ETIR.TYPE_AIR + 2, ETIR.TYPE_AIR + 3, ETIR.TYPE_AIR + 4,
            ETIR.TYPE_AIR + 5, ETIR.TYPE_AIR + 6, ETIR.TYPE_AIR + 7};

    public ETDeviceAIR(int row, int index) {
        super(ETIR.TYPE_AIR, row, index, KEYS);
    }

    public ETDeviceAIR(int modelPos) {
        this(modelGroup(ETIR.TYPE_AIR, modelPos));
    }

    private ETDeviceAIR(int[] group) {
        this(group[0], group[1]);
    }
}
