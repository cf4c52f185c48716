// STAND-IN, not the real et.song infrared code base (a JNI library that can't be had here): the
// air-conditioner remote. Codes are computed, see ETIR. Like a real air remote it keeps a state:
// here only the power, which starts off and is toggled by the power key.
package et.song.remote.instance;

import et.song.jni.ir.ETIR;
import et.song.remote.face.IR;

/** Air-conditioner remote; keys are 49152 + n, 49153 = power. */
public class AIR implements IR {

    public static final int KEY_POWER = ETIR.TYPE_AIR + 1;

    /** Body length written at byte 11; the code is BODY + 11 bytes long. */
    private static final int BODY = 12;

    private int mPower = 0;

    /** 0 = off, 1 = on. */
    public int GetPower() {
        return mPower;
    }

    @Override
    public int GetBrandCount(int row) throws Exception {
        return Codes.brandCount(ETIR.TYPE_AIR, row);
    }

    /**
     * 23 bytes: 0xC0, key number, row, group, power state after this key, six pattern bytes, 12
     * (body length), ten pattern bytes, sum. The power key toggles the power first.
     */
    @Override
    public byte[] Search(int row, int index, int key) throws Exception {
        Codes.check(ETIR.TYPE_AIR, row, index, key);
        if (key == KEY_POWER) {
            mPower = mPower == 0 ? 1 : 0;
        }
        byte[] code = new byte[BODY + 11];
        code[0] = (byte) (ETIR.TYPE_AIR >> 8);
        code[1] = (byte) key;
        code[2] = (byte) row;
        code[3] = (byte) index;
        code[4] = (byte) mPower;
        for (int i = 5; i < code.length - 1; i++) {
            code[i] = Codes.mix(ETIR.TYPE_AIR, row, index, key, i);
        }
        code[11] = BODY;
        Codes.sum(code);
        return code;
    }
}
