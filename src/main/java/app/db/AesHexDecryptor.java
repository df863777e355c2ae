/*
 * Decrypts hex text with AES in CBC mode, using a key and IV built once from two strings. Each
 * decrypt call reinitialises the single shared Cipher, so one instance should not serve several
 * threads at once.
 */
package app.db;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC decryption of hex-encoded input
 */
public class AesHexDecryptor
{
    private Cipher cipher;
    private IvParameterSpec ivSpec;
    private SecretKeySpec keySpec;

    public AesHexDecryptor(String sIV, String sKey ) {
        ivSpec = new IvParameterSpec( sIV.getBytes() );
        // getBytes uses the default charset. A key that is not 16, 24 or 32 bytes, or an IV that
        // is not 16, fails only later, when decrypt calls init.
        keySpec = new SecretKeySpec( sKey.getBytes() , "AES" );
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch( NoSuchAlgorithmException e ) {
            e.printStackTrace();
        } catch( NoSuchPaddingException e ) {
            e.printStackTrace();
        }
    }




    public static byte[] hexToBytes(String str) {
        if (str==null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            // An odd trailing character is dropped: "abc" gives one byte, 0xab. "ff" parses to 255
            // and casts to -1.
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i=0; i<len; i++) {
                buffer[i] = (byte) Integer.parseInt(str.substring(i*2,i*2+2),16);
            }
            return buffer;
        }
    }

    public byte[] decrypt( String sCrypted ) throws Exception {
        if( sCrypted == null || sCrypted.length() == 0 ) {
            throw new Exception("Empty string");
        }
        try {
            cipher.init( Cipher.DECRYPT_MODE , keySpec, ivSpec);
            // NoPadding needs a whole number of 16-byte blocks, which is 32 hex characters per
            // block. Other lengths make doFinal throw, and the error is rethrown with the
            // [decrypt] prefix.
            return cipher.doFinal(hexToBytes( sCrypted ));
        }
        catch( Exception e )
        {
            throw new Exception("[decrypt] " + e.getMessage() );
        }
    }

}
