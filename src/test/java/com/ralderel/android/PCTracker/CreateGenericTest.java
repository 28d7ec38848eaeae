/*
 * Robolectric tests of the create screen: each test types into the form through the Screens
 * helpers, presses Save, and then reads back what the database holds and what Manage lists, so
 * they rely on each test starting with no stored characters.
 */
package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ralderel.android.PCTracker.Screens.click;
import static com.ralderel.android.PCTracker.Screens.text;
import static com.ralderel.android.PCTracker.Screens.type;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateGenericTest {

	private CreateGeneric start() {
		return Screens.start(CreateGeneric.class, new Intent(RuntimeEnvironment.getApplication(), CreateGeneric.class));
	}

	@Test
	public void saveStoresThePlayerAtFullStrengthAndManageListsIt() {
		CreateGeneric a = start();
		View v = a.getWindow().getDecorView();
		type(v, R.id.playerName, "Thorn");
		type(v, R.id.playerDescription, "Dwarf fighter");
		type(v, R.id.ac_value, "19");
		type(v, R.id.ref_value, "14");
		type(v, R.id.fort_value, "17");
		type(v, R.id.will_value, "13");
		type(v, R.id.maxhp_value, "32");
		type(v, R.id.maxsurge_value, "10");
		type(v, R.id.surge_value_value, "8");
		// Save stores the character and finishes the screen, which is why isFinishing is the check
		// that the press went through.
		click(v, R.id.save_button);
		assertTrue(a.isFinishing());

		DatabaseAdapter db = Screens.openDatabase();
		Cursor c = db.fetchPlayerId("Thorn");
		long id = c.getLong(0);
		db.close();
		Map<String, String> s = Screens.attributes(id);
		assertEquals("19", s.get("AC"));
		assertEquals("14", s.get("REF"));
		assertEquals("17", s.get("FORT"));
		assertEquals("13", s.get("WILL"));
		assertEquals("32", s.get("Max HP"));
		// Current values are copied from the maxima typed in: 32 hit points and 10 surges give
		// Curr HP 32 and Surges 10, with no temporary hit points and one action point.
		assertEquals("32", s.get("Curr HP"));
		assertEquals("0", s.get("Temp HP"));
		assertEquals("10", s.get("Max Surges"));
		assertEquals("10", s.get("Surges"));
		assertEquals("8", s.get("Surge Value"));
		assertEquals("1", s.get("AP"));
		// The power points were left empty.
		assertEquals("0", s.get("Max P Pt"));
		assertEquals("0", s.get("Curr P Pt"));

		Manage m = Screens.start(Manage.class, new Intent(a, Manage.class));
		ListView list = m.getListView();
		// Exactly one row proves that Save stored a single player.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Thorn", text(row, R.id.playerName));
		assertEquals("Dwarf fighter", text(row, R.id.playerDescription));
		// The test never touched the type spinner, so this is the type saved when the spinner is
		// left as it starts.
		assertEquals("DnD 4e", text(row, R.id.playerType));
	}

	@Test
	public void anEmptyNameStoresNothing() {
		CreateGeneric a = start();
		View v = a.getWindow().getDecorView();
		type(v, R.id.ac_value, "19");
		// With no name typed the screen still finishes, but nothing reaches the database.
		click(v, R.id.save_button);
		assertTrue(a.isFinishing());
		DatabaseAdapter db = Screens.openDatabase();
		assertEquals(0, db.fetchAllPlayers().getCount());
		db.close();
	}

	@Test
	public void comingSoonReplacesTheForm() {
		CreateGeneric a = start();
		((Spinner) a.findViewById(R.id.playerType)).setSelection(1);
		// Idling the main looper lets the spinner's selection callback run and swap in the
		// replacement layout, which has a link text but no stat fields.
		Screens.idle();
		assertTrue(text(a.getWindow().getDecorView(), R.id.url).startsWith("http://"));
		assertNull(a.findViewById(R.id.ac_value));
	}
}
