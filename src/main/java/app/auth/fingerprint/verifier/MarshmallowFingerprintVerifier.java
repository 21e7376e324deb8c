/*
 * Runs fingerprint identification through the platform FingerprintManager on API 23 and later.
 * startIdentify first prepares an AES/CBC cipher whose key lives in the Android keystore and
 * requires user authentication. It then shows a bottom dialog and starts authentication with that
 * cipher and a fresh cancellation signal. The authentication callback closes the dialog and
 * reports success or failure to the caller's FingerprintCallback. The keystore, cipher, dialog and
 * signal live in fields, so each startIdentify call replaces those of the previous call, and
 * cancel() and isCancelled() act on the latest signal.
 */
package app.auth.fingerprint.verifier;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.lib.tdebuglogreporter.TDebugLogManager;

import app.util2.Logger;
import app.auth.fingerprint.FingerprintVerifierFactory;
import app.auth.fingerprint.callback.FingerprintCallback;
import app.base.activity.BaseActivity;
import app.ui.dialog.BottomDimDialog;
import app.util.Utilities;
import app.web.cookie.WebHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@TargetApi(23)
public class MarshmallowFingerprintVerifier implements FingerprintVerifier {

    /**
     * Stays null until createKey runs, and initCipher treats that null as its cue to generate the
     * key.
     */
    public KeyStore keyStore;
    /**
     * Initialised for encryption by initCipher and wrapped in the CryptoObject that is passed to
     * authenticate.
     */
    public Cipher cipher;
    /**
     * Holds the prompt of the latest startIdentify call; the callbacks dismiss whichever dialog
     * this field holds when they fire.
     */
    public FingerprintDialog dialog;
    /**
     * Signal of the latest authentication; cancel() and isCancelled() both treat null as nothing
     * started.
     */
    public androidx.core.os.CancellationSignal cancelSignal;


    @Override
    public boolean hasEnrolledFingerprints(Context context) {
        // True only when a sensor is present and at least one finger is enrolled; because of the
        // short-circuit, enrollment is never queried without a sensor.
        boolean hardwareDetected = isHardwareDetected(context) && hasFingerPrint(context);
        return !hardwareDetected ? false : true;
    }

