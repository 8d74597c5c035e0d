/*
 * Encrypts short byte arrays with an RSA public key given as Base64 text. getPublicKey turns the
 * text into a key once, and encrypt can then be called with that key repeatedly.
 */
package com.branolix.poomc.util.encrypt;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtil {

    /** Base64 X.509 key -> PublicKey */
    public static PublicKey getPublicKey(String key) throws Exception {
        byte[] bytes = Base64.decode(key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
    }

    public static byte[] encrypt(PublicKey publicKey, byte[] content) throws Exception {
        // PKCS#1 v1.5 padding takes 11 bytes, so a 2048-bit key encrypts at most 256 - 11 = 245
        // bytes per call.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(content);
    }
}
