/*
 * Wraps the Android keystore provider to create, look up and remove keys by alias. It handles AES
 * keys for CBC with PKCS7 padding, and 2048-bit RSA key pairs that encryptWithKeyPair and
 * decryptWithKeyPair use. A KeyStore, KeyGenerator and KeyPairGenerator are created once and
 * cached in static fields shared by all callers. Every method that reads entries first calls
 * load(null), because a new KeyStore instance cannot be queried until it is loaded. Both creation
 * methods skip an alias that already exists, so a second call leaves the stored key as it was.
 * Numbered fingerprint aliases per organization ID are found by probing the keystore for the first
 * free index.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

/**
 * A class to handle keystore functionality.
 */
public class KeyStoreUtil {

    /**
     * Name of the Android keystore provider, used both as the KeyStore type and as the provider
     * requested for the AES and RSA generators.
     */
    private static final String KEYSTORE_TYPE = "AndroidKeyStore";

    /**
     * Created on first use and then reused; the create methods reassign these fields, but only
     * with the same cached instances the getters return.
     */
    private static KeyStore _keyStore;
    private static KeyGenerator _keyGenerator;
    private static KeyPairGenerator _keyPairGenerator;

    /**
     * Gets the Android {@link KeyStore}, creating the instance on first use.
     *
     * @return The cached Android {@link KeyStore} instance.
     */
    public static KeyStore getKeyStore() {
        // Only the first call builds the instance, so every caller shares one object and sees a
        // load done by any other caller.
        if (_keyStore != null) {
            return _keyStore;
        }

        try {
            _keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            // The checked exception is rethrown unchecked so callers need not handle
            // KeyStoreException.
            throw new RuntimeException("Failed to get instance of KeyStore", e);
        }

        return _keyStore;
    }

