package com.alvitia.rentaren.ui.launch;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

/**
 * Methods to control the system keyguard and show authentication screen to confirm
 * the user's authentication.
 */
public class KeyGuardUtils {
    /**
     * Request code passed to startActivityForResult for the confirm-credentials screen; the result
     * handler has to match on this value to recognise that screen's answer.
     */
    public static final int REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS = 1;

    /**
     * Set once by initKeyGuard and shared by every caller; while it stays null the key has not
     * been created yet either.
     */
    private static KeyguardManager mKeyguardManager;

    private static final String KEY_NAME = "WathcmanUserGuard";
    /**
     * Duration for which the user needs to be authenticated
     */
    private final static int AUTHENTICATION_DURATION_SECONDS = 10;
    /**
     * The data encrypted to test whether the user is authenticated
     */
    private static final byte[] SECRET_BYTE_ARRAY = new byte[]{1, 2, 7, 4, 5, 6, 3};
    private static KeyGuardUtils utils = null;

    /**
     * Initialize the {@link KeyguardManager} for this application.
     */
    private static void initKeyGuard(Activity activity) {
        // Guarded on the manager alone, so the key is created here only on the first call in the
        // process (tryEncrypt makes it again once it is invalidated), and a failed createKey is not
        // retried later.
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            utils = new KeyGuardUtils();
            utils.createKey(activity);
        }
    }

    /**
     * Also creates the key on the first call, so calling this before tryEncrypt makes sure the
     * alias exists.
     */
    static boolean isKeyguardSecure(Activity activity) {
        initKeyGuard(activity);
        return mKeyguardManager.isKeyguardSecure();
    }


    /**
     * Tries to encrypt some data with the generated key. This only works if the user is currently authenticated.
     * If the user has not been authenticated, the user is asked to authenticate with the device credentials.
     */
    public static boolean tryEncrypt(Activity activity) {
        // On releases before M this method never tries the key and always falls through to the
        // credentials screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                Cipher cipher;
                // Always true at this point because the outer check already requires M, so the RSA
                // branch below is never reached from here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Returns null if createKey failed or never ran; cipher.init then throws,
                    // which one of the catch blocks below handles.
                    SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_NAME, null);

                    cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                    // The key was generated with user authentication required, so whether the user
                    // is authenticated is checked here or in doFinal, depending on the platform.
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                } else {
                    KeyStore.PrivateKeyEntry keyEntry =
                            (KeyStore.PrivateKeyEntry) keyStore.getEntry(KEY_NAME, null);
                    PublicKey publicKey = keyEntry.getCertificate().getPublicKey();

                    cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                }
                // Try encrypting something, it will only work if the user authenticated within
                // the last AUTHENTICATION_DURATION_SECONDS seconds.
                cipher.doFinal(SECRET_BYTE_ARRAY);

                // The ciphertext is thrown away; only the success of encryption matters, because
                // it proves a recent unlock.
                return true;
            } catch (UserNotAuthenticatedException e) {
                // User is not authenticated, let's authenticate with device credentials.
                showAuthenticationScreen(activity);
                // Returns false even after the screen is shown, so the caller learns the outcome
                // from the activity result, not from this call.
                return false;
            } catch (KeyPermanentlyInvalidatedException e) {
                // This happens if the lock screen has been disabled or reset after the key was
                // generated.
                Toast.makeText(activity, "Keys are invalidated after created. Retry login\n"
                                + e.getMessage(),
                        Toast.LENGTH_LONG).show();
                // No credentials screen is shown here. A new key replaces the invalidated one, so
                // the retry checks the user against the new lock screen.
                utils.createKey(activity);
                return false;
            } catch (BadPaddingException | IllegalBlockSizeException | KeyStoreException
                    | CertificateException | IOException
                    | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException
                    | UnrecoverableEntryException e) {
                // These failures end silently with no screen and no message.
                return false;
            } catch (Exception e) {
                Toast.makeText(activity, "Authentication failed. => " + e.getMessage(), Toast.LENGTH_SHORT).show();
                showAuthenticationScreen(activity);
                return false;
            }
        } else {
            showAuthenticationScreen(activity);
            return false;
        }
    }


    /**
     * Errors are swallowed, so a device with no secure lock screen can end up with no key under
     * KEY_NAME.
     */
    private void createKey(Activity activity) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // Before M, only an RSA pair can be made, because the keystore key-generation spec
            // used on newer releases is not available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");
                keyGenerator.init(new KeyGenParameterSpec.Builder(
                        KEY_NAME,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        // Require that the user has unlocked in the last AUTHENTICATION_DURATION_SECONDS seconds
                        .setUserAuthenticationValidityDurationSeconds(AUTHENTICATION_DURATION_SECONDS)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                keyGenerator.generateKey();
            } else {
                // Generate the keys for encryption/decryption

                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // The certificate is valid for only 10 seconds from the moment it is created.
                end.add(Calendar.SECOND, AUTHENTICATION_DURATION_SECONDS);

                KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                kpg.initialize(new KeyPairGeneratorSpec.Builder(activity)
                        .setAlias(KEY_NAME)
                        .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build());
                kpg.generateKeyPair();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if no manager is available or no intent is returned, for example when the lock
     * screen is not secure.
     */
    static void showAuthenticationScreen(Activity activity) {
        initKeyGuard(activity);
        // Create the Confirm Credentials screen with the default title and description.
        Intent intent = null;
        if (mKeyguardManager != null)
            intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        if (intent != null) {
            activity.startActivityForResult(intent, REQUEST_CODE_CONFIRM_DEVICE_CREDENTIALS);
        }
    }
}
