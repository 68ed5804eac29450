/*
 * Encrypts byte arrays to Base64 text and decrypts them back with AES, using a key built from a
 * password string. The constructor must run first, because it fills the static key and cipher that
 * encrypt and decrypt share; each new instance overwrites them for all others. Plaintext is
 * zero-padded to a multiple of 32 bytes before encryption, and trailing zero bytes are stripped
 * after decryption, because the selected cipher adds no padding. Cipher failures are logged and
 * reported as a null return.
 */
package com.zalrofen.moninter.utils;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class RijndaelCrypt {

    private static String TRANSFORMATION = "AES/ECB/PKCS7Padding";
    /**
     * The constructor selects this no-padding mode, which is why padToMultipleOf32 and the zero
     * stripping in decrypt are needed.
     */
    private static String TRANSFORMATION2 = "AES/ECB/NoPadding";
    private static String ALGORITHM = "AES";
    private static String DIGEST = "MD5";

    /**
     * Tag used on log messages.
     */
    public static final String TAG = "YourAppName";

    /**
     * Both fields are static, so every instance shares them and they hold whatever the latest
     * constructor call set.
     */
    private static Cipher _cipher;
    private static SecretKey _password;

    public RijndaelCrypt(String password) {
        try {

            // A password shorter than 16 bytes leaves the trailing buffer bytes zero, which gives
            // a 128-bit key.
            byte[] buffer = new byte[16]; // 128bits are converted to 16 bytes


            for (int i = 0; i < password.length(); i++)
                buffer[i] = password.getBytes()[i];

            String temp = new String(buffer);

            Logger.d("la longueur de la clé est de " + temp.length());
            _password = new SecretKeySpec(temp.getBytes(), ALGORITHM);

            Logger.d(" manual password : " + _password.getFormat() + " " + _password.getEncoded().length);
            Logger.d(" manual password : " + _password.getEncoded());
            Logger.d("password : " + _password.getEncoded());

            // If any exception is caught, _cipher and _password keep their earlier values, which
            // are null if no constructor call has succeeded.
            _cipher = Cipher.getInstance(TRANSFORMATION2);


        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "No such algorithm " + ALGORITHM, e);
        } catch (NoSuchPaddingException e) {
            Log.e(TAG, "No such padding PKCS7", e);
        } catch (Exception e) {
            Logger.d(" Exception : " + e.getMessage());
        }
    }

    /**
     * Prints each byte as two lowercase hex digits; masking with 0xff makes negative bytes print
     * as 80 to ff, and values below 0x10 get a leading zero. For example, {0x0A, (byte) 0xF3}
     * gives "0af3".
     */
    public static String asHex(byte buf[]) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);
        int i;

        for (i = 0; i < buf.length; i++) {
            if (((int) buf[i] & 0xff) < 0x10)
                strbuf.append("0");

            strbuf.append(Long.toString((int) buf[i] & 0xff, 16));
        }

        return strbuf.toString();
    }

    /**
     * Rounds the length up to the next multiple of 32 with integer division: 20 bytes give
     * (20+31)/32 = 1, so 32 bytes; 32 stay 32; 33 give 64; an empty array stays empty. A multiple
     * of 32 is also a whole number of 16-byte AES blocks.
     */
    public static byte[] padToMultipleOf32(byte[] bytes) {
        int n16 = (bytes.length + 31) / 32;

        int paddedLen = n16 * 32;
        byte[] result = new byte[paddedLen];

        for (int i = 0; i < bytes.length; i++) {
            result[i] = bytes[i]; // existing bytes are copied
        }
        // New Java arrays are already zero-filled, so this loop only spells out the padding that
        // decrypt strips later.
        for (int j = bytes.length; j < paddedLen; j++) {
            result[j] = 0;// pad the rest with 0
        }
        System.out.println(new String(result).length());
        return result;
    }

    /**
     * Re-initialises the shared cipher on every call so that encrypt and decrypt can alternate;
     * returns null when a cipher exception is caught and logged.
     */
    public String encrypt(byte[] v) {
        String encryption = null;
        try {
            // init the encrypt mode and the password.
            _cipher.init(Cipher.ENCRYPT_MODE, _password);
            // Padding has to happen before doFinal, because a no-padding cipher rejects input that
            // is not a whole number of blocks.
            byte[] encryptedParam = padToMultipleOf32(v);
            byte[] encryptedValue = _cipher.doFinal(encryptedParam);
            // Base64.DEFAULT wraps long output and adds a trailing newline, and decoding in
            // decrypt accepts this.
            encryption = Base64.encodeToString(encryptedValue, Base64.DEFAULT);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "The length of data provided to a block cipher is incorrect", e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "The input data but the data is not padded properly.", e);
        }

        return encryption;
    }

    /**
     * Reverses encrypt by decoding Base64, decrypting, and dropping trailing zero bytes. A
     * plaintext that itself ends in zero bytes loses them, because padding and data cannot be told
     * apart.
     */
    public String decrypt(String v) {
        String decryptedValueBase64 = null;
        try {
            // initialize with the DECRYPT mode.
            _cipher.init(Cipher.DECRYPT_MODE, _password);
            // decode the base64 value, then decrypt it
            byte[] decryptedParam = Base64.decode(v.getBytes(), Base64.DEFAULT);
            byte[] decryptedValue = _cipher.doFinal(decryptedParam);
            // return the string.
            int len = decryptedValue.length;
            while (len > 0 && decryptedValue[len - 1] == 0)
                len--;
            // The bytes are turned back into text with the platform default charset.
            decryptedValueBase64 = new String(decryptedValue, 0, len);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key  (invalid encoding, wrong length, uninitialized, etc).", e);
        } catch (IllegalBlockSizeException e) {
            Log.e(TAG, "The length of data provided to a block cipher is incorrect", e);
        } catch (BadPaddingException e) {
            Log.e(TAG, "The input data but the data is not padded properly.", e);
        }

        return decryptedValueBase64;
    }


}
