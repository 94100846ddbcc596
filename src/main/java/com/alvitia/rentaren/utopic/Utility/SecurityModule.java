/*
 * Encrypts strings with AES in CBC mode, stores them in app-private files, and reads them back.
 * Storedata and Getdata each get the key through CreateOrRetrieveSecretKey, which also copies it,
 * Base64-encoded, into the current user settings' secret. Data files carry a ".ser" suffix and
 * hold a random 16-byte IV followed by the ciphertext. UtopicApiMessageAdapter.PRODUCT_INSTANCE
 * must be set first; otherwise no key is found, so Storedata returns false and Getdata returns "".
 */
package com.alvitia.rentaren.utopic.Utility;

import android.content.Context;

import com.google.api.client.util.Base64;
import com.alvitia.rentaren.MapAccess;
import com.alvitia.rentaren.json_objects.Product;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.engines.AESFastEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.spongycastle.util.Arrays;

public class SecurityModule
{
    /**
     * Returns true whenever a key is available, even if encryption or the write then fails,
     * because WriteData catches its own exceptions.
     */
    public static Boolean Storedata(String data,String filename)
    {
        SecretKey secret_key = CreateOrRetrieveSecretKey();
        if(secret_key == null) return false;

        // getBytes uses the platform default charset, the same one Getdata relies on when it
        // rebuilds the String.
        byte[] encrypted = encrypt(data.getBytes(), secret_key.getEncoded());

        WriteData(encrypted, filename + ".ser");

        return true;
    }

    /**
     * Returns "" when there is no key, the file is absent, or reading or decrypting fails; on
     * success it also stores the Base64 of the decrypted bytes in the product's deviceKey.
     */
    public static String Getdata(String dataName, Product p)
    {
        SecretKey secret_key = CreateOrRetrieveSecretKey();
        if(secret_key == null) return "";

        byte[] encrypted;
        try {
            encrypted = ReadData(dataName + ".ser");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        if(encrypted == null) return "";

        byte[] decryptedMessageBytes = decrypt(encrypted, secret_key.getEncoded());
        if(decryptedMessageBytes == null) return "";

        // CreateMessage decodes a non-empty deviceKey directly instead of calling Getdata.
        p.utopicSettings.getUserSettings().deviceKey = Base64.encodeBase64String(decryptedMessageBytes);

        return new String(decryptedMessageBytes);
    }

    /**
     * Each call uses a fresh random IV, so equal inputs give different outputs. The result is the
     * IV followed by the PKCS7-padded ciphertext: 5 bytes of data become 16 bytes of ciphertext
     * and 32 in total, while exactly 16 bytes become 48 because a full padding block is added.
     * Returns null on any failure.
     */
    private static byte[] encrypt(byte[] encrypted, byte[] key)
    {
        try
        {
            PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
            SecureRandom rnd = new SecureRandom();

            byte[] iv = new byte[16]; // 16 bytes IV
            rnd.nextBytes(iv);
            // The AES variant follows the key length, so the 32-byte keys from GenerateKey select
            // AES-256.
            aes.init(true, new ParametersWithIV(new KeyParameter(key), iv));

            byte[] outBuf = new byte[aes.getOutputSize(encrypted.length)];
            int outBytes = aes.processBytes(encrypted, 0, encrypted.length, outBuf, 0);
            outBytes += aes.doFinal(outBuf, outBytes);

            byte[] output = new byte[iv.length + outBytes];
            System.arraycopy(iv, 0, output, 0, iv.length);
            System.arraycopy(outBuf, 0, output, iv.length, outBytes);

            return output;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects the layout made by encrypt: the first 16 bytes are the IV and the rest is
     * ciphertext. Input shorter than 16 bytes, a wrong key or bad padding raises an exception,
     * which is caught, so the caller gets null.
     */
    private static byte[] decrypt(byte[] input, byte[] key)
    {
        try
        {
            PaddedBufferedBlockCipher aes = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESFastEngine()));
            byte[] iv = new byte[16];// 16 bytes IV
            System.arraycopy(input, 0, iv, 0, iv.length);
            byte[] encrypted = new byte[input.length - iv.length];
            System.arraycopy(input, iv.length, encrypted, 0, input.length - iv.length);

            aes.init(false, new ParametersWithIV(new KeyParameter(key), iv));

            // getOutputSize can exceed the plaintext length, so only the bytes written by
            // processBytes and doFinal are returned.
            byte[] outBuf = new byte[aes.getOutputSize(encrypted.length)];
            int outBytes = aes.processBytes(encrypted, 0, encrypted.length, outBuf, 0);
            outBytes += aes.doFinal(outBuf, outBytes);

            return Arrays.copyOf(outBuf, outBytes);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Key lookup order is the secret kept in the user settings, then the key file; a new 256-bit
     * AES key is generated and written only when both are missing. Without a product instance or
     * its settings no key can be kept, so none is returned.
     */
    private static SecretKey CreateOrRetrieveSecretKey()
    {
        if(UtopicApiMessageAdapter.PRODUCT_INSTANCE == null || UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings == null) return null;
        try {
            SecretKey secret;
            byte[] encodedKey = ReadKey();

            if(encodedKey == null) {
                secret = GenerateKey();
                // The new key goes only to the file here; the line below also copies it into the
                // settings, so the next lookup finds it there first.
                WriteKey(secret.getEncoded());
            }
            else
            {
                secret = new SecretKeySpec(encodedKey,0,encodedKey.length,"AES");
            }

            // This runs on both paths, so the settings secret always mirrors the key being
            // returned.
            UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings.getUserSettings().secret = Base64.encodeBase64String(secret.getEncoded());

            return secret;

        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKey GenerateKey() throws NoSuchAlgorithmException
    {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        int outputKeyLength = 256;

        keyGen.init(outputKeyLength);

        return keyGen.generateKey();
    }

    private static void WriteData(byte[] data, String name)
    {
        try {
            // MODE_PRIVATE keeps the file in app-private storage and replaces any existing
            // content.
            FileOutputStream fos = MapAccess.getContextOfApplication().openFileOutput(name, Context.MODE_PRIVATE);
            fos.write(data);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void WriteKey(byte[] data)
    {
        // The file name includes the current number of users, e.g. "myappkey_2" with two users, so
        // ReadKey finds the file only while the count is unchanged.
        WriteData(data, "myappkey_" + UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings.users.size());
    }

    private static byte[] ReadData(String name) throws IOException {
        // A single read call returns at most 5096 bytes, and the result is trimmed to the bytes
        // actually read.
        byte[] buffer = new byte[5096];
        Arrays.fill(buffer, (byte) 0);
        try {
            FileInputStream fis = MapAccess.getContextOfApplication().openFileInput(name);
            int read = fis.read(buffer);
            byte[] aux = new byte[read];

            System.arraycopy(buffer, 0, aux, 0, read);

            fis.close();
            return aux;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static byte[] ReadKey()
    {
        // Without a product instance or its settings there is no saved key.
        if(UtopicApiMessageAdapter.PRODUCT_INSTANCE == null || UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings == null) {
            return null;
        }
        // A stored secret takes precedence over the key file and is Base64-decoded back to raw key
        // bytes.
        if(!UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings.getUserSettings().secret.isEmpty())
        {
            return Base64.decodeBase64(UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings.getUserSettings().secret);
        }

        try {
            return ReadData("myappkey_" + UtopicApiMessageAdapter.PRODUCT_INSTANCE.utopicSettings.users.size());
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
