/*
 * Wraps a SharedPreferences so chosen values are stored as Base64 of a random 12-byte IV followed
 * by the AES-GCM ciphertext and its 128-bit tag, under the key name with "secure_" prepended. The
 * AES key is loaded from, or on first construction generated into, a separate preferences file, so
 * every read and write of one instance uses the same key. Encryption failures throw, while
 * decryption failures return null.
 */
package com.twilio.video.app.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps secrets (the login passcode) in the shared preferences encrypted with AES-GCM. The key is
 * made on first use and kept in the app's private preferences file.
 */
public class SecurePreferences {
    private static final String KEY_FILE = "video_secure_preferences";
    private static final String KEY_NAME = "secret_key";
    /**
     * Keeps encrypted entries apart from plain ones in the same preferences; for example, key
     * "passcode" is stored as "secure_passcode".
     */
    private static final String VALUE_PREFIX = "secure_";
    /**
     * 12 bytes is the usual GCM nonce length; encrypt writes this many at the front and decrypt
     * reads the same count back.
     */
    private static final int IV_LENGTH = 12;

    private final SharedPreferences preferences;
    private final SecretKey secretKey;

    public SecurePreferences(Context context, SharedPreferences preferences) {
        this.preferences = preferences;
        // The key is resolved once per instance, here in the constructor.
        this.secretKey = loadKey(context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE));
    }

    public void putSecureString(String key, String value) {
        // apply() writes to disk asynchronously but updates the in-memory values at once, so a
        // following getSecureString already sees the new value.
        preferences.edit().putString(VALUE_PREFIX + key, encrypt(value)).apply();
    }

    /**
     * Returns null when nothing is stored under the key or the stored value can't be decrypted.
     */
    public String getSecureString(String key) {
        String stored = preferences.getString(VALUE_PREFIX + key, null);
        return stored == null ? null : decrypt(stored);
    }

    public void remove(String key) {
        preferences.edit().remove(VALUE_PREFIX + key).apply();
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV per call means storing the same value twice yields different
            // strings; GCM must not reuse an IV with the same key.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, iv));
            byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // The layout is IV, then ciphertext with the tag appended by GCM; a 6-byte value, for
            // example, gives 12 + 6 + 16 = 34 bytes before Base64.
            byte[] out = new byte[iv.length + sealed.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is taken from the first IV_LENGTH bytes of the decoded input, and only the
            // bytes after it are decrypted.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKey loadKey(SharedPreferences keyFile) {
        String encoded = keyFile.getString(KEY_NAME, null);
        // An existing key is reused as it is, so values stored earlier stay readable.
        if (encoded != null) {
            return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 256-bit key; its encoded bytes are stored as Base64 without line breaks, the same
            // form decoded above.
            generator.init(256);
            SecretKey key = generator.generateKey();
            keyFile.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).apply();
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No AES key generator", e);
        }
    }
}
