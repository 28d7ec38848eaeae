/*
 * Tests the character list: each test first stores Thorn and Mira, then works the per-row Edit,
 * Play and Delete buttons, the long-press menu and the options menu. Deletion is checked in the
 * database as well as in the list.
 */
package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {

	/**
	 * Ids set by start(), used by the tests to check the extras that the row buttons send.
	 */
	private long thorn;
	private long mira;

	private Manage start() {
		thorn = Screens.saveCharacter("Thorn");
		mira = Screens.saveCharacter("Mira");
		return Screens.start(Manage.class, new Intent(RuntimeEnvironment.getApplication(), Manage.class));
	}

	/** The list row that shows the given name. */
	private static View row(Manage m, String name) {
		ListView list = m.getListView();
		// Only rows that exist as child views are searched, which covers both rows here.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Screens.text(list.getChildAt(i), R.id.playerName).equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for " + name);
	}

	private static void assertGone(long id) {
		// A deleted player leaves no player row, attributes, conditions or notes, while the other
		// of the two players is still there.
		DatabaseAdapter db = Screens.openDatabase();
		assertEquals(0, db.fetchPlayer(id).getCount());
		assertEquals(0, db.fetchPlayerAttributes(id).getCount());
		assertEquals(0, db.fetchPlayerConditions(id).getCount());
		assertEquals(0, db.fetchPlayerNotes(id).getCount());
		assertEquals(1, db.fetchAllPlayers().getCount());
		db.close();
	}

	/**
	 * Gives the player a condition and a note, so deletion has rows in more tables to remove.
	 */
	private static void giveConditionAndNote(long id) {
		DatabaseAdapter db = Screens.openDatabase();
		db.updateDnd4ePlayerCondition(id, "Dazed", "1");
		db.createPlayerNote(id, "owes the innkeeper");
		db.close();
	}

	@Test
	public void rowEditAndPlayButtonsOpenTheirScreensForThatPlayer() {
		Manage m = start();
		assertEquals(2, m.getListView().getCount());
		row(m, "Mira").findViewById(R.id.list_edit_button).performClick();
		Intent edit = shadowOf(m).getNextStartedActivity();
		assertEquals(EditGeneric.class.getName(), edit.getComponent().getClassName());
		// Edit reads the id as a long extra and Play as an int; -1 is the default returned if the
		// extra is missing.
		assertEquals(mira, edit.getLongExtra("_id", -1));
		row(m, "Thorn").findViewById(R.id.list_play_button).performClick();
		Intent play = shadowOf(m).getNextStartedActivity();
		assertEquals(PlayGeneric.class.getName(), play.getComponent().getClassName());
		assertEquals(thorn, play.getIntExtra("_id", -1));
	}

	@Test
	public void rowDeleteAfterConfirmingRemovesThePlayerAndAllItsRows() {
		Manage m = start();
		giveConditionAndNote(mira);
		row(m, "Mira").findViewById(R.id.list_delete_button).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The row's Delete button asks first; only the positive button deletes.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertGone(mira);
		assertEquals(1, m.getListView().getCount());
	}

	@Test
	public void longPressDeleteRemovesThePlayer() {
		Manage m = start();
		giveConditionAndNote(thorn);
		ListView list = m.getListView();
		// The context menu shows up as a dialog here, so its items are read from the latest
		// dialog's list.
		assertTrue(list.showContextMenuForChild(row(m, "Thorn")));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu.getListView()).performItemClick(0);
		Screens.idle();
		assertGone(thorn);
		assertEquals(1, list.getCount());
	}

	@Test
	public void menuInsertOpensCreate() {
		Manage m = start();
		Screens.pickMenuItem(m, R.id.insert);
		assertEquals(CreateGeneric.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
