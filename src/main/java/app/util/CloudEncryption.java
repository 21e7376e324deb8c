/*
 * Sets up the shared cipher key for the ProdCommEncryption library and offers single-argument
 * encrypt and decrypt calls that use it. Construction runs initEncryptionKey. That method reads
 * the stored key from CloudPreferenceManager, or creates and stores a random one when none is
 * saved. It then places the key's UTF-8 bytes in the static ProdCommEncryption.cipherKey, which
 * every instance shares.
 */
package app.util;

import android.util.Log;

import app.cache.listener.CacheMarker;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ValidatorUtil;
import com.skt.prod.cloud.business.CloudPreferenceManager;
import com.skt.prod.comm.lib.common.ProdCommEncryption;

import java.io.UnsupportedEncodingException;

public class CloudEncryption extends ProdCommEncryption implements CacheMarker {
    public CloudEncryption() {
        super(true);
        // Runs after the super constructor, so cipherKey is set before any encrypt or decrypt call
        // on this instance.
        initEncryptionKey();
    }

    @Override
    public boolean initEncryptionKey() {
        boolean isEncryptionKeyChanged = false;
        String encryptionKey = ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).getEncryptionKey();

        if (ValidatorUtil.isEmpty(encryptionKey)) {
            encryptionKey =  CommonUtils.randomHash();
            ((CloudPreferenceManager) CloudPreferenceManager.getInstance()).setEncryptionKey(encryptionKey);
            // True only when this call generated and saved a new key; otherwise the method returns
            // false.
            isEncryptionKeyChanged = true;
        }

        if(Logger.isLoggable(Log.INFO)){
            // The key itself is masked in the log.
            Logger.info("ProdEncryption", "initEncryptionKey() encryptionKey : ****");
        }

        try {
            byte[] key = encryptionKey.getBytes("UTF-8");
            ProdCommEncryption.cipherKey = key;
        } catch (UnsupportedEncodingException exception){
            if(Logger.isLoggable(Log.ERROR)){
                Logger.error("ProdEncryption", "initEncryptionKey() fail", exception);
            }
        }

        return isEncryptionKeyChanged;
    }

    // The crash-log callers protect what they store with decrypt and read it back with encrypt,
    // so each maps onto the library's other call.
    public String decrypt(String secureText) {
        return super.encrypt(ProdCommEncryption.cipherKey, secureText);
    }

    public String encrypt(String plainText) {
        return super.decrypt(ProdCommEncryption.cipherKey, plainText);
    }
}
