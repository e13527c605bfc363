/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, using one key kept as Base64
 * text through WebNoteHandler's master key. The constructor loads that key, or creates and saves
 * it when none is stored; txtEncrypt and txtDecrypt then share the key and a single Cipher object.
 * Encrypted text has the form "ivBase64:cipherBase64". Because the Cipher is reinitialised on
 * every call, one instance must not be used from several threads at once.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import android.content.Context;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionHelper {

     SecretKey key;
     IvParameterSpec ivParams;
     String textEncryption, textDecryption;
    final Cipher cipher =  Cipher.getInstance("AES/CBC/PKCS5Padding");

    public EncryptionHelper(Context context) throws Exception {

        // The all-zero IV only reads entries stored before each message carried its own IV.
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        ivParams = new IvParameterSpec(ivBytes);

        // If the stored key is ever replaced, all text encrypted under the old key can no longer
        // be decrypted.
        if (WebNoteHandler.getMasterKey(context) == null) {
            key = saveWebSecretKey(context);
        } else {
            key = getWebSecretKey(WebNoteHandler.getMasterKey(context));
        }
    }

    /**
     * All decoded bytes become the key; AES accepts only 16, 24 or 32 bytes, so other lengths fail
     * when the cipher is initialised.
     */
    private SecretKey getWebSecretKey(String keyStr) {
        byte[] decodedKey = Base64.decode(keyStr, Base64.DEFAULT);
        return new SecretKeySpec(decodedKey, 0, decodedKey.length, "AES");
    }

    private SecretKey saveWebSecretKey(Context context) throws NoSuchAlgorithmException {

        key = generateWebKey();
        String secretKeyString = Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
        WebNoteHandler.setMasterKey(context,secretKeyString);

        return key;
    }

    public String txtDecrypt(String textEncrypted) throws Exception {

        // "iv:ciphertext"; an entry with no ':' is an older one, sealed with the zero IV.
        int ivEnd = textEncrypted.indexOf(':');
        // Example: for "A:B", ivEnd is 1, the IV comes from "A" and the ciphertext from "B"; with
        // no colon ivEnd is -1, so substring(ivEnd + 1) is the whole text.
        IvParameterSpec iv = ivEnd < 0 ? ivParams : new IvParameterSpec(Base64.decode(textEncrypted.substring(0, ivEnd), Base64.DEFAULT));
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] base64Decoded = Base64.decode(textEncrypted.substring(ivEnd + 1), Base64.DEFAULT);
        // A wrong key or IV usually shows up here as a padding exception thrown to the caller.
        byte[] decryption = cipher.doFinal(base64Decoded);
        textDecryption = new String(decryption, "UTF-8");

        return textDecryption;
    }

    public String txtEncrypt(String strToEncrypt) throws Exception {

        // A fresh random IV for every message, stored in front of the ciphertext.
        byte[] ivBytes = new byte[cipher.getBlockSize()];
        new SecureRandom().nextBytes(ivBytes);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(ivBytes));
        byte[] encryptedData = cipher.doFinal(strToEncrypt.getBytes());
        // Base64 output never contains ':', so the first colon always splits IV from ciphertext
        // even though DEFAULT encoding may add line breaks.
        textEncryption = Base64.encodeToString(ivBytes, Base64.NO_WRAP) + ":" + Base64.encodeToString(encryptedData, Base64.DEFAULT);

        return textEncryption;
    }

    /**
     * Returns a fresh 256-bit AES key from KeyGenerator, seeded with a new SecureRandom.
     */
    public static SecretKey generateWebKey() throws NoSuchAlgorithmException{

        final String keyAlgorithm = "AES";
        final int keySize = 256;

        final SecureRandom secureRandom = new SecureRandom();
        final byte[] key = new byte[keySize / Byte.SIZE];
        secureRandom.nextBytes(key);

        KeyGenerator keyGen = KeyGenerator.getInstance(keyAlgorithm);
        keyGen.init(keySize, secureRandom);
        return keyGen.generateKey();
    }
}
