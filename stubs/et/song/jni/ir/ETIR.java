// STAND-IN, not the real et.song infrared code base (a JNI library that can't be had here). It has
// only the members this app calls. It holds no code table: every code is computed from
// (type, row, index, key) by a small byte pattern (see Codes), so a brand row is any row >= 0 and
// a group any index >= 0. Set-top box codes are 12 bytes; air codes are 23 bytes with byte 11 = 12
// (the body length SCSProtocol reads) and carry the power state that AIR keeps.
package et.song.jni.ir;

import et.song.remote.face.IR;
import et.song.remote.instance.AIR;
import et.song.remote.instance.STB;

public class ETIR {

    public static final int TYPE_STB = 16384;
    public static final int TYPE_AIR = 49152;

    /** A new remote of the given type: 16384 set-top box, 49152 air conditioner; else null. */
    public static IR Builder(int type) {
        switch (type) {
            case TYPE_STB:
                return new STB();
            case TYPE_AIR:
                return new AIR();
            default:
                return null;
        }
    }
}
