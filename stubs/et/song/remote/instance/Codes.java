// STAND-IN, not the real et.song infrared code base: the byte pattern that its codes are made of.
package et.song.remote.instance;

/** Deterministic code bytes: no table, every byte mixes type, row, index, key and its place. */
final class Codes {

    private Codes() {
    }

    static int brandCount(int type, int row) {
        checkNotNegative("row", row);
        // 3..11 groups, varying with the row
        return 3 + ((row * 7 + (type >> 14)) % 9);
    }

    static void check(int type, int row, int index, int key) {
        checkNotNegative("row", row);
        checkNotNegative("index", index);
        if ((key & ~0xFF) != type || (key & 0xFF) == 0) {
            throw new IllegalArgumentException("key " + key + " is not a key of type " + type);
        }
    }

    /** Byte {@code place} of the pattern for (type, row, index, key). */
    static byte mix(int type, int row, int index, int key, int place) {
        return (byte) ((type >> 8) + row * 37 + index * 11 + (key & 0xFF) * 5 + place * 23);
    }

    /** Last byte: the sum of all the others. */
    static void sum(byte[] code) {
        int s = 0;
        for (int i = 0; i < code.length - 1; i++) {
            s += code[i];
        }
        code[code.length - 1] = (byte) s;
    }

    private static void checkNotNegative(String what, int value) {
        if (value < 0) {
            throw new IllegalArgumentException(what + " must not be negative: " + value);
        }
    }
}
