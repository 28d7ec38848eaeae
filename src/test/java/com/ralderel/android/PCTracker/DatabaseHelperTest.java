/*
 * Checks the database helper: the seed data of a fresh install, and an upgrade run on a file made
 * to look like schema version 50.
 */
package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	@Test
	public void aNewInstallHasTheThreePlayerTypes() {
		DatabaseAdapter db = Screens.openDatabase();
		assertEquals(3, db.fetchAllPlayerTypes().getCount());
		db.close();
	}

	@Test
	public void upgradeFromVersion50KeepsPlayersAndDropsBloodied() {
		long id = Screens.saveCharacter("Thorn", "Bloodied", "15");
		SQLiteDatabase old = SQLiteDatabase.openDatabase(
			RuntimeEnvironment.getApplication().getDatabasePath("applicationdata").getPath(), null,
			SQLiteDatabase.OPEN_READWRITE);
		// Setting the version to 50 and dropping the player view makes the next open through
		// DatabaseAdapter run the upgrade from 50 on a database that still holds Thorn's rows,
		// including a Bloodied attribute.
		old.setVersion(50);
		old.execSQL("DROP VIEW player");
		old.close();

		DatabaseAdapter db = Screens.openDatabase();
		assertEquals(1, db.fetchAllPlayers().getCount());
		db.close();
		Map<String, String> s = Screens.attributes(id);
		assertFalse(s.containsKey("Bloodied"));
		assertEquals("30", s.get("Max HP"));
	}
}
