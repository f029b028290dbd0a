package hr.garsarel.ursumteren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFieldsAndButtons() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertNotNull((EditText) a.findViewById(R.id.editVodja));
		assertNotNull((EditText) a.findViewById(R.id.editPomocni));
		assertEquals("Plohe", ((Button) a.findViewById(R.id.buttonTocke)).getText().toString());
		assertNotNull((Button) a.findViewById(R.id.buttonDodajTocku));
		assertNotNull((Button) a.findViewById(R.id.buttonListGjs));
		assertNotNull((Button) a.findViewById(R.id.buttonSaljiBazu));
		((EditText) a.findViewById(R.id.editGJ)).setText("spacva");
		assertEquals("Spačva", ((TextView) a.findViewById(R.id.tvGJName)).getText().toString());
	}
}
