package com.brivolor.security;

import com.brivolor.exception.DataResourceException;
import com.brivolor.io.SerialUtility;

import java.io.IOException;
import java.io.Serializable;

/**
 * This class is used to encrypt data.  Each block
 * of data can be encrypted via a self decrypter.
 */
public final class EncryptionUtility
{
    // utility class cannot be instantiated
    private EncryptionUtility()
    {
    }

    /**
     * Encrypt the bytes via the utility encryptor.
     * The same operation also decrypts.
     * @param bytes the bytes to encrypt
     * @throws DataResourceException if encryption fails
     * @return the encrypted byte array
     */
    public static final byte[] encryptData(byte[] bytes)
            throws DataResourceException
    {
        if (bytes == null) return (null);

        int key = 0;
        final byte[] enc = new byte[bytes.length];

        key += 0x65;
        key += 0x73;
        key += 0x63;
        key += 0x72;
        key += 0x79;
        key += 0x70;
        key += 0x74;

        for (int x = 0; x < bytes.length; x++)
            enc[x] = (byte) ((bytes[x] ^ key) - 0x200);

        return (enc);
    }

    /**
     * Encrypt the bytes via the utility encryptor
     * @param bytes the bytes to encrypt
     * @throws DataResourceException if encryption fails
     * @return the self decrypter object to use to decrypt to bytes
     */
    public static final SelfDecrypter encrypt(byte[] bytes)
            throws DataResourceException
    {
        if (bytes == null) return (null);
        final byte[] enc = encryptData(bytes);
        return (new SelfDecrypter(enc));
    }

    /**
     * Encrypt the object.  The object is converted to
     * a byte array via the serialization API.
     * Then the byte array is converted into a SelfDecrypter
     * that can be used to decrypt itself.
     */
    public static final SelfDecrypter encrypt(Serializable object)
            throws DataResourceException
    {
        try
        {
            final byte[] so = SerialUtility.serialize(object);
            return (encrypt(so));
        }
        catch (DataResourceException des)
        {
            throw (des);
        }
        catch (Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }

    /**
     * Decrypt previously encrypted data
     */
    public static final byte[] decrypt(byte[] bytes)
            throws DataResourceException
    {
        return (encryptData(bytes));
    }

    /**
     * Decrypt previously encrypted data
     */
    public static byte[] decrypt(SelfDecrypter encryptedObject)
            throws IOException, NullPointerException,
            DataResourceException
    {
        return (encryptedObject.decryptSelf());
    }

    /**
     * Decrypt previously encrypted object.
     * The internal byte array representation is converted back via an
     * object de-serialization process.
     */
    public static Serializable decryptAsObject(SelfDecrypter encryptedObject)
            throws DataResourceException
    {
        try
        {
            final byte[] ba = encryptedObject.decryptSelf();
            return (SerialUtility.deserialize(ba));
        }
        catch (DataResourceException des)
        {
            throw (des);
        }
        catch (Throwable t)
        {
            throw new DataResourceException(t.getMessage(), t);
        }
    }
}
