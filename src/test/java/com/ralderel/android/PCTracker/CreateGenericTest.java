package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

	private static void type(CreateGeneric a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	@Test
	public void saveStoresThePlayerAtFullStrengthAndManageListsIt() {
		CreateGeneric a = start();
		type(a, R.id.playerName, "Thorn");
		type(a, R.id.playerDescription, "Dwarf fighter");
		type(a, R.id.ac_value, "19");
		type(a, R.id.ref_value, "14");
		type(a, R.id.fort_value, "17");
		type(a, R.id.will_value, "13");
		type(a, R.id.maxhp_value, "32");
		type(a, R.id.maxsurge_value, "10");
		type(a, R.id.surge_value_value, "8");
		a.findViewById(R.id.save_button).performClick();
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
		assertEquals(1, list.getCount());
		assertEquals("Thorn", ((TextView) list.getChildAt(0).findViewById(R.id.playerName)).getText().toString());
		assertEquals("Dwarf fighter", ((TextView) list.getChildAt(0).findViewById(R.id.playerDescription)).getText().toString());
		assertEquals("DnD 4e", ((TextView) list.getChildAt(0).findViewById(R.id.playerType)).getText().toString());
	}

	@Test
	public void anEmptyNameStoresNothing() {
		CreateGeneric a = start();
		type(a, R.id.ac_value, "19");
		a.findViewById(R.id.save_button).performClick();
		assertTrue(a.isFinishing());
		DatabaseAdapter db = Screens.openDatabase();
		assertEquals(0, db.fetchAllPlayers().getCount());
		db.close();
	}

	@Test
	public void comingSoonReplacesTheForm() {
		CreateGeneric a = start();
		((Spinner) a.findViewById(R.id.playerType)).setSelection(1);
		Screens.idle();
		TextView url = (TextView) a.findViewById(R.id.url);
		assertTrue(url.getText().toString().startsWith("http://"));
		assertNull(a.findViewById(R.id.ac_value));
	}
}
