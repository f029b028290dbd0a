/*
 * Test helpers for Robolectric that act like a user and then run the main looper's queued tasks,
 * so any work posted by a click finishes before the test checks the result. Dialog helpers act on
 * the most recently shown alert dialog. `next` checks which screen was started and builds it.
 */
package hr.garsarel.ursumteren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test steps as a user takes them: click, answer the open dialog, follow the started screen. */
final class Ui {
	private Ui() {
	}

	static void idle() {
		// Runs the tasks now queued on the main looper, such as posted handlers or a dialog being
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(View v) {
		v.performClick();
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void button(int which) {
		click(dialog().getButton(which));
	}

	static void item(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The views of one type under root, in layout order. */
	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// The root is added before its children, so parents come before their descendants.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Fails with the started class name when a different screen was started.
		if (!i.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("started " + i.getComponent().getClassName());
		// Builds the activity from the captured intent, so it gets the same extras, and runs it
		// through create, start and resume.
		return Robolectric.buildActivity(type, i).setup().get();
	}
}
