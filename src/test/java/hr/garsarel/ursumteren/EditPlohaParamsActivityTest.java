/*
 * Drives the plot parameters screen. Each test reaches it the way the user does, through the tree
 * count screen's params button. It then edits the grid of parameter rows or the shrub list and
 * checks what DbHelper stored for the plot. A parameter row is scrolled into view before its
 * control is touched, because a grid only has child views for its visible rows.
 */
package hr.garsarel.ursumteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditPlohaParamsActivityTest {

	private final DbHelper mDb = new DbHelper(RuntimeEnvironment.getApplication());

	/** Opens the parameters of a plot as the tree count screen's button does. */
	private ActivityController<EditPlohaParamsActivity> open(long plohaId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditPlohaActivity.class)
				.putExtra("ploha_id", plohaId);
		// No canEdit extra is passed. The intent that the button starts is replayed as it is, so
		// the params screen gets the same extras as in the app.
		EditPlohaActivity edit = Robolectric.buildActivity(EditPlohaActivity.class, i).setup().get();
		Ui.click(edit.findViewById(R.id.ep_buttonParams));
		Intent next = shadowOf(edit).getNextStartedActivity();
		return Robolectric.buildActivity(EditPlohaParamsActivity.class, next).setup();
	}

	/** The control of one parameter row, scrolled into view as the user would. */
	private static <T> T control(GridView grid, int position, Class<T> type) {
		// The scroll needs an idle pass before the child exists. The child's index is the position
		// minus the first visible position.
		grid.setSelection(position);
		Ui.idle();
		ViewGroup row = (ViewGroup) grid.getChildAt(position - grid.getFirstVisiblePosition());
		// The row's second child is the parameter's input control.
		return type.cast(row.getChildAt(1));
	}

	@Test
	public void leavingStoresPicksAndKeepsRowsNeverShown() {
		long id = mDb.getNewPlohaId("AA", "1", "2024-04-05 10:00", "V", "P");
		ContentValues stored = new ContentValues();
		stored.put("Kamenitost", 30);
		mDb.updatePlohaParams(id, stored);
		ActivityController<EditPlohaParamsActivity> c = open(id);
		GridView grid = c.get().findViewById(R.id.epp_paramsgrid);

		EditText polumjer = control(grid, 0, EditText.class);
		polumjer.requestFocus();
		// The field is also made the activity's current focus, as when the user types in it.
		shadowOf(c.get()).setCurrentFocus(polumjer);
		polumjer.setText("15.5");
		control(grid, 3, Spinner.class).setSelection(2);
		Ui.idle();
		// Rows from 8 on are never laid out. After pause, the typed radius and the picked Sklop
		// are stored and Kamenitost keeps its earlier 30. FuelType and Postanak stay null, and
		// VrstaSume reads 0.
		assertTrue(grid.getLastVisiblePosition() < 8);
		c.pause();

		ContentValues row = mDb.getPlohaRow(id);
		assertEquals(15.5f, row.getAsFloat("PolumjerPlohe"), 0.001f);
		assertEquals(Integer.valueOf(2), row.getAsInteger("Sklop"));
		assertEquals(null, row.getAsInteger("FuelType"));
		assertEquals(Integer.valueOf(30), row.getAsInteger("Kamenitost"));
		assertEquals(null, row.getAsInteger("Postanak"));
		assertEquals(Integer.valueOf(0), row.getAsInteger("VrstaSume"));
	}

	@Test
	public void shrubsCountedInTheOwnGjOnly() {
		long aa1 = mDb.getNewPlohaId("AA", "1", "2024-04-05 10:00", "V", "P");
		long aa2 = mDb.getNewPlohaId("AA", "2", "2024-04-05 11:00", "V", "P");
		long bb = mDb.getNewPlohaId("BB", "1", "2024-04-05 12:00", "V", "P");
		// Only plot aa1 in GJ AA has a shrub. The dialog for aa2 counts it; the dialog for bb, in
		// GJ BB, does not.
		mDb.updateGrmlje(aa1, java.util.Arrays.asList(3));

		EditPlohaParamsActivity a = open(aa2).get();
		Ui.click(a.findViewById(R.id.epp_uredigrmlje));
		AlertDialog d = Ui.dialog();
		ListView names = d.getListView();
		assertEquals("Kupina (1)", names.getAdapter().getItem(0).toString());
		Ui.button(AlertDialog.BUTTON_NEGATIVE);
		// Adding every shrub of the GJ copies aa1's shrub to aa2. In BB the same button adds
		// nothing.
		Ui.click(a.findViewById(R.id.epp_dodajsvegrmlje));
		assertEquals(1, mDb.getGrmljeCursor(aa2).getCount());
		GridView shown = a.findViewById(R.id.epp_grmlje);
		assertEquals("Rubus fruticosus", Ui.text(shown.getAdapter().getView(0, null, shown)));

		Ui.click(a.findViewById(R.id.epp_obrisigrmlje));
		assertEquals(0, mDb.getGrmljeCursor(aa2).getCount());
		Ui.click(a.findViewById(R.id.epp_uredigrmlje));
		// Ticking list position 4 and confirming stores one shrub.
		Ui.dialog().getListView().performItemClick(null, 4, 4);
		Ui.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, mDb.getGrmljeCursor(aa2).getCount());

		EditPlohaParamsActivity b = open(bb).get();
		Ui.click(b.findViewById(R.id.epp_uredigrmlje));
		String first = Ui.dialog().getListView().getAdapter().getItem(0).toString();
		assertTrue(first, first.endsWith("(0)"));
		Ui.button(AlertDialog.BUTTON_NEGATIVE);
		Ui.click(b.findViewById(R.id.epp_dodajsvegrmlje));
		assertEquals(0, mDb.getGrmljeCursor(bb).getCount());
	}
}