    /**
     * Returns an AES generator bound to the keystore provider, cached after first creation;
     * createKey initializes it with a new spec before each use, which replaces any setup left from
     * an earlier alias.
     */
    private static KeyGenerator getKeyGenerator() {
        if (_keyGenerator != null) {
            return _keyGenerator;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                _keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_TYPE);
            } else {
                _keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            }
        } catch (NoSuchAlgorithmException|NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        return _keyGenerator;
    }

    /**
     * Returns an RSA pair generator bound to the keystore provider, cached like the AES generator;
     * createKeyPair initializes it before each generation.
     */
    private static KeyPairGenerator getKeyPairGenerator() {
        if (_keyPairGenerator != null) {
            return _keyPairGenerator;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                _keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE_TYPE);
            } else {
                _keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            }
        } catch (NoSuchAlgorithmException|NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyPairGenerator", e);
        }
        return _keyPairGenerator;
    }

    /**
     * Creates a key with the passed in alias.
     *
     * @param alias The alias of the key to generate.
     * @param requireUserAuth Specifies if user authentication is required to use the key or not.
     */
    public static void createKey(String alias, boolean requireUserAuth) {
        try {
            _keyStore = getKeyStore();

            // Load keystore
            _keyStore.load(null);

            // An existing alias returns at once, so the key keeps the authentication settings it
            // was first made with; call removeKey first to recreate it with different ones.
            if (_keyStore.containsAlias(alias)) {
                return;
            }

            _keyGenerator = getKeyGenerator();

            //Create generator parameters
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The key is limited to encrypt and decrypt with CBC blocks and PKCS7 padding, and
                // the keystore rejects a Cipher that asks for another mode or padding with it.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(
                                KeyProperties.ENCRYPTION_PADDING_PKCS7);

                if (requireUserAuth) {
                    // With this set, the keystore will not let the key be used until the user has
                    // authenticated.
                    builder.setUserAuthenticationRequired(true);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later, enrolling a new biometric invalidates the key only when
                    // user authentication was requested.
                    builder.setInvalidatedByBiometricEnrollment(requireUserAuth);
                }

                _keyGenerator.init(builder.build());
                _keyGenerator.generateKey();
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException ex) {
            throw new RuntimeException("Failed to create key " + alias, ex);
        }
    }

    /**
     * Creates a key pair with the passed in alias.
     *
     * @param alias The alias of the key pair to generate.
     * @param requireUserAuth Specifies if the key pair is invalidated by biometric enrollment.
     */
    public static void createKeyPair(String alias,
                                     boolean requireUserAuth,
                                     Context context) {
        try {
            _keyStore = getKeyStore();

            // Load keystore
            _keyStore.load(null);

            // As in createKey, an existing pair is kept and the flag has no effect on it.
            if (_keyStore.containsAlias(alias)) {
                return;
            }

            _keyPairGenerator = getKeyPairGenerator();

            //Create generator parameters
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The pair allows OAEP padding with SHA-256 or SHA-512 digests and a 2048-bit
                // modulus; the OAEP SHA-256 transformation chosen by getCipherForKeyPair falls
                // within these.
                KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                        .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                        .setKeySize(2048);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and later, the flag decides whether a new biometric enrollment
                    // invalidates the pair.
                    builder.setInvalidatedByBiometricEnrollment(requireUserAuth);
                }

                _keyPairGenerator.initialize(builder.build());
                _keyPairGenerator.generateKeyPair();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // API 21 and 22 lack KeyGenParameterSpec, so this older spec asks for a
                // self-signed certificate valid from now until 100 years later, named after the
                // alias and with a serial number taken from the alias hash, so the same alias
                // gives the same serial.
                Date notBefore = Calendar.getInstance().getTime();
                Calendar notAfterCalendar = Calendar.getInstance();
                notAfterCalendar.add(Calendar.YEAR, 100);
                Date notAfter = notAfterCalendar.getTime();
                //noinspection deprecation KeyGenParameterSpec is unavailable before API 23
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setKeySize(2048)
                        .setSubject(new X500Principal("CN=" + alias))
                        .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                        .setStartDate(notBefore)
                        .setEndDate(notAfter)
                        .build();

                _keyPairGenerator.initialize(spec);
                _keyPairGenerator.generateKeyPair();
            }
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException ex) {
            throw new RuntimeException("Failed to create keypair " + alias, ex);
        }
    }

    /**
     * Deletes the key with the passed in alias from the keystore.
     *
     * @param alias The alias of the key to delete.
     */
    public static void removeKey(String alias) {
        // Works on its own new KeyStore instance instead of the cached one, loading it before the
        // deletion.
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get instance of KeyStore", e);
        }
        try {
            keyStore.load(null);
        } catch (CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException("Failed to load KeyStore", e);
        }
        try {
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            // A KeyStoreException from deleting is dropped, so the method returns normally whether
            // or not an entry was removed.
            return;
        }
    }

    /**
     * Both encryptWithKeyPair and decryptWithKeyPair get their cipher here, so on a given API
     * level each side uses the same transformation: OAEP with SHA-256 on API 23 and later, PKCS1
     * below.
     */
    private static Cipher getCipherForKeyPair() throws NoSuchPaddingException, NoSuchAlgorithmException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        } else {
            return Cipher.getInstance("RSA/ECB/PKCS1Padding");
        }
    }

    /**
     * Encrypts with the public half of the pair stored under alias; doFinal on an RSA cipher takes
     * one block, so input longer than the key and padding allow fails with
     * IllegalBlockSizeException, which is rethrown as a RuntimeException.
     */
    public static byte[] encryptWithKeyPair(String alias, byte[] data) {
        byte[] output;
        try {
            Cipher cipher = getCipherForKeyPair();
            PublicKey publicKey = getPublicKey(alias);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The explicit spec sets SHA-256 as the OAEP digest, SHA-1 for MGF1 and the
                // default empty label; decryptWithKeyPair passes no spec, leaving those choices to
                // the private key's provider.
                OAEPParameterSpec oaepSpec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepSpec);
            } else {
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            }
            output = cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchPaddingException | BadPaddingException | IllegalBlockSizeException ex) {
            throw new RuntimeException("Unable to encrypt using " + alias + " public key", ex);
        }

        return output;
    }

    /**
     * Decrypts with the private key stored under alias and returns null, not an exception, when
     * the keystore holds no entry for that alias.
     */
    public static byte[] decryptWithKeyPair(String alias, byte[] data) {
        byte[] output;
        try {
            Cipher cipher = getCipherForKeyPair();

            KeyStore keyStore = getKeyStore();
            keyStore.load(null);
            // getEntry returns null for an alias that is not stored, and the check below turns
            // that into a null result.
            KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            if (pke == null) {
                return null;
            }

            cipher.init(Cipher.DECRYPT_MODE, pke.getPrivateKey());
            output = cipher.doFinal(data);
        } catch (UnrecoverableEntryException | BadPaddingException | NoSuchAlgorithmException | CertificateException | KeyStoreException | InvalidKeyException | NoSuchPaddingException | IOException | IllegalBlockSizeException ex) {
            throw new RuntimeException("Unable to decrypt using " + alias + " private key", ex);
        }

        return output;
    }

    /**
     * Reads the public key from the certificate stored under alias, then rebuilds it from its
     * X.509 encoding through an RSA KeyFactory, so the caller gets a key object made by that
     * factory instead of the one the keystore returned.
     */
    public static PublicKey getPublicKey(String alias) {
        try {
            KeyStore keyStore = getKeyStore();
            keyStore.load(null);
            Certificate certificate = keyStore.getCertificate(alias);
            PublicKey key = certificate.getPublicKey();
            KeyFactory kf = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key.getEncoded());
            return kf.generatePublic(keySpec);
        } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidKeySpecException | KeyStoreException ex) {
            throw new RuntimeException("Failed to access public key for " + alias, ex);
        }
    }

    /**
     * Base of the unnumbered alias built by getDeprecatedKeyStoreFingerprintAlias.
     */
    private static final String KEY_ALIAS_FINGERPRINT_DEPRECATED = "MyChart_FingerprintKey";
    /**
     * Numbered aliases have the form prefix, index, '#', organization ID, as assembled in
     * getAlias.
     */
    private static final String KEY_ALIAS_FINGERPRINT_PREFIX = "MyChart_FingerprintKey#";

    /**
     * @return The old, unnumbered keystore alias for the given organization ID.
     */
    public static String getDeprecatedKeyStoreFingerprintAlias(String orgId) {
        // This is the prefix followed directly by the organization ID, with no number between them.
        return KEY_ALIAS_FINGERPRINT_DEPRECATED + "#" + orgId;
    }

    /**
     * @return The keystore alias under which to save/read the fingerprint signing key for the given
     * organization ID.
     */
    public static String getCurrentKeyStoreFingerprintAlias(String orgId) {
        // Resolves to the highest consecutive index already stored, or to index 0 when none is.
        return getAlias(orgId, true);
    }

    /**
     * Returns a new key store alias to save the fingerprint signing key.
     */
    public static String determineNewKeyStoreFingerprintAlias(String orgId) {
        // Resolves to the first unused index, one past the current alias once index 0 exists.
        return getAlias(orgId, false);
    }

    /**
     * Probes indices upward from 0 and stops at the first alias missing from the keystore, so a
     * gap in the numbering ends the search there.
     */
    private static String getAlias(String orgId, boolean getCurrent) {
        // A null organization ID is treated as empty, so it shares aliases with an empty one.
        if (orgId == null) {
            orgId = "";
        }

        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEYSTORE_TYPE);
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get instance of KeyStore", e);
        }
        try {
            keyStore.load(null);

            // Index 0 is handled before the loop because when nothing is stored both the current
            // and the new alias must be index 0, where i - 1 would give -1.
            if (!keyStore.containsAlias(KEY_ALIAS_FINGERPRINT_PREFIX + "0#" + orgId)) {
                return KEY_ALIAS_FINGERPRINT_PREFIX + 0 + "#" + orgId;
            }

            for (int i = 1; i < Integer.MAX_VALUE; i++) {
                if (!keyStore.containsAlias(KEY_ALIAS_FINGERPRINT_PREFIX + i + "#" + orgId)) {
                    // For orgId "42" with indices 0 and 1 stored and 2 free, the current alias
                    // uses index 1 and the new alias uses index 2.
                    return KEY_ALIAS_FINGERPRINT_PREFIX + (getCurrent ? i - 1 : i) + "#" + orgId;
                }
            }

            return null;
        } catch (CertificateException | NoSuchAlgorithmException | IOException | KeyStoreException e) {
            throw new RuntimeException("Failed to load KeyStore", e);
        }
    }
}
