package epic.mychart.android.library.utilities;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption and decryption helpers
 */
public class Crypto {

    public static final String CIPHER_ALGORITHM = "AES/CBC/PKCS7Padding";

    public static final byte[] iv = new byte[16];

    /**
     * Encrypts data with the given key
     *
     * @param rawData the data to encrypt
     * @param key     the key to encrypt with
     * @return the encrypted string in base 64
     */
    public static String encrypt(String rawData, SecretKey key) {
        if (StringUtil.isNullOrEmpty(rawData)) {
            return "";
        }
        String encodedString = null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] cipherData = cipher.doFinal(rawData.getBytes(Constants.UTF_8_NAME));
            encodedString = GenericUtil.encodeToString(cipherData, cipherData.length);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encodedString;
    }

    /**
     * Encrypts data with a key derived from the given bytes
     *
     * @param rawData  the data to encrypt
     * @param keyBytes the bytes to derive the key from
     * @return the encrypted string in base 64
     */
    public static String encrypt(String rawData, byte[] keyBytes) {
        if (StringUtil.isNullOrEmpty(rawData)) {
            return "";
        }
        String encodedString = "";
        try {
            encodedString = encrypt(rawData, new SecretKeySpec(getKeyBytes(keyBytes), "AES"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encodedString;
    }


    /**
     * Decrypts data with the given key
     *
     * @param rawData the data to decrypt
     * @param key     the key to decrypt with
     * @return the decrypted string in UTF-8
     */
    public static String decrypt(String rawData, SecretKey key) {

        if (StringUtil.isNullOrEmpty(rawData)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

            byte[] cipherData = cipher.doFinal(GenericUtil.decodeBase64String(rawData));
            return new String(cipherData, Constants.UTF_8_NAME);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decrypts data with a key derived from the scramble key
     *
     * @param rawData the data to decrypt
     * @return the decrypted string in UTF-8
     */
    public static String decrypt(String rawData) {
        if (StringUtil.isNullOrEmpty(rawData)) {
            return "";
        }
        String encodedString = "";
        try {
            encodedString = decrypt(rawData, new SecretKeySpec(getKeyBytes(Secrets.SCRAMBLE_KEY), "AES"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return encodedString;
    }

    /**
     * Derives 16 key bytes from the given bytes using SHA-1 with inner and outer pads
     *
     * @return the derived key bytes
     */
    private static byte[] getKeyBytes(byte[] keyBytes)
            throws UnsupportedEncodingException, NoSuchAlgorithmException {

        byte[] hash = ComputeHash(keyBytes);
        byte[] ipad = new byte[64];
        byte[] opad = new byte[64];

        for (int i = 0; i < opad.length; i++) {
            ipad[i] = (byte) 0x36;
            opad[i] = (byte) 0x5C;

            if (i < hash.length) {
                ipad[i] = (byte) (ipad[i] ^ hash[i]);
                opad[i] = (byte) (opad[i] ^ hash[i]);
            }
        }

        byte[] hmac = ComputeHash(ipad);
        byte[] hmachash = ComputeHash(opad);

        byte[] hmacResult = new byte[hmac.length + hmachash.length];
        System.arraycopy(hmac, 0, hmacResult, 0, hmac.length);
        System.arraycopy(hmacResult, 0, hmacResult, hmac.length, hmachash.length);

        byte[] finalBytes = new byte[16];
        System.arraycopy(hmacResult, 0, finalBytes, 0, Math.min(hmacResult.length, finalBytes.length));
        return finalBytes;
    }

    /**
     * Creates an hash from the given data
     *
     * @param data the data to hash
     * @return the SHA-1 hash of this data
     */
    public static byte[] ComputeHash(byte[] data)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest sha1hash;

        sha1hash = MessageDigest.getInstance("SHA-1");
        sha1hash.update(data, 0, data.length);

        return sha1hash.digest();
    }
}
