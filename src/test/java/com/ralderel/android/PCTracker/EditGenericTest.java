/*
 * Robolectric tests of the edit screen, reached from Manage's Edit button or by an intent with a
 * long _id extra. Each test stores a character through Screens.saveCharacter, edits the form and
 * checks the stored attributes. The cases cover saving with the button, saving on pause, and
 * keeping both the typed edits and the character's id when the system recreates the activity.
 */
package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.ralderel.android.PCTracker.Screens.click;
import static com.ralderel.android.PCTracker.Screens.text;
import static com.ralderel.android.PCTracker.Screens.type;

import android.content.Intent;
import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EditGenericTest {

	/** Opens Edit from the Edit button of Manage's first row, the only character stored. */
	private static EditGeneric openFromManage() throws Exception {
		Manage m = Screens.start(Manage.class, new Intent(RuntimeEnvironment.getApplication(), Manage.class));
		m.getListView().getChildAt(0).findViewById(R.id.list_edit_button).performClick();
		return (EditGeneric) Screens.startNext(m);
	}

	@Test
	public void loadsTheFifteenFieldsAndSaveStoresChanges() throws Exception {
		// Only the named attributes are overridden; the rest keep saveCharacter's values, which
		// the expected array below spells out (AC 18, Max HP 30, Max Surges 8 and so on).
		long id = Screens.saveCharacter("Thorn", "Curr HP", "21", "Temp HP", "4", "Surges", "6",
			"AP", "2", "Curr P Pt", "1");
		EditGeneric a = openFromManage();
		View v = a.getWindow().getDecorView();
		assertEquals("Thorn", text(v, R.id.playerName));
		assertEquals("Thorn of the north", text(v, R.id.playerDescription));
		// fields and expected are parallel arrays: the value at index i must show in the field
		// whose id is at index i.
		int[] fields = {R.id.ac_value, R.id.ref_value, R.id.fort_value, R.id.will_value, R.id.maxhp_value,
			R.id.currhp_value, R.id.thp_value, R.id.maxsurge_value, R.id.surge_value, R.id.surge_value_value,
			R.id.ap_value, R.id.mppt_value, R.id.cppt_value};
		String[] expected = {"18", "15", "14", "13", "30", "21", "4", "8", "6", "7", "2", "2", "1"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(expected[i], text(v, fields[i]));
		}

		type(v, R.id.playerName, "Thorn Ironfist");
		type(v, R.id.ac_value, "20");
		// An emptied field is saved as 0, as the Surges check below shows.
		type(v, R.id.surge_value, "");
		click(v, R.id.save_button);
		assertTrue(a.isFinishing());
		Map<String, String> s = Screens.attributes(id);
		assertEquals("20", s.get("AC"));
		assertEquals("0", s.get("Surges"));
		// Fields left alone keep their loaded value, so Curr HP stays 21.
		assertEquals("21", s.get("Curr HP"));
		DatabaseAdapter db = Screens.openDatabase();
		assertEquals("Thorn Ironfist", db.fetchPlayer(id).getString(1));
		db.close();
	}

	/** Starts Edit for the given character, as Manage's Edit button does. */
	private static ActivityController<EditGeneric> edit(long id) {
		// The id travels as a long extra here, while the play screen takes an int.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditGeneric.class).putExtra("_id", id);
		ActivityController<EditGeneric> c = Robolectric.buildActivity(EditGeneric.class, edit).setup();
		Screens.idle();
		return c;
	}

	@Test
	public void leavingTheScreenStoresTheFields() {
		long id = Screens.saveCharacter("Mira");
		ActivityController<EditGeneric> c = edit(id);
		type(c.get().getWindow().getDecorView(), R.id.thp_value, "5");
		// Pausing alone stores the typed value; no Save press happens in this test.
		c.pause();
		assertEquals("5", Screens.attributes(id).get("Temp HP"));
	}

	@Test
	public void theFormKeepsItsCharacterAndEditsWhenTheSystemRecreatesTheScreen() {
		long id = Screens.saveCharacter("Mira");
		ActivityController<EditGeneric> c = edit(id);
		type(c.get().getWindow().getDecorView(), R.id.playerName, "Mira Swift");
		// After recreation the typed name must survive and Save must still write to the same id,
		// which is what the AC check confirms.
		c.recreate();
		Screens.idle();
		View v = c.get().getWindow().getDecorView();
		assertEquals("Mira Swift", text(v, R.id.playerName));
		type(v, R.id.ac_value, "19");
		click(v, R.id.save_button);
		assertEquals("19", Screens.attributes(id).get("AC"));
	}
}
