/*
 * Provides a JCA provider named "AndroidKeyStore" that the JVM can run, with a key store, AES and
 * RSA generators, and one OAEP cipher. All of them share one static map from alias to key. Keys
 * enter the map only through the generators, which take the alias and size from a
 * KeyGenParameterSpec. The store then reads them back. A stored RSA pair keeps its private half
 * wrapped in StoredPrivateKey, and the OAEP cipher accepts only that wrapper, unwraps it and
 * decrypts with a standard RSA cipher. Tests register the provider before use, then remove it and
 * call empty() afterwards, so every test starts with no keys.
 */
package epic.mychart.android.library.passcode;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Test-only stand-in for the device's key store ("AndroidKeyStore"), which the JVM lacks: keys live
 * in memory under the alias of the KeyGenParameterSpec they were made with, and private keys, as on
 * a device, can't be read out, so only this provider's OAEP cipher (SHA-256, MGF1 SHA-1) opens them.
 */
public final class TestKeyStoreProvider extends Provider {

    /**
     * The provider name and the key store type are the same string. The key store is therefore
     * requested and removed under one name.
     */
    static final String NAME = "AndroidKeyStore";
    /**
     * JCA creates a new SPI object for every getInstance call, so keys live in this static map
     * rather than in the store or generator objects. A key made by any generator is then visible
     * to every Store. Values are either a SecretKey or a KeyPair whose private half is a
     * StoredPrivateKey.
     */
    private static final Map<String, Object> KEYS = Collections.synchronizedMap(new HashMap<>());

