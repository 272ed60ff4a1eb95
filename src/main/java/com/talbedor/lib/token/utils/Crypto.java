package com.talbedor.lib.token.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way hash used to sign the token requests.
 */
public class Crypto {

    /**
     * Hash a string.
     *
     * @param data : the text to hash, read as UTF-8.
     *
     * @return the SHA-256 digest of data, as 64 lowercase hexadecimal digits.
     *
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String hash(String data) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
