/*
 * Encrypts and decrypts strings with AES under the secret key from ConstantsInfo, carrying the
 * ciphertext as Base64 text. decrypt reverses encrypt when both use the same key. Any failure is
 * logged, and null is returned.
 */
package com.cyvovia.proxy.utils;

import android.util.Base64;
import android.util.Log;

import com.cyvovia.proxy.info.ConstantsInfo;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String TAG = "DA_CryptoUtils";
    private static final String TRANSFORMATION = "AES";


    public static String encrypt(String text){
        try{
            // The key bytes come directly from the configured secret, so AES needs them to be 16,
            // 24 or 32 bytes long. Any other length makes init throw, and the method returns null.
            SecretKeySpec key = new SecretKeySpec(ConstantsInfo.getSecretKey().getBytes(),TRANSFORMATION);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // Base64.DEFAULT wraps the output into lines, and decrypt decodes it with the same
            // flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes()), Base64.DEFAULT);

        }catch (Exception e){
            Log.e(TAG, "encrypt failed", e);
        }

        return null;
    }

    public static String decrypt(String text){
        try{
            SecretKeySpec key = new SecretKeySpec(ConstantsInfo.getSecretKey().getBytes(),TRANSFORMATION);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input that is not valid Base64 throws here, is logged, and gives null.
            byte[] encrypted = Base64.decode(text.getBytes(), Base64.DEFAULT);

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, Charset.forName("UTF-8"));
        }catch (Exception e){
            Log.e(TAG, "decrypt failed", e);
        }
        return null;
    }
}
