/*
 * Decodes server data into a string, returning null for null input or for any failure, such as bad
 * Base64, bad padding or an unavailable cipher.
 */
package com.rallero.library.util.security;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 解密服务器返回的数据 (Base64 后 DES/ECB/PKCS5Padding)
 */
public class DEScrypt {

    private static final String KEY = "kk2016vd";

    public static String decode(String data) {
        if (data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // DESKeySpec takes the first 8 bytes of KEY's UTF-8 form as the DES key.
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
