/*
 * Sets up an AES/CBC/PKCS5Padding cipher whose key is the MD5 digest of a passphrase and whose IV
 * comes from the secKey text, then encrypts byte arrays, either raw or as Base64 text. Key, IV and
 * cipher are static fields, so each new instance replaces them for every existing instance too.
 * Failures are logged and returned as null rather than thrown.
 */
package hr.garsarel.ursumteren;

import android.util.Base64;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DDHelper {
	public static final String TAG = "DDHelper";
	private static SecretKey secretKey;
	private static IvParameterSpec ivParameterSpec;
	private static Cipher aesCipher;
	private static String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static String CIPHER_ALGORITHM = "AES";
	private static String MESSAGEDIGEST_ALGORITHM = "MD5";
	private byte[] rawSecretKey = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };
	private String secKey = "Glavni vodja";
	
	/**
	 * @param passphraseOrPin Passphrase from which the AES key is derived.
	 */
	public DDHelper(String passphraseOrPin) {
		byte[] secKeyBytes = secKey.getBytes();
		// Only the first min(16, length) bytes of secKey are used, each raised by 3, and they
		// overwrite the start of the 16-byte IV buffer; any later positions keep their initial
		// values.
		for (int i=0; i<Math.min(16, secKeyBytes.length); i++) {
			rawSecretKey[i] = (byte) (secKeyBytes[i] + 3);
		}
		// This logs the array's identity string, not its contents.
		Log.i(TAG, rawSecretKey.toString());
		// MD5 gives 16 bytes, so the key is an AES-128 key.
		byte[] secretKeyBytes = encodeDigest(passphraseOrPin);
		try {
			aesCipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + CIPHER_ALGORITHM, e);
		} catch (NoSuchPaddingException e) {
			Log.e(TAG, "No such padding PKCS5", e);
		}
		
		secretKey = new SecretKeySpec(secretKeyBytes, CIPHER_ALGORITHM);
		ivParameterSpec = new IvParameterSpec(rawSecretKey);
	}
	
	/**
	 * Base64.DEFAULT breaks lines and ends the text with a newline.
	 */
	public String encryptAsBase64(byte[] plain) {
		byte[] cipher = encrypt(plain);
		return Base64.encodeToString(cipher, Base64.DEFAULT);
	}
	
	public byte[] encrypt(byte[] plain) {
		try 
		{
			// The cipher is re-initialised on every call with the same key and IV, so equal
			// plaintexts give equal ciphertexts.
			aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);					
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e(TAG, "Invalid algorithm " + CIPHER_ALGORITHM, e);
			return null;
		}

		try 
		{
			return aesCipher.doFinal(plain);
		} catch (IllegalBlockSizeException e) {
			Log.e(TAG, "Illegal block size", e);
		} catch (BadPaddingException e) {
			Log.e(TAG, "Bad padding", e);
		}

		return null;
	}

	private byte[] encodeDigest(String data) {
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(MESSAGEDIGEST_ALGORITHM);
			// getBytes uses the platform default charset, so the digest depends on how the
			// passphrase is encoded.
			return messageDigest.digest(data.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "No such algorithm " + MESSAGEDIGEST_ALGORITHM, e);
			return null;
		}
	}
}
