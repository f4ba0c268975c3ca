/*
 * Generates a 2048-bit RSA key pair, stores both halves Base64-encoded in one private preferences
 * file, and rebuilds key objects from it on demand. createNewKeys writes through the context it is
 * given. hasKeyset and the two getters read the same file through the application found by
 * reflection, so they need no context but do need a running app. Until createNewKeys has run once,
 * the getters return null.
 */
package com.tormetra.android.security;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Makes and keeps the device's RSA key pair: wicloud knows the device by its public key.
 * <p>
 * The pair is kept in the app's private preferences (private key PKCS#8, public key X.509, both
 * Base64), not in the Android keystore: this is one plain implementation that runs on a device and
 * under Robolectric, which has no "AndroidKeyStore" provider. The static methods without a context
 * find the preferences through the running application, so a new process sees the pair made
 * before.
 */
public class AndroidEnctyptionHelper {

    /**
     * The one file name shared by writes and reads; changing it leaves keys stored under the old
     * name unread.
     */
    private static final String PREFERENCES = "device_keyset";
    private static final String KEY_PUBLIC = "public_key";
    private static final String KEY_PRIVATE = "private_key";
    /**
     * RSA modulus size in bits.
     */
    private static final int KEY_SIZE = 2048;

    /**
     * True only when both halves are stored; a file holding just one key counts as no keyset.
     */
    public static boolean hasKeyset() {
        SharedPreferences preferences = preferences(currentApplication());
        return preferences.contains(KEY_PUBLIC) && preferences.contains(KEY_PRIVATE);
    }

    /**
     * Makes a new RSA key pair and keeps it, replacing any pair kept before.
     */
    public static void createNewKeys(Context context) throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_SIZE);
        KeyPair keyPair = generator.generateKeyPair();
        // Standard Base64 with padding; the getters decode with the matching decoder, so both
        // sides must change together.
        Base64.Encoder encoder = Base64.getEncoder();
        // Both strings go into one editor and commit writes synchronously, so a getter called
        // right after this, in this process or a new one, reads the new pair.
        preferences(context).edit()
                .putString(KEY_PUBLIC, encoder.encodeToString(keyPair.getPublic().getEncoded()))
                .putString(KEY_PRIVATE, encoder.encodeToString(keyPair.getPrivate().getEncoded()))
                .commit();
    }

    /**
     * Returns the kept public key, or null when no pair has been made.
     */
    public static PublicKey getPublicKey() throws GeneralSecurityException {
        // The stored X.509 bytes are decoded and rebuilt by KeyFactory. Corrupt stored text throws
        // IllegalArgumentException from the decoder or InvalidKeySpecException from the factory.
        String encoded = preferences(currentApplication()).getString(KEY_PUBLIC, null);
        if (encoded == null) {
            return null;
        }
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.getDecoder().decode(encoded));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * Returns the kept private key, or null when no pair has been made.
     */
    public PrivateKey getPrivateKey() throws GeneralSecurityException {
        // Same path as getPublicKey, but with a PKCS#8 spec for the private half.
        String encoded = preferences(currentApplication()).getString(KEY_PRIVATE, null);
        if (encoded == null) {
            return null;
        }
        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(encoded));
        return KeyFactory.getInstance("RSA").generatePrivate(spec);
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE makes the file readable only by this app's user ID.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The running application, from the framework's ActivityThread (not public API, hence by
     * reflection); it is there in every app process and under Robolectric.
     */
    private static Application currentApplication() {
        // Any reflection failure (class, method or call) becomes an IllegalStateException carrying
        // the cause.
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Keine laufende Anwendung", e);
        }
    }
}
