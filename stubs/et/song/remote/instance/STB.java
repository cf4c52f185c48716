// STAND-IN, not the real et.song infrared code base (a JNI library that can't be had here): the
// set-top box remote. Codes are computed, see ETIR.
package et.song.remote.instance;

import et.song.jni.ir.ETIR;
import et.song.remote.face.IR;

/** Set-top box remote; keys are 16384 + n (n = 1..255). */
public class STB implements IR {

    private static final int LENGTH = 12;

    @Override
    public int GetBrandCount(int row) throws Exception {
        return Codes.brandCount(ETIR.TYPE_STB, row);
    }

    /**
     * 12 bytes: 0x40, row (2 bytes, high first), group, key number, its complement, five pattern
     * bytes, sum.
     */
    @Override
    public byte[] Search(int row, int index, int key) throws Exception {
        Codes.check(ETIR.TYPE_STB, row, index, key);
        byte[] code = new byte[LENGTH];
        code[0] = (byte) (ETIR.TYPE_STB >> 8);
        code[1] = (byte) (row >> 8);
        code[2] = (byte) row;
        code[3] = (byte) index;
        code[4] = (byte) key;
        code[5] = (byte) ~key;
        for (int i = 6; i < LENGTH - 1; i++) {
            code[i] = Codes.mix(ETIR.TYPE_STB, row, index, key, i);
        }
        Codes.sum(code);
        return code;
    }
}
