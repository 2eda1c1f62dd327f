/*
 * Encrypts a string with AES in CBC mode under CryptoKeys.aesKey and returns one Base64 string
 * that carries both the IV and the cipher text, so the receiver needs only the key.
 */
package ad.support;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import ad.logic.CryptoKeys;

/**
 * AES-128/CBC/PKCS5 with the key of CryptoKeys; the output is Base64 of the random IV followed by
 * the cipher text.
 */
public class AesCrypto {
    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each call makes equal plaintexts encrypt differently; the
            // receiver reads the IV back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CryptoKeys.aesKey, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // Example: a 19-byte UTF-8 body pads to 32 bytes; adding 16 IV bytes gives 48, which
            // NO_WRAP encodes as 64 characters with no line breaks.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null plain, comes out as an unchecked
            // IllegalStateException.
            throw new IllegalStateException("AES encrypt failed", e);
        }
    }
}
