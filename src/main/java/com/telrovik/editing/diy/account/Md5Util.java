/*
 * Computes MD5 digests of strings as uppercase hex, two characters per byte, with md5 feeding its
 * digest to toHex and returning an empty string if MD5 is unavailable.
 */
package com.telrovik.editing.diy.account;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String md5(String msg) {

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(msg.getBytes());
            return toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String toHex(byte[] bytes) {

        StringBuilder ret = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // The mask undoes sign extension: byte 0xFF is -1, -1 >> 4 stays -1, and & 0x0f gives
            // 15, so the digit is 'F'.
            ret.append(HEX_DIGITS[(aByte >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[aByte & 0x0f]);
        }
        return ret.toString();
    }
}
