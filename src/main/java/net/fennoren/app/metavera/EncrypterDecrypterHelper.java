/*
 * encrypt and decrypt are inverses only for helpers built with the same key string. Each call
 * derives the key anew through secretKey and gets a fresh Cipher, so no cipher state is shared
 * between calls.
 */
package net.fennoren.app.metavera;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the SHA-256 of the key string as the key. encrypt returns Base64 of a random
 * 16-byte IV followed by the cipher text; decrypt reverses it.
 */
public class EncrypterDecrypterHelper {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Matches the AES block size that CBC requires for its IV; decrypt takes this many bytes from
     * the front.
     */
    private static final int IV_LENGTH = 16;

    private final String mKey;

    public EncrypterDecrypterHelper(String key) {
        mKey = key;
    }

    public String encrypt(String plainText) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call makes two encryptions of the same text differ.
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));

        // Example: 5 bytes of text pad to 16, so out holds 32 bytes and Base64 gives 44
        // characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encryptedText) throws GeneralSecurityException {
        byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // Decoded input shorter than 16 bytes makes IvParameterSpec throw
        // IllegalArgumentException, which is not a GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(in, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(decrypted, UTF8);
    }

    private SecretKeySpec secretKey() throws GeneralSecurityException {
        // SHA-256 yields 32 bytes, so the cipher runs with a 256-bit AES key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(mKey.getBytes(UTF8));
        return new SecretKeySpec(hash, "AES");
    }
}
