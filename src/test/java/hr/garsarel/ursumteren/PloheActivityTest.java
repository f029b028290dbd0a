/*
 * Drives the plot list and new plot screens from the start screen, with GJ, leader and helper
 * typed in. The list shows the typed GJ's plots, or every plot when the GJ is empty, and sorts
 * them by number or by arrival time. A tap opens a plot read-only; the long-press menu opens it
 * for editing, renumbers it or deletes it. The new plot screen creates a plot from the start
 * screen's values, or offers the existing plot with that number.
 */
package hr.garsarel.ursumteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PloheActivityTest {

	private final DbHelper mDb = new DbHelper(RuntimeEnvironment.getApplication());

	/** The main screen with GJ, leader and helper typed in. */
	private static MainActivity main(String gj) {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		((EditText) a.findViewById(R.id.editGJ)).setText(gj);
		((EditText) a.findViewById(R.id.editVodja)).setText("Ivo");
		((EditText) a.findViewById(R.id.editPomocni)).setText("Ante");
		return a;
	}

	private static PloheActivity plohe(String gj) {
		MainActivity a = main(gj);
		Ui.click(a.findViewById(R.id.buttonTocke));
		return Ui.next(a, PloheActivity.class);
	}

	private static String broj(ListView list, int position) {
		return Ui.text(list.getAdapter().getView(position, null, list).findViewById(R.id.ploha_sifra));
	}

	private static void longPress(ListView list, int position, int menuItem) {
		// Calls the long-press listener directly, then picks the menu item at menuItem. As the
		// tests use them, item 0 edits, 1 renumbers and 2 deletes.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		Ui.item(menuItem);
	}

	@Test
	public void listsTheGjsPlotsSortsThemAndOpensOneReadOnly() {
		mDb.getNewPlohaId("AA", "30", "2024-04-05 09:00", "V", "P");
		long second = mDb.getNewPlohaId("AA", "10", "2024-04-05 11:00", "V", "P");
		mDb.getNewPlohaId("AA", "20", "2024-04-05 10:00", "V", "P");
		mDb.getNewPlohaId("BB", "5", "2024-04-05 08:00", "V", "P");
		PloheActivity p = plohe("AA");
		ListView list = p.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// The first two buttons on the screen sort by plot number and by arrival time.
		Button[] sort = Ui.all(p.getWindow().getDecorView(), Button.class).toArray(new Button[0]);
		// After the number sort, 10 leads and 30 ends. After the time sort, the 09:00 plot (30)
		// leads and the 11:00 plot (10) ends.
		Ui.click(sort[0]);
		assertEquals("10", broj(list, 0));
		assertEquals("30", broj(list, 2));
		Ui.click(sort[1]);
		assertEquals("30", broj(list, 0));
		assertEquals("2024-04-05 09:00", Ui.text(list.getAdapter().getView(0, null, list).findViewById(R.id.ploha_vrijeme)));
		assertEquals("10", broj(list, 2));

		// After the time sort, position 2 holds plot 10, whose id is kept in second.
		shadowOf(list).performItemClick(2);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(EditPlohaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(second, i.getLongExtra("ploha_id", -1));
		assertFalse(i.getBooleanExtra("canEdit", true));
		longPress(list, 2, 0);
		i = shadowOf(p).getNextStartedActivity();
		assertEquals(second, i.getLongExtra("ploha_id", -1));
		assertTrue(i.getBooleanExtra("canEdit", false));

		// An empty GJ lists all four plots, including BB's.
		assertEquals(4, plohe("").getListView().getAdapter().getCount());
	}

	@Test
	public void renumbersOnlyToAnUnusedNumber() {
		long id = mDb.getNewPlohaId("AA", "1", "2024-04-05 09:00", "V", "P");
		mDb.getNewPlohaId("AA", "2", "2024-04-05 10:00", "V", "P");
		PloheActivity p = plohe("AA");
		longPress(p.getListView(), 0, 1);
		AlertDialog d = Ui.dialog();
		EditText input = Ui.all(d.getWindow().getDecorView(), EditText.class).get(0);
		Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
		// OK starts disabled. It stays disabled for a number already used in the GJ and for an
		// empty number. An unused number enables it.
		assertFalse(ok.isEnabled());
		input.setText("2");
		assertFalse(ok.isEnabled());
		input.setText("");
		assertFalse(ok.isEnabled());
		input.setText("7");
		assertTrue(ok.isEnabled());
		Ui.click(ok);
		assertEquals("7", mDb.getPlohaRow(id).getAsString("broj_plohe"));
		assertEquals("7", broj(p.getListView(), 0));

		// With no GJ typed the list spans all GJs, and 2, still used in AA, is refused there too.
		longPress(plohe("").getListView(), 0, 1);
		Ui.all(Ui.dialog().getWindow().getDecorView(), EditText.class).get(0).setText("2");
		assertFalse(Ui.dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void deletesThePlotWithItsRowsAndLogsItsUid() {
		long id = mDb.getNewPlohaId("AA", "1", "2024-04-05 09:00", "V", "P");
		String uid = mDb.getPlohaRow(id).getAsString("Uid");
		mDb.changeBrojStabla(id, 1, 5, 2);
		mDb.addPlohaVisina(id, 1, 30, 25, 40);
		mDb.updateGrmlje(id, Arrays.asList(1, 2));
		PloheActivity p = plohe("AA");
		longPress(p.getListView(), 0, 2);
		// Confirming the delete removes the plot with its stablo, visina and grmlje rows, and
		// records its Uid in ploha_deleted.
		Ui.button(AlertDialog.BUTTON_POSITIVE);

		assertEquals(0, p.getListView().getAdapter().getCount());
		android.database.sqlite.SQLiteDatabase db = mDb.getReadableDatabase();
		for (String table : new String[] { "ploha", "stablo", "visina", "grmlje" })
			assertEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
		assertEquals(uid, DatabaseUtils.stringForQuery(db, "SELECT Uid FROM ploha_deleted", null));
	}

	@Test
	public void newPlotIsCreatedAndOpenedAndAnExistingOneOffered() {
		MainActivity a = main("AA");
		Ui.click(a.findViewById(R.id.buttonDodajTocku));
		NovaPlohaActivity n = Ui.next(a, NovaPlohaActivity.class);
		View root = n.findViewById(android.R.id.content);
		// The fields in order are the GJ (prefilled from the start screen), the plot number, then
		// a date and a time that are joined into VrijemeDolaska.
		EditText[] fields = Ui.all(root, EditText.class).toArray(new EditText[0]);
		assertEquals("AA", Ui.text(fields[0]));
		fields[1].setText("12");
		Button[] buttons = Ui.all(root, Button.class).toArray(new Button[0]);
		// The second button checks the number. A missing plot is offered for creation, an existing
		// one for editing.
		Ui.click(buttons[1]);
		assertEquals("Ploha 12 ne postoji. Dodati novu plohu?", Ui.text(Ui.dialog().findViewById(android.R.id.message)));
		Ui.button(AlertDialog.BUTTON_POSITIVE);

		long id = mDb.getPlohaId("AA", "12");
		ContentValues row = mDb.getPlohaRow(id);
		assertEquals("Ivo", row.getAsString("VodjaGrupe"));
		assertEquals("Ante", row.getAsString("PomocniRadnik"));
		assertEquals(Ui.text(fields[2]) + " " + Ui.text(fields[3]), row.getAsString("VrijemeDolaska"));
		// The screen then starts an activity carrying the new plot's id.
		assertEquals(id, shadowOf(n).getNextStartedActivity().getLongExtra("ploha_id", -1));

		Ui.click(buttons[1]);
		assertEquals("Ploha 12 postoji. Uređivati postojeću plohu?", Ui.text(Ui.dialog().findViewById(android.R.id.message)));
		Ui.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(id, shadowOf(n).getNextStartedActivity().getLongExtra("ploha_id", -1));
		// The second pass opens the same plot without creating another.
		assertEquals(1, DatabaseUtils.queryNumEntries(mDb.getReadableDatabase(), "ploha"));
	}
}
