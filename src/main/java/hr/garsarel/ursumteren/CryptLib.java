package hr.garsarel.ursumteren;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding encryption of the export. Key and IV are text whose bytes are used as they
 * are: a 32-character key gives AES-256, and the IV has 16 characters.
 */
public class CryptLib {

	/**
	 * SHA-256 digest of text in lower-case hex, cut to length characters.
	 */
	public static String SHA256(String text, int length) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.substring(0, Math.min(length, hex.length()));
	}

	/**
	 * The 16-character IV made of the first 16 bytes of source, one character per byte.
	 */
	public static String generateIV(byte[] source) {
		return new String(Arrays.copyOf(source, 16), StandardCharsets.ISO_8859_1);
	}

	/**
	 * Encrypts plainText (as UTF-8) and returns the cipher text in Base64.
	 */
	public String encrypt(String plainText, String key, String iv) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.ISO_8859_1)));
		byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}
}
