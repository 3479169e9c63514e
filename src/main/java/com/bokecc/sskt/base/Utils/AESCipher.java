/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding. The string methods turn text into
 * UTF-8 bytes and ciphertext into unwrapped Base64, and call the byte methods. Both byte methods
 * pass a mode flag to aesProcess, which does the real work. The key and the IV are the UTF-8 bytes
 * of the given strings, so the same key and iv strings must be used to decrypt. A key that is not
 * 16, 24 or 32 bytes makes the cipher throw InvalidKeyException, and an IV that is not 16 bytes
 * makes it throw InvalidAlgorithmParameterException.
 */
package com.bokecc.sskt.base.Utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
    public static String aesEncryptString(String content, String key,String iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        byte[] contentBytes = content.getBytes("UTF-8");
        byte[] keyBytes = key.getBytes("UTF-8");
        byte[] encryptedBytes = aesEncryptBytes(contentBytes, keyBytes,iv);
        // NO_WRAP keeps line breaks out of the result. For example, 5 plaintext bytes pad to 16
        // ciphertext bytes, which give 24 Base64 characters.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }


    public static String aesDecryptString(String content, String key,String iv) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        // The flag must match the encoding side; the text must be Base64 of whole 16-byte blocks,
        // or doFinal throws IllegalBlockSizeException.
        byte[] encryptedBytes = Base64.decode(content, Base64.NO_WRAP);
        byte[] keyBytes = key.getBytes("UTF-8");
        byte[] decryptedBytes = aesDecryptBytes(encryptedBytes, keyBytes,iv);
        // The decrypted bytes are read as UTF-8, because aesEncryptString encoded them that way.
        return new String(decryptedBytes, "UTF-8");
    }

    public static byte[] aesEncryptBytes(byte[] contentBytes, byte[] keyBytes,String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return aesProcess(contentBytes, keyBytes, Cipher.ENCRYPT_MODE,iv);
    }

    public static byte[] aesDecryptBytes(byte[] contentBytes, byte[] keyBytes,String iv) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
        return aesProcess(contentBytes, keyBytes, Cipher.DECRYPT_MODE,iv);
    }

    private static byte[] aesProcess(byte[] contentBytes, byte[] keyBytes, int mode,String iv) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        byte[] initParam = iv.getBytes("UTF-8") ;
        IvParameterSpec ivParameterSpec = new IvParameterSpec(initParam);
        // A new Cipher is built on every call, so calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secretKey, ivParameterSpec);
        // With a wrong key, a wrong IV or changed ciphertext, decryption usually fails the padding
        // check with BadPaddingException.
        return cipher.doFinal(contentBytes);
    }
}
