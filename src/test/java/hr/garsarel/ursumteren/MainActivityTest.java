/*
 * Drives the start screen: its fields and labels, their keeping across a restart, the GJ list, and
 * the export. The export writes a file of Base64 text instead of the plain dump, gzips it, and
 * offers it to a mail app through a chooser and a content URI. Failure cases cover a device with
 * no mail app and a file that cannot be written. The last test calls the XML dump directly, to
 * show what the dump holds before it is encoded.
 */
package hr.garsarel.ursumteren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final DbHelper mDb = new DbHelper(RuntimeEnvironment.getApplication());

	/**
	 * FileProvider keeps its roots in a static cache, while Robolectric gives every test a new
	 * external files folder.
	 */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// Clearing the cache before each test makes FileProvider read its roots again for the
		// current folder.
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	private static void type(MainActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void startsWithFieldsAndButtons() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertNotNull((EditText) a.findViewById(R.id.editGJ));
		assertNotNull((EditText) a.findViewById(R.id.editVodja));
		assertNotNull((EditText) a.findViewById(R.id.editPomocni));
		assertEquals("Plohe", Ui.text((Button) a.findViewById(R.id.buttonTocke)));
		assertEquals("Nova ploha", Ui.text((Button) a.findViewById(R.id.buttonDodajTocku)));
		assertEquals("Popis GJ", Ui.text((Button) a.findViewById(R.id.buttonListGjs)));
		assertEquals("Pošalji podatke", Ui.text((Button) a.findViewById(R.id.buttonSaljiBazu)));
	}

	@Test
	public void keepsFieldsAcrossPauseAndShowsGjName() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// The GJ label is looked up as the code is typed: "spacva" shows its full name.
		type(a, R.id.editGJ, "spacva");
		assertEquals("Spačva", Ui.text(a.findViewById(R.id.tvGJName)));
		type(a, R.id.editVodja, "Ivo");
		type(a, R.id.editPomocni, "Ante");
		// The whole lifecycle ends here. The values checked below therefore come from what the
		// activity saved, not from the old views.
		c.pause().stop().destroy();

		MainActivity b = Robolectric.setupActivity(MainActivity.class);
		assertEquals("spacva", Ui.text(b.findViewById(R.id.editGJ)));
		assertEquals("Ivo", Ui.text(b.findViewById(R.id.editVodja)));
		assertEquals("Ante", Ui.text(b.findViewById(R.id.editPomocni)));
		type(b, R.id.editGJ, "XX");
		assertEquals("Ne postoji takva GJ!", Ui.text(b.findViewById(R.id.tvGJName)));
	}

	@Test
	public void listsEachGjWithItsNumberOfPlots() {
		mDb.getNewPlohaId("AA", "1", "2024-04-05 10:00", "V", "P");
		mDb.getNewPlohaId("AA", "2", "2024-04-05 11:00", "V", "P");
		mDb.getNewPlohaId("BB", "1", "2024-04-05 12:00", "V", "P");
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Ui.click(a.findViewById(R.id.buttonListGjs));
		ListView list = Ui.next(a, GjsActivity.class).getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Each row's first TextView is the GJ and the second its number of plots. BB is in row 1,
		// and AA, with two plots, is in row 0.
		TextView[] row = Ui.all(list.getAdapter().getView(1, null, list), TextView.class).toArray(new TextView[0]);
		assertEquals("BB", Ui.text(row[0]));
		assertEquals("1", Ui.text(row[1]));
		row = Ui.all(list.getAdapter().getView(0, null, list), TextView.class).toArray(new TextView[0]);
		assertEquals("2", Ui.text(row[1]));
	}

	@Test
	public void exportSendsTheGzippedEncryptedXml() throws Exception {
		mDb.getNewPlohaId("AA", "1", "2024-04-05 10:00", "V", "P");
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		type(a, R.id.editGJ, "AA");
		Ui.click(a.findViewById(R.id.buttonSaljiBazu));

		// The activity starts a chooser that wraps the ACTION_SEND intent, so the send intent is
		// read from EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String subject = send.getStringExtra(Intent.EXTRA_SUBJECT);
		// The subject is the export name, a timestamp to the minute, and the typed GJ.
		assertTrue(subject, subject.matches("URSUM_TEREN_EXPORT \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d AA"));
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("hr.garsarel.ursumteren.provider", uri.getAuthority());
		assertTrue(uri.getPath(), uri.getPath().endsWith("/URSUM_TEREN_EXPORT.xml.gz"));

		// The export folder is an external files subfolder named after the data directory's path.
		File dir = a.getExternalFilesDir(android.os.Environment.getDataDirectory().getAbsolutePath());
		byte[] xml = Files.readAllBytes(new File(dir, "URSUM_TEREN_EXPORT.xml").toPath());
		try (InputStream in = new GZIPInputStream(new FileInputStream(new File(dir, "URSUM_TEREN_EXPORT.xml.gz")))) {
			// The .gz file unpacks to exactly the bytes of the .xml file beside it.
			assertArrayEquals(xml, in.readAllBytes());
		}
		String text = new String(xml, "UTF-8");
		// That file carries no plain XML. Its text is Base64, and the decoded length is a whole
		// number of 16-byte blocks.
		assertFalse(text.contains("export-database"));
		assertEquals(0, android.util.Base64.decode(text, android.util.Base64.DEFAULT).length % 16);
		String device = DatabaseUtils.stringForQuery(mDb.getReadableDatabase(),
				"SELECT value FROM params WHERE name='device'", null);
		// Exporting also records a device row in params.
		assertTrue(device, device.startsWith("OS_VERSION="));
	}

	@Test
	public void exportWithNoMailAppSaysSo() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// With activity checking on, starting an intent that no activity handles fails, as on a
		// phone without a mail app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Ui.click(a.findViewById(R.id.buttonSaljiBazu));
		assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportThatCannotWriteItsFileSaysSoAndSendsNothing() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		File dir = a.getExternalFilesDir(android.os.Environment.getDataDirectory().getAbsolutePath());
		// A directory, given a child so it is not empty, sits where the export file goes, so
		// writing the file fails. No chooser is started, and a toast reports the failure.
		assertTrue(new File(dir, "URSUM_TEREN_EXPORT.xml/x").mkdirs());
		Ui.click(a.findViewById(R.id.buttonSaljiBazu));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("Izvoz nije uspio!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportDataWritesTheWholeDatabaseToItsFile() throws Exception {
		mDb.getNewPlohaId("AA", "7", "2024-04-05 10:00", "V", "P");
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dump.xml");
		// The dump writes each column as an element named after that column, includes the params
		// rows, and closes with the root tag.
		new DatabaseDump(mDb.getReadableDatabase(), f.getPath()).exportData();
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<broj_plohe>7</broj_plohe>"));
		assertTrue(xml, xml.contains("<name>xml_version</name>"));
		assertTrue(xml, xml.endsWith("</export-database>"));
	}
}
