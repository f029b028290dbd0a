/*
 * Unit checks of small pieces used by the screens and the export. They cover how PlohaParam reads
 * a cursor value by type, LookupAdapter labels, DialogHelper.fmt, CryptLib's AES/CBC round trip
 * and digest, and the size of DDHelper's output.
 */
package hr.garsarel.ursumteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.MatrixCursor;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds a one-column cursor named Sklop, already on its only row.
	 */
	private static MatrixCursor row(Object value) {
		MatrixCursor c = new MatrixCursor(new String[] { "Sklop" });
		c.addRow(new Object[] { value });
		c.moveToFirst();
		return c;
	}

	private static void assertThrows(PlohaParam p, MatrixCursor c) {
		try {
			p.getValue(c);
			// fail() throws AssertionError, which is an Error and not a RuntimeException. The
			// catch below lets it through, so a getValue call that returns normally fails the
			// test.
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void plohaParamReadsLookupPositionsAndRejectsUnknownCodes() {
		PlohaParam lookup = new PlohaParam(PlohaParam.TYPE_LOOKUP, "Sklop", new int[] { 5, 7, 9 }, null);
		// A lookup value reads back as its position in the code list: 7 is at index 1. NULL gives
		// an empty text and position 0. A code not in the list, such as 8, throws.
		assertEquals("1", lookup.getValue(row(7)));
		assertEquals("", lookup.getValue(row(null)));
		assertEquals(0, lookup.getPosOfLookup(row(null)));
		assertThrows(lookup, row(8));
		assertEquals("2.5", new PlohaParam(PlohaParam.TYPE_FLOAT, "Sklop", null, null).getValue(row(2.5)));
		// An unknown type, 9, throws as well.
		assertThrows(new PlohaParam(9, "Sklop", null, null), row(1));
	}

	@Test
	public void lookupAdapterLabels() {
		LookupAdapter text = new LookupAdapter(RuntimeEnvironment.getApplication(), new int[] { -1, 5 },
				new String[] { "Nepoznato?", "Bor" });
		// Code -1 shows its name as it is. Other codes are shown as the code, " - " and the name,
		// or as the bare code when there are no names. With images, -1 shows Nepoznato whatever
		// name is given, and the drop-down views are images.
		assertEquals("Nepoznato?", text.getItem(0));
		assertEquals("5 - Bor", text.getItem(1));
		assertEquals(5, text.getItemId(1));
		LookupAdapter plain = new LookupAdapter(RuntimeEnvironment.getApplication(), new int[] { -1, 10 }, null);
		assertEquals("Nepoznato", plain.getItem(0));
		assertEquals("10", plain.getItem(1));
		LookupAdapter images = new LookupAdapter(RuntimeEnvironment.getApplication(), new int[] { -1, 1 },
				new String[] { "x", "Trava" }, new int[] { R.drawable.fuel0, R.drawable.fuel1 });
		assertEquals("Nepoznato", images.getItem(0));
		assertEquals("1 - Trava", images.getItem(1));
		assertTrue(images.getDropDownView(1, null, null) instanceof android.widget.ImageView);
	}

	@Test
	public void fmtDropsOnlyAZeroFraction() {
		assertEquals("12", DialogHelper.fmt(12.0f));
		assertEquals("12.5", DialogHelper.fmt(12.5f));
	}

	@Test
	public void cryptLibEncryptsWithAesCbc() throws Exception {
		String key = "0123456789abcdef0123456789abcdef";
		String iv = CryptLib.generateIV("fedcba9876543210xyz".getBytes(StandardCharsets.US_ASCII));
		assertEquals("fedcba9876543210", iv);
		// Decryption uses the plain JCE cipher, with the key and IV taken as ASCII bytes. These
		// equal their ISO-8859-1 bytes for these characters, so the UTF-8 text comes back, Š
		// included.
		String encrypted = new CryptLib().encrypt("<ploha>Šuma</ploha>", key, iv);

		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
				new IvParameterSpec(iv.getBytes(StandardCharsets.US_ASCII)));
		byte[] plain = c.doFinal(android.util.Base64.decode(encrypted, android.util.Base64.DEFAULT));
		assertEquals("<ploha>Šuma</ploha>", new String(plain, StandardCharsets.UTF_8));
		assertEquals("ba7816bf8f01cfea414140de5dae2223", CryptLib.SHA256("abc", 32));
	}

	@Test
	public void ddHelperEncryptsWithTheKeyOfItsPassphrase() {
		// Five input bytes come back as 16.
		assertEquals(16, new DDHelper("1234").encrypt("ploha".getBytes(StandardCharsets.UTF_8)).length);
	}
}
