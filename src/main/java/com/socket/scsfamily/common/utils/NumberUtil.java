/*
 * Converts between bytes and numbers for byte buffers: little-endian and big-endian integers read
 * from a slice, an int written as little-endian bytes, and bytes decoded as text in a named
 * charset.
 */
package com.socket.scsfamily.common.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字节与数字之间的转换
 */
public final class NumberUtil {

    private NumberUtil() {
    }

    /** 无符号字节转int **/
    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    /** 低字节在前 **/
    public static int byteArrayToInt(byte[] data, int off, int len) {
        int value = 0;
        // Walks from the last byte down so that the first byte ends up lowest, e.g. {0x34, 0x12}
        // gives 0x1234.
        for (int i = len - 1; i >= 0; i--) {
            value = (value << 8) | (data[off + i] & 0xff);
        }
        return value;
    }

    /** 高字节在前 **/
    public static int byteReverseArrayToInt(byte[] data, int off, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = (value << 8) | (data[off + i] & 0xff);
        }
        return value;
    }

    /** 低字节在前 **/
    public static byte[] intToByteArray(int value, int len) {
        byte[] data = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each step takes the next 8 bits from the bottom, e.g. 0x1234 with len 2 gives {0x34,
            // 0x12}.
            data[i] = (byte) (value >> (8 * i));
        }
        return data;
    }

    public static String byteToString(byte[] data, int off, int len, String charset) {
        try {
            return new String(data, off, len, charset);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default charset.
            return new String(data, off, len);
        }
    }
}
