package com.dravaren.basesdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hex and AES/CBC/PKCS5Padding helpers with a string key and IV; every failure comes back as null
 * rather than an exception.
 */
@Deprecated
public class AESUtils {
    /**
     * Lower-case hex, two digits per byte; null or empty input gives null, e.g. {0x0A, 0xFF} gives
     * "0aff".
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking to 0..255 keeps negative bytes from turning into sign-extended hex such as
            // "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Maps one upper-case hex digit to 0..15; any other char gives -1.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Decrypts a hex encoded AES/CBC/PKCS5Padding cipher text.
     *
     * @param ciphertextHex hex encoded cipher text
     * @return the plain text, or null on failure
     */
    private static String decrypt(String ciphertextHex, String KEY, String IV) {
        try {
            // Key and IV bytes use the default charset; init throws unless the key is 16, 24 or 32
            // bytes and the IV is 16 bytes.
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // The lower-casing is undone, because hexStringToBytes upper-cases again.
            byte[] encrypted1 = hexStringToBytes(ciphertextHex.toLowerCase());
            // Wrong key, bad padding or empty input throws here and ends as null.
            byte[] original = cipher.doFinal(encrypted1);
            return new String(original, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding and returns the result as upper case hex.
     *
     * @param cleartext the plain text
     * @return the hex cipher text, or null on failure
     */
    private static String encrypt(String cleartext, String KEY, String IV) {
        try {
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            cleartext.getBytes(StandardCharsets.UTF_8);
            byte[] encrypted = cipher.doFinal(cleartext.getBytes(StandardCharsets.UTF_8));
            // Upper-case output; decrypt accepts either case.
            return bytesToHexString(encrypted).toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Base64-decodes the input and decrypts the result.
     *
     * @param base64
     * @return
     */
    private static String getPlainText(String base64) {
        try {
            // The decoded Base64 bytes are hex text, which is then decrypted.
            byte[] decryt = Base64.decode(base64.getBytes(), Base64.DEFAULT);
            String result = new String(decryt);

            return decrypt(result, "key", "iv");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    private static byte[] hexStringToBytes(String hexString) {
        // An odd trailing digit is dropped because length / 2 rounds down, e.g. "ABC" gives the
        // single byte 0xAB.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // The high digit is shifted left 4 and OR'd with the low digit, e.g. 'A','B' gives
            // 0xAB.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }
}