    /**
     * Each put maps a "Type.algorithm" service to a class name. JCA builds these classes through
     * their public no-argument constructors, which is why the SPI classes are public and static.
     */
    public TestKeyStoreProvider() {
        super(NAME, "1.0", "in-memory stand-in for the device's key store (tests only)");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher.class.getName());
    }

    /** Empties the store, as on a fresh device. */
    static void empty() {
        KEYS.clear();
    }

    /** A private key held by the store: no encoding leaves it. */
    private static final class StoredPrivateKey implements PrivateKey {
        /**
         * Holds the real RSA private key so that only OaepCipher, inside this provider, can use
         * it.
         */
        final PrivateKey key;

        StoredPrivateKey(PrivateKey key) {
            this.key = key;
        }

        @Override public String getAlgorithm() { return key.getAlgorithm(); }
        /**
         * Returning null for the format and the encoding keeps the key material from being
         * exported through this object.
         */
        @Override public String getFormat() { return null; }
        @Override public byte[] getEncoded() { return null; }
    }

    /**
     * Wraps the public half of a stored pair so that KeyStore callers can read it through
     * getCertificate().getPublicKey().
     */
    private static final class StoredCertificate extends Certificate {
        private final PublicKey key;

        StoredCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public PublicKey getPublicKey() { return key; }
        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey key) { }
        @Override public void verify(PublicKey key, String sigProvider) { }
        @Override public String toString() { return "certificate of " + key.getAlgorithm() + " key"; }
    }

    /**
     * Only a KeyGenParameterSpec carries a key store alias. Any other spec, including null, is
     * rejected with InvalidAlgorithmParameterException before any key is made.
     */
    private static String alias(AlgorithmParameterSpec spec) throws InvalidAlgorithmParameterException {
        if (!(spec instanceof KeyGenParameterSpec)) {
            throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
        }
        return ((KeyGenParameterSpec) spec).getKeystoreAlias();
    }

    /**
     * Casts without a check, so it must be called only after alias() has accepted the spec. A size
     * that is zero or less counts as unset. For example, a spec with no size gives 256-bit AES or
     * 2048-bit RSA.
     */
    private static int keySize(AlgorithmParameterSpec spec, int fallback) {
        int size = ((KeyGenParameterSpec) spec).getKeySize();
        return size > 0 ? size : fallback;
    }

    /**
     * Serves only the entries in KEYS. Nothing is read from or written to streams, and callers
     * cannot add entries.
     */
    public static final class Store extends KeyStoreSpi {
        /**
         * KeyStore requires a load call before use. Here loading has nothing to read and always
         * succeeds.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        @Override public void engineLoad(KeyStore.LoadStoreParameter param) { }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        /**
         * The enumeration is built over the map's live key set, so it reflects keys added or
         * removed while it is in use.
         */
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        /**
         * Creation times are not kept, so an existing alias reports the current time on every
         * call.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Object entry = KEYS.get(alias);
            // A pair yields its StoredPrivateKey. A secret key comes back as it is, and an unknown
            // alias returns null. The password is ignored.
            return entry instanceof KeyPair ? ((KeyPair) entry).getPrivate() : (Key) entry;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Object entry = KEYS.get(alias);
            // Only key pairs have a certificate. A secret key or an unknown alias gives null, and
            // so does the one-element chain built from it.
            return entry instanceof KeyPair ? new StoredCertificate(((KeyPair) entry).getPublic()) : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[] {certificate};
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            Object entry = KEYS.get(alias);
            if (entry instanceof KeyPair) {
                return new KeyStore.PrivateKeyEntry(((KeyPair) entry).getPrivate(), engineGetCertificateChain(alias));
            }
            return entry == null ? null : new KeyStore.SecretKeyEntry((SecretKey) entry);
        }

        /**
         * Callers cannot import keys. Entries come only from the generators, as keys made inside
         * the device store would.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    }

    /**
     * Makes AES keys and records them under the spec's alias. The initializers that take no spec
     * throw, because no alias would be known.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = alias(params);
            size = keySize(params, 256);
        }

        @Override protected void engineInit(SecureRandom random) { throw new UnsupportedOperationException("KeyGenParameterSpec required"); }
        @Override protected void engineInit(int keysize, SecureRandom random) { throw new UnsupportedOperationException("KeyGenParameterSpec required"); }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(size);
                SecretKey key = generator.generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Makes RSA pairs under the spec's alias, with a 2048-bit default. As with AES, the
     * initializer that takes only a size throws.
     */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int size;

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            alias = alias(params);
            size = keySize(params, 2048);
        }

        @Override public void initialize(int keysize, SecureRandom random) { throw new UnsupportedOperationException("KeyGenParameterSpec required"); }

        @Override
        public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(size);
                KeyPair pair = generator.generateKeyPair();
                // Only the private half is wrapped. The public half stays a plain RSA key that any
                // provider can use for encryption. The stored pair and the returned pair are the
                // same object.
                KeyPair stored = new KeyPair(pair.getPublic(), new StoredPrivateKey(pair.getPrivate()));
                KEYS.put(alias, stored);
                return stored;
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Decrypts with a stored private key as the device's key store does. */
    public static final class OaepCipher extends CipherSpi {
        private Cipher cipher;

        @Override
        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            // Any other key, including the plain public key of a stored pair, is refused with
            // InvalidKeyException.
            if (!(key instanceof StoredPrivateKey)) {
                throw new InvalidKeyException("not a key of this store");
            }
            try {
                // The OAEP parameters are fixed here. Because the other init methods delegate to
                // this one, any parameters a caller passes are ignored.
                cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
                cipher.init(opmode, ((StoredPrivateKey) key).key, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            } catch (java.security.GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws InvalidKeyException {
            engineInit(opmode, key, random);
        }

        @Override
        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random) throws InvalidKeyException {
            engineInit(opmode, key, random);
        }

        @Override
        protected byte[] engineDoFinal(byte[] input, int offset, int length) throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            // engineInit must run first, since it creates the inner cipher that does the work.
            return cipher.doFinal(input, offset, length);
        }

        /**
         * The registered transformation name already fixes the mode and the padding, so requested
         * values are ignored.
         */
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        /**
         * Returns 0 because RSA is not a block-chained cipher.
         */
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected AlgorithmParameters engineGetParameters() { return null; }
        /**
         * Only one-shot doFinal on a byte array is supported. Streaming updates and doFinal into
         * an output buffer throw.
         */
        @Override protected byte[] engineUpdate(byte[] input, int offset, int length) { throw new UnsupportedOperationException(); }
        @Override protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int outputOffset) { throw new UnsupportedOperationException(); }
        @Override protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int outputOffset) { throw new UnsupportedOperationException(); }
    }
}