    @Override
    public boolean isHardwareDetected(Context context) {
        boolean hardware = false;
        // Below API 23, or when the system returns no FingerprintManager, the sensor counts as
        // absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                hardware = true;
            }
        }
        return hardware;
    }


    /**
     * Uses the same guards as isHardwareDetected, but asks whether any fingerprint is enrolled.
     */
    private boolean hasFingerPrint(Context context) {
        boolean fingerprint = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = context.getSystemService(FingerprintManager.class);
            if (fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints()) {
                fingerprint = true;
            }

        }
        return fingerprint;
    }


    /**
     * Generates an AES key under the alias "my_key" for encryption and decryption with CBC and
     * PKCS7 padding, and the key requires user authentication. Every checked exception is rethrown
     * as a RuntimeException, which initCipher does not catch, so it reaches startIdentify's
     * catch-all.
     */
    public final void createKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("my_key", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | KeyStoreException | CertificateException | NoSuchProviderException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Returns true when the cipher is ready to encrypt with the stored key, and false only when
     * the keystore reports that key permanently invalidated. Any other keystore or crypto failure
     * is rethrown. The key is generated only while keyStore is still null; later calls reload the
     * keystore and reuse the alias.
     */
    public final boolean initCipher() {
        boolean success = true;
        try {
            if (keyStore == null) {
                createKey();
            }
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("my_key", null);
            // Built from the same algorithm, mode and padding constants as the key spec, giving
            // "AES/CBC/PKCS7Padding".
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException exc) {
            success = false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException exc) {
            throw new RuntimeException("Failed to init Cipher", exc);
        }
        return success;
    }

    @Override
    public boolean isCancelled() {
        boolean cancelled;
        if (cancelSignal != null && cancelSignal.isCanceled()) {
            cancelled = true;
        } else {
            cancelled = false;
        }
        return cancelled;
    }

    @Override
    public void cancel() {
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
    }


    @Override
    public void startIdentify(BaseActivity activity, FingerprintCallback callback) {
        boolean ready = true;
        // Any exception from key or cipher setup is logged, sent to the debug-log listener and
        // treated like an invalidated key: no dialog opens and the callback is never called.
        try {
            ready = initCipher();
        } catch (Exception exc) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.warn("FingerprintVerificationMarshmallowImpl",  "[identifyFingerprints]", exc);
            }
            ((TDebugLogManager) WebHelper.listener).requestReportDebugLog("FINGERPRINT", "failed to identify.", exc);
            ready = false;
        }

        if (ready) {
            // Dismisses a dialog left over from an earlier call before the field is overwritten.
            Utilities.dismissQuietly(dialog);

            dialog = new FingerprintDialog(activity);
            cancelSignal = new androidx.core.os.CancellationSignal();
            // These locals pin this call's cipher and signal for the authenticate call below. The
            // callbacks instead read dialog and isCancelled() from the fields, so they see the
            // values of any later call.
            Cipher cipher = this.cipher;
            androidx.core.os.CancellationSignal cancelSignal = this.cancelSignal;
            FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    if(Logger.isLoggable(Log.INFO)) {
                        Logger.info("FingerprintVerificationMarshmallowImpl", "[onAuthenticationError] errMsgId : " + errMsgId + ", errString : " + errString);
                    }

                    // Once the activity is finishing or destroyed, the outcome is dropped without
                    // touching the dialog or the callback.
                    if (activity.isFinishingOrDestroyed()) {
                        return;
                    }

                    Utilities.dismissQuietly(dialog);

                    // a cancellation requested through cancel() is not reported as a failure
                    if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED || !isCancelled()) {
                        // Any other error code, or a CANCELED error while the current signal is
                        // not cancelled, is reported as onFailure.
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    if (activity.isFinishingOrDestroyed()) {
                        return;
                    }

                    Utilities.dismissQuietly(dialog);

                    if (callback != null) {
                        // Success is always reported with code 0, whatever the
                        // AuthenticationResult holds.
                        callback.onSuccess(0);
                    }
                }
                @Override
                public void onAuthenticationHelp(int errMsgId, CharSequence errString) {

                }
            };

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
                if (manager != null) {
                    // Binds authentication to the prepared cipher, so the cipher becomes usable
                    // once the fingerprint matches.
                    FingerprintManagerCompat.CryptoObject wrapper = (cipher != null) ? new FingerprintManagerCompat.CryptoObject(cipher) : null;
                    // Uses flags 0, this call's cancellation signal and a null handler; results
                    // arrive in authCallback.
                    FingerprintManagerCompat.from(activity).authenticate(wrapper, 0, cancelSignal, authCallback, null);
                }
            }
            dialog.pendingState = 1;
            dialog.show();
        }
    }

    /**
     * Bottom prompt shown while a fingerprint is awaited; it holds the activity it was opened
     * from.
     */
    public class FingerprintDialog extends BottomDimDialog {

        public ImageView imageView;
        public View identifyView;

        public Activity activity;

        public TextView descriptionView;
        public ImageView exitButton;

        public FingerprintDialog(Activity activity) {
            super(activity);
            this.activity = activity;

            // Touches outside do not close the prompt, and the back key goes to onBackPressed
            // below instead of cancelling it.
            setCancelable(true);
            setCanceledOnTouchOutside(false);

            identifyView = LayoutInflater.from(activity).inflate( R.layout.dialog_second_step_verification_fingerprint_identify, null);
            setContentView(identifyView);

            descriptionView = (TextView) identifyView.findViewById(R.id.tv_fingerprint_identify_description);
            descriptionView.setText(R.string.user_finger_print_desc_and);
            descriptionView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.black));

            exitButton = (ImageView) identifyView.findViewById(R.id.iv_fingerprint_identity_dialog_exit);
            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancels through the verifier held by the factory's holder rather than
                    // through the enclosing instance, then closes the dialog.
                    FingerprintVerifierFactory.FingerprintFactoryHolder.instance.verifier.cancel();
                    dismiss();
                }
            });

            imageView = (ImageView) identifyView.findViewById(R.id.iv_fingerprint_image);
        }
        @Override
        public void onBackPressed() {
            // Back sends the whole task to the background instead of closing the prompt, and
            // nothing here cancels the authentication.
            activity.moveTaskToBack(true);
        }

    }
}
