// Stand-in for the securedpreferencestore library (no registry here serves it): SharedPreferences whose
// values are stored AES-GCM encrypted. The library keeps its key in the Android KeyStore, which the JVM
// host lacks, so this one keeps a random AES key in a KeyStore saved in the app's no-backup folder.
// A value that can't be decrypted goes to the recovery handler and reads as the default.
package devliving.online.securedpreferencestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The library's store implements SharedPreferences, but this class has only the five typed getters
 * and an editor. It can't be passed where that interface is expected, and it has no contains,
 * getAll or change listeners.
 */
public class SecuredPreferenceStore {
    private static final String PREF_FILE_NAME = "SPS_file";
    private static final String KEY_STORE_FILE_NAME = "sps_keys.p12";
    private static final String KEY_ALIAS = "sps_data_key";
    private static final char[] KEY_STORE_PASSWORD = "sps".toCharArray();
    private static final int IV_LENGTH = 12;

    private static SecuredPreferenceStore sInstance;
    private static RecoveryHandler sRecoveryHandler;

    private final SharedPreferences mPrefs;
    private final File mKeyStoreFile;
    private KeyStore mKeyStore;
    private SecretKey mKey;

    private SecuredPreferenceStore(Context context) throws IOException, GeneralSecurityException {
        mPrefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        mKeyStoreFile = new File(context.getNoBackupFilesDir(), KEY_STORE_FILE_NAME);
        loadKey();
    }

    public static synchronized void init(Context appContext, RecoveryHandler recoveryHandler)
            throws IOException, GeneralSecurityException {
        sRecoveryHandler = recoveryHandler;
        if (sInstance == null) {
            sInstance = new SecuredPreferenceStore(appContext.getApplicationContext());
        }
    }

    public static synchronized void setRecoveryHandler(RecoveryHandler recoveryHandler) {
        sRecoveryHandler = recoveryHandler;
    }

    public static synchronized SecuredPreferenceStore getSharedInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("SecuredPreferenceStore.init must be called first");
        }
        return sInstance;
    }

    public String getString(String key, String defaultValue) {
        String value = decrypt(key);
        return value != null ? value : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        String value = decrypt(key);
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    public long getLong(String key, long defaultValue) {
        String value = decrypt(key);
        return value != null ? Long.parseLong(value) : defaultValue;
    }

    public float getFloat(String key, float defaultValue) {
        String value = decrypt(key);
        return value != null ? Float.parseFloat(value) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = decrypt(key);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public Editor edit() {
        return new Editor();
    }

    /** Writes values encrypted. */
    public class Editor {
        private final SharedPreferences.Editor mEditor = mPrefs.edit();

        /**
         * This editor has only putString and apply, while the library's editor implements
         * SharedPreferences.Editor with the other put methods, remove, clear and commit. Ints,
         * longs, floats and booleans must therefore be written as strings for the getters above to
         * parse them.
         */
        public Editor putString(String key, String value) {
            mEditor.putString(key, encrypt(value));
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }

    private synchronized String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
            byte[] cipherText = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array(),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    private synchronized String decrypt(String key) {
        String stored = mPrefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            recover(e);
            return null;
        }
    }

    private void recover(Exception e) {
        if (sRecoveryHandler != null
                && sRecoveryHandler.recover(e, mKeyStore, Collections.singletonList(KEY_ALIAS), mPrefs)) {
            try {
                mKeyStoreFile.delete();
                loadKey();
            } catch (IOException | GeneralSecurityException keyError) {
                throw new IllegalStateException("Could not make a new key", keyError);
            }
        }
    }

    private void loadKey() throws IOException, GeneralSecurityException {
        mKeyStore = KeyStore.getInstance("PKCS12");
        if (mKeyStoreFile.exists()) {
            try (FileInputStream in = new FileInputStream(mKeyStoreFile)) {
                mKeyStore.load(in, KEY_STORE_PASSWORD);
            }
        } else {
            mKeyStore.load(null, KEY_STORE_PASSWORD);
        }
        KeyStore.Entry entry = mKeyStore.containsAlias(KEY_ALIAS)
                ? mKeyStore.getEntry(KEY_ALIAS, new KeyStore.PasswordProtection(KEY_STORE_PASSWORD)) : null;
        if (entry instanceof KeyStore.SecretKeyEntry) {
            mKey = ((KeyStore.SecretKeyEntry) entry).getSecretKey();
            return;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        mKey = generator.generateKey();
        mKeyStore.setEntry(KEY_ALIAS, new KeyStore.SecretKeyEntry(mKey), new KeyStore.PasswordProtection(KEY_STORE_PASSWORD));
        try (FileOutputStream out = new FileOutputStream(mKeyStoreFile)) {
            mKeyStore.store(out, KEY_STORE_PASSWORD);
        }
    }
}
