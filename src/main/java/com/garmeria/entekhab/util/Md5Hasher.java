/*
 * Turns a string into the lowercase 32-digit hex form of its MD5 digest.
 */
package com.garmeria.entekhab.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class provides an MD5 hashing method.
 *
 */
public class Md5Hasher
{
    protected static final char [] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static String md5 (String text) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        }
        assert (messageDigest != null);
        messageDigest.update(text.getBytes());
        // The digest is read as a positive number, which drops leading zero digits. A digest whose
        // first byte is 0x0f prints with 31 digits, and the loop below restores the missing 0.
        String hexString = (new BigInteger(1, messageDigest.digest())).toString(16);
        // left-pad with zeros to the full 32 hex digits
        while (hexString.length() < 32) {
            hexString = "0" + hexString;
        }
        return hexString;
    }
}
