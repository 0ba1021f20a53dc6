// Stand-in for se.simbio.encryption (a helper library no registry here serves): AES in CBC mode with
// PKCS#5 padding, its 256-bit key derived by PBKDF2 (HMAC-SHA1) from the caller's key and salt, the
// caller's IV, and Base64 text. Decrypting text that isn't such a ciphertext gives null.
package se.simbio.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryption {
    private static final int ITERATIONS = 1000;
    private static final int KEY_LENGTH = 256;

    private final String mKey;
    private final String mSalt;
    private final byte[] mIv;

    private Encryption(String key, String salt, byte[] iv) {
        mKey = key;
        mSalt = salt;
        mIv = iv.clone();
    }

    public static Encryption getDefault(String key, String salt, byte[] iv) {
        return new Encryption(key, salt, iv);
    }

    public String encrypt(String data) {
        if (data == null) return null;
        try {
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public String decrypt(String data) {
        if (data == null) return null;
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec spec = new PBEKeySpec(mKey.toCharArray(), mSalt.getBytes(StandardCharsets.UTF_8), ITERATIONS, KEY_LENGTH);
        SecretKeySpec secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, new IvParameterSpec(mIv));
        return cipher;
    }
}
