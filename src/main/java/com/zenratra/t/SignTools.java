/*
 * Computes the lowercase hex SHA-1 digest of a string's UTF-8 bytes.
 */
package com.zenratra.t;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignTools {

    /**
     * Lowercase hex SHA-1 of the string's UTF-8 bytes.
     */
    public static String getSHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as positive, and %040x left-pads with zeros, so a digest
            // with leading zero bytes still gives all 40 digits.
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
