/*
 * Drives the tree count screen through Robolectric. Each test opens EditPlohaActivity on one fresh
 * plot, taps its grids and buttons through the adapters' views, and answers the dialogs that
 * appear. It then checks both the screen and what DbHelper stored. Helpers build the launch
 * intent, fetch a grid button by position, read the texts of a list row and fill the height
 * dialog. The list screens are reached by following the activity each button starts.
 */
package hr.garsarel.ursumteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditPlohaActivityTest {

	private final DbHelper mDb = new DbHelper(RuntimeEnvironment.getApplication());
	private final long mId = mDb.getNewPlohaId("AA", "1", "2024-04-05 10:00", "V", "P");

	/**
	 * canEdit false opens the plot read-only. setup runs the activity through create, start and
	 * resume.
	 */
	private ActivityController<EditPlohaActivity> open(boolean canEdit) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditPlohaActivity.class)
				.putExtra("ploha_id", mId).putExtra("canEdit", canEdit);
		return Robolectric.buildActivity(EditPlohaActivity.class, i).setup();
	}

	/**
	 * Builds the view for a position from the grid's adapter instead of reading a laid-out child,
	 * so any index works whether or not it is on screen. Clicks on such a view reach the activity
	 * like real taps.
	 */
	private static View button(EditPlohaActivity a, int grid, int index) {
		GridView g = a.findViewById(grid);
		return g.getAdapter().getView(index, null, g);
	}

	/**
	 * Collects the texts of the row's TextViews, in the order Ui.all finds them, into a six-slot
	 * array.
	 */
	private static String[] row(ListView list, int position) {
		String[] texts = new String[6];
		int k = 0;
		for (TextView t : Ui.all(list.getAdapter().getView(position, null, list), TextView.class))
			texts[k++] = Ui.text(t);
		return texts;
	}

	/** Opens the height dialog and types the three fields; returns the dialog's OK button state. */
	private static boolean visina(EditPlohaActivity a, String pp, String visina, String izvrtak) {
		// Each call taps the add button again, so every call works on a fresh dialog.
		Ui.click(a.findViewById(R.id.ep_buttonDodajVisinu));
		AlertDialog d = Ui.dialog();
		((EditText) d.findViewById(R.id.dv_promjer)).setText(pp);
		((EditText) d.findViewById(R.id.dv_visina)).setText(visina);
		((EditText) d.findViewById(R.id.dv_izvrtak)).setText(izvrtak);
		return d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled();
	}

	private static String warning() {
		return Ui.text(Ui.dialog().findViewById(R.id.dv_warning));
	}

	@Test
	public void countsTreesBySpeciesAndClassAndKeepsTheButtons() {
		ActivityController<EditPlohaActivity> c = open(true);
		EditPlohaActivity a = c.get();
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		assertEquals("Prvo izaberi debljinski stupanj !", Ui.text(Ui.dialog().findViewById(android.R.id.message)));
		Ui.button(AlertDialog.BUTTON_POSITIVE);

		// Grid position 4 is class 5, which is why the count below is read back for class 5.
		Ui.click(button(a, R.id.ep_debstup, 4));
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		Ui.click(a.findViewById(R.id.ep_buttonOduzmi));
		assertEquals("1", Ui.text(a.findViewById(R.id.ep_brojStabala)));
		assertEquals(1, mDb.getPlohaStabloBroj(mId, 1, 5));
		assertTrue(Ui.text(a.findViewById(R.id.ep_log)).endsWith("[Hrast lužnjak 22.5 +1] [Hrast lužnjak 22.5 -1]"));
		assertEquals(mDb.getUsedVrste(mId, false).toString(), "[1]");

		// Choosing class 1 raises a question. Confirming it selects the class, so the next add
		// lands there.
		Ui.click(button(a, R.id.ep_debstup, 0));
		Ui.button(AlertDialog.BUTTON_POSITIVE);
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		assertEquals(1, mDb.getPlohaStabloBroj(mId, 1, 1));
		Ui.click(button(a, R.id.ep_debstup, 1));
		// Cancelling the same question for class 2 leaves class 1 selected.
		Ui.button(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(((ToggleButton) button(a, R.id.ep_debstup, 1)).isChecked());
		assertTrue(((ToggleButton) button(a, R.id.ep_debstup, 0)).isChecked());

		// A long press on species slot 2 lets the slot be reassigned: picking list position 10
		// labels it 11. After pause, CurrentValues holds 11 and a newly opened activity shows it
		// too, so the choice outlives the screen.
		button(a, R.id.ep_vrste, 2).performLongClick();
		Ui.item(10);
		assertEquals("11", Ui.text(button(a, R.id.ep_vrste, 2)));
		c.pause();
		assertEquals(11, new CurrentValues(a).vrste[2]);
		EditPlohaActivity b = open(true).get();
		assertEquals("11", Ui.text(button(b, R.id.ep_vrste, 2)));
	}

	@Test
	public void readOnlyPlotAsksOnceBeforeTheFirstChange() {
		// Read-only mode. The dry toggle stays checked even after its question is declined. The
		// first add waits on a question and stores nothing until that question is answered yes.
		EditPlohaActivity a = open(false).get();
		ToggleButton suha = a.findViewById(R.id.ep_toggleSuha);
		Ui.click(suha);
		Ui.button(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(suha.isChecked());
		Ui.click(button(a, R.id.ep_debstup, 3));
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		assertEquals(0, mDb.getPlohaStabloBroj(mId, 1, 4));
		Ui.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, mDb.getPlohaStabloBroj(mId, 1, 4));
		// Once the question is answered yes, the next add goes straight through. No new dialog
		// appears and the count reaches 2.
		AlertDialog asked = Ui.dialog();
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		assertEquals(asked, Ui.dialog());
		assertEquals(2, mDb.getPlohaStabloBroj(mId, 1, 4));
	}

	@Test
	public void dryTreesAskTheCategoryAndListApart() {
		EditPlohaActivity a = open(true).get();
		Ui.click(button(a, R.id.ep_debstup, 5));
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		// With the dry toggle on, an add opens a status list. List position 2 stores the status
		// SL1, and the toggle stays on afterwards.
		Ui.click(a.findViewById(R.id.ep_toggleSuha));
		Ui.click(button(a, R.id.ep_debstup, 5));
		Ui.click(a.findViewById(R.id.ep_buttonDodaj));
		Ui.item(2);
		assertEquals("SL1", DatabaseUtils.stringForQuery(mDb.getReadableDatabase(),
				"SELECT status FROM stablo WHERE status IS NOT NULL", null));
		assertEquals(1, mDb.getPlohaStabloBroj(mId, 1, 6, true));
		assertTrue(((ToggleButton) a.findViewById(R.id.ep_toggleSuha)).isChecked());

		// The live list leaves out the dry tree and shows both live trees in one row. The dry list
		// puts the status first.
		Ui.click(a.findViewById(R.id.ep_buttonShowStabla));
		ListView live = Ui.next(a, ListStabloActivity.class).getListView();
		assertEquals(1, live.getAdapter().getCount());
		assertEquals("[1, Hrast lužnjak, 6, 2, null, null]", java.util.Arrays.toString(row(live, 0)));
		Ui.click(a.findViewById(R.id.ep_buttonShowSuhaStabla));
		ListView dry = Ui.next(a, ListSuhoStabloActivity.class).getListView();
		assertEquals("[SL1, 1, Hrast lužnjak, 6, 1, null]", java.util.Arrays.toString(row(dry, 0)));
	}

	@Test
	public void heightsAreAddedListedEditedAndDeleted() {
		EditPlohaActivity a = open(true).get();
		// An empty last field is stored as NULL in column 4. In the list further down it is shown
		// as 0.0.
		assertTrue(visina(a, "30", "25", ""));
		Ui.button(AlertDialog.BUTTON_POSITIVE);
		Cursor h = mDb.getPlohaVisinaCursor(mId);
		assertTrue(h.moveToFirst());
		assertEquals(30f, h.getFloat(2), 0f);
		assertEquals(25f, h.getFloat(3), 0f);
		assertTrue(h.isNull(4));

		Ui.click(a.findViewById(R.id.ep_buttonShowVisine));
		ListVisinaActivity l = Ui.next(a, ListVisinaActivity.class);
		ListView list = l.getListView();
		// Row 0 is a header. Clicking it opens no dialog, so the latest dialog is still the one
		// seen before.
		assertEquals("ŠIF", row(list, 0)[1]);
		AlertDialog shown = Ui.dialog();
		list.performItemClick(null, 0, 0);
		assertEquals(shown, Ui.dialog());
		assertEquals("[1., 1, Hrast lužnjak, 30.0, 25.0, 0.0]", java.util.Arrays.toString(row(list, 1)));
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// Item 0 of the row menu edits. The dialog comes prefilled, with 25 shown without a
		// fraction.
		Ui.item(0);
		AlertDialog d = Ui.dialog();
		assertEquals("25", Ui.text(d.findViewById(R.id.dv_visina)));
		((EditText) d.findViewById(R.id.dv_visina)).setText("26.5");
		Ui.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("26.5", row(list, 1)[4]);

		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		// Item 1 deletes, leaving only the header row in the list and no height rows in the
		// database.
		Ui.item(1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, mDb.getPlohaVisinaCursor(mId).getCount());
	}

	@Test
	public void heightDialogWarnsWhileTyping() {
		EditPlohaActivity a = open(true).get();
		// Each call types a set of values; the line after it checks the dialog's warning. Problems
		// found in several fields are joined by newlines. In these four cases OK is enabled just
		// when the warning is empty.
		assertFalse(visina(a, "30", "", ""));
		assertEquals("Mora biti upisana visina ili/i izvrtak", warning());
		assertFalse(visina(a, "3x", "120", "12"));
		assertEquals("Pogrešno upisan promjer\nVisina je prevelika", warning());
		assertFalse(visina(a, "", "20", "100"));
		assertEquals("Promjer nije upisan !\nIzvrtak je prevelik", warning());
		assertTrue(visina(a, "30", "", "12"));
		assertEquals("", warning());
	}
}
