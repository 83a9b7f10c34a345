/*
 * Encrypts and decrypts with javax.crypto and uses uppercase hex text as the string form.
 * encryptHex and decryptHex first call setKey, which builds a SecretKey from the key string and
 * stores it in the static secretKey field; encrypt and decrypt then read that field. Because the
 * key is shared static state, threads using different keys can interleave between setKey and the
 * cipher call. If building the key fails, secretKey becomes null, encrypt and decrypt return null,
 * and the hex wrappers log the error and return null.
 */
package com.welvefen.adlib_android;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

class DesCipher
{
    
    /**
     * Returns null, without throwing, when no key is set. Any cipher exception is rethrown
     * unchanged.
     */
    public static byte[] encrypt(byte[] raw) throws Exception
    {
        try
        {
            if (secretKey == null)
            {
                return null;
            }
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(raw);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public static byte[] decrypt(byte[] encrypted) throws Exception
    {
        try
        {
            if (secretKey == null)
            {
                return null;
            }
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encrypted);
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * The path is hex.getBytes, then fromHex, then decrypt, then a String built with the platform
     * default charset. If decrypt returns null, the String constructor throws
     * NullPointerException; this is caught, logged, and null is returned. A null key throws from
     * setKey, before the try block.
     */
    public static final String decryptHex(String hex, String key)
    {
        setKey(key);
        String result = null;
        try
        {
            byte decrypted[] = decrypt(fromHex(hex.getBytes()));
            result = new String(decrypted);
        }
        catch (Exception exception)
        {
            Logger.info(exception.toString());
        }
        return result;
    }

    /**
     * The text is encoded with the platform default charset. If encrypt returns null, toHex throws
     * NullPointerException on bytes.length; this is caught and logged, and null is returned.
     */
    public static final String encryptHex(String text, String key)
    {
        setKey(key);
        String result = null;
        try
        {
            byte encrypted[] = encrypt(text.getBytes());
            result = toHex(encrypted);
        }
        catch (Exception exception)
        {
            Logger.info(exception.toString());
        }
        return result;
    }

   

    public static String toHex(byte[] bytes)
    {
        String hex = "";
        int i = 0;
        do
        {
            if (i >= bytes.length)
            {
                break;
            }
            // Masking with 255 turns the signed byte into 0 to 255; for example, byte -1 becomes
            // 255, which is "ff".
            String digits = Integer.toHexString(bytes[i] & 255);
            if (digits.length() == 1)
            {
                hex = (new StringBuilder(String.valueOf(hex))).append("").append(digits).toString();
            }
            else
            {
                hex = (new StringBuilder(String.valueOf(hex))).append(digits).toString();
            }
            i++;
        }
        while (true);
        // Uppercasing happens once at the end, so every hex letter comes out as A to F.
        return hex.toUpperCase();
    }

    /**
     * Reads two characters per output byte: "7F" becomes 127, and "FF" becomes 255, which the cast
     * stores as -1. NumberFormatException from non-hex characters is an IllegalArgumentException,
     * so it is rethrown like the odd-length case.
     */
    public static byte[] fromHex(byte[] bytes)
    {
        try
        {
            if (bytes.length % 2 != 0)
            {
                throw new IllegalArgumentException(oddLengthMessage);
            }
            byte result[] = new byte[bytes.length / 2];
            int i = 0;
            do
            {
                if (i >= bytes.length)
                {
                    break;
                }
                String pair = new String(bytes, i, 2);
                result[i / 2] = (byte)Integer.parseInt(pair, 16);
                i += 2;
            }
            while (true);
            return result;
        }
        catch (IllegalArgumentException e)
        {
            throw e;
        }
    }

    /**
     * key.getBytes runs outside the try block, so a null key propagates. DESKeySpec needs at least
     * 8 bytes; a shorter key throws InvalidKeyException, which lands in the catch.
     */
    private static void setKey(String key)
    {
        byte keyBytes[] = key.getBytes();
        try
        {
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
            secretKey = keyFactory.generateSecret(keySpec);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Clearing the field keeps a failed key from leaving the previous key active.
            secretKey = null;
        }
    }

    // Single-character strings get an extra XOR before the rolling key is applied.
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            // Combined with key 58 at position 0 in xorDecode, a one-character string is XORed
            // overall with 0x7e ^ 0x3a = 0x44.
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    // Reverses the rolling five-byte XOR applied to the string constants.
    private static String xorDecode(char[] chars)
    {
        // The key cycles on i % 5 through 58, 119, 122, 127 and 126.
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final String ALGORITHM = xorDecode(xorChars(""));
    private static final String oddLengthMessage = xorDecode(xorChars(""));
    /**
     * Package-visible and overwritten by every encryptHex and decryptHex call.
     */
    static SecretKey secretKey = null;


}
