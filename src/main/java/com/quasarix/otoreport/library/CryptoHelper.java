/*
 * encrypt and decrypt undo each other under the same key. encode turns the sealed bytes into
 * one-line Base64 for a form field, and decrypt takes that text back.
 */
package com.quasarix.otoreport.library;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// The wire protocol's encoding: AES-GCM under SHA-256 of the key, a random 12-byte IV before the cipher text.
// Key "" is the app's own key; any other key is a member's (kunci).
public class CryptoHelper {
    private static final String APP_KEY = "otoreport-app-1041";
    private static final int IV_LENGTH = 12;

    private static SecretKeySpec keyFor(String key) throws Exception {
        // null and empty both select APP_KEY; the 32-byte SHA-256 hash makes the cipher AES-256.
        String secret = (key == null || key.equals("")) ? APP_KEY : key;
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    public byte[] encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on each call, so encrypting the same text twice gives different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, keyFor(key), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        // Layout: 12 IV bytes, then the cipher text with its 16-byte tag; a 5-byte text gives 12 +
        // 5 + 16 = 33 bytes.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decrypt(String encoded, String key) throws Exception {
        byte[] data = Base64.decode(encoded, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keyFor(key), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        // A wrong key or altered data fails the tag check and throws, as does input shorter than
        // the IV.
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
