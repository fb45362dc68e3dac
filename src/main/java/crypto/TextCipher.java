/*
 * Encrypts a string under a key derived from a text and reverses it. encrypt seals the UTF-8 bytes
 * behind a fresh random IV and Base64-encodes the IV followed by the ciphertext and tag. decrypt
 * splits that prefix back off and opens the rest with the same derived key.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM keyed by the SHA-256 of a key text. The output is Base64 (ASCII only), so it survives
 * a byte-per-char read; a wrong key or a changed text fails to decrypt.
 */
public final class TextCipher {

    /**
     * Twelve bytes is the usual GCM nonce length, and both methods rely on it to split off the IV
     * prefix.
     */
    private static final int IV_BYTES = 12;

    private TextCipher() {
    }

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        // A new IV on each call, so the same key and text give different output each time.
        new SecureRandom().nextBytes(iv);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[IV_BYTES + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_BYTES);
        System.arraycopy(sealed, 0, out, IV_BYTES, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        // Input shorter than the IV cannot hold a nonce, so it is rejected before the copy.
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        if (in.length < IV_BYTES) {
            throw new GeneralSecurityException("too short");
        }
        byte[] iv = new byte[IV_BYTES];
        System.arraycopy(in, 0, iv, 0, IV_BYTES);
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_BYTES, in.length - IV_BYTES);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        // Any key text hashes to 32 bytes, so AES-256 is used whatever the text's length.
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }
}
