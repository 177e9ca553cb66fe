package com.syroza.internetofthings.utility;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {

    private  String stringToSHA256(String message) {
        try {
            // Create MessageDigest instance for SHA-256
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            // Update MessageDigest with the message bytes
            byte[] hashBytes = digest.digest(message.getBytes("UTF-8"));

            // Convert byte array to hexadecimal string
            StringBuilder hexString = new StringBuilder();
            for (byte hashByte : hashBytes) {
                String hex = Integer.toHexString(0xff & hashByte);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String vParam,String Key) {
        SecretKeySpec keyspec;
        Cipher cipher;
        String encrypted_key = null;

        //generates Base64 encoded string
        String data = Base64.encodeToString(Key.getBytes(), Base64.DEFAULT);
        String  keyParam = Integer.toHexString(intVal(vParam));
        String sha256Hash;
        sha256Hash = stringToSHA256(keyParam);
        keyParam = sha256Hash.substring(4, 20);

        try {
            cipher = Cipher.getInstance("AES");

            // using the AES algo loading the key for encryption/decryption
            byte[] byteKey = keyParam.getBytes();
            int end = byteKey.length;
            keyspec = new SecretKeySpec(byteKey, 0, end, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);

            byte[] byteText = data.getBytes();
            byteText = cipher.doFinal(byteText);

            // encodes an array of bytes into an array of ASCII characters as characters.
            encrypted_key = Base64.encodeToString(byteText, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted_key;
    }

    public native int intVal(String vParam);

}
