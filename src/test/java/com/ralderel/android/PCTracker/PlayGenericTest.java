/*
 * Robolectric tests of the play screen for one stored character. The helpers open it with the int
 * _id extra, read a view's background colour, fetch the latest dialog, write conditions straight
 * to the database and switch tabs. The tests then tap buttons and dialogs and check both the text
 * on screen and the attributes and conditions that Screens reads back. The numbers assume
 * saveCharacter's values: AC 18, REF 15, FORT 14, WILL 13, 30 hit points, 8 surges worth 7, 1
 * action point and 2 power points.
 */
package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ralderel.android.PCTracker.Screens.click;
import static com.ralderel.android.PCTracker.Screens.text;
import static com.ralderel.android.PCTracker.Screens.type;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayGenericTest {

	/** The intent that Manage's Play button and the Play chooser open the play screen with. */
	static Intent playIntent(long id) {
		// The id is cast to int because the play screen reads it as an int extra, the same way
		// Manage's Play button sends it.
		return new Intent(RuntimeEnvironment.getApplication(), PlayGeneric.class).putExtra("_id", (int) id);
	}

	static PlayGeneric play(long id) {
		return Screens.start(PlayGeneric.class, playIntent(id));
	}

	static int colour(View root, int id) {
		ColorDrawable d = (ColorDrawable) root.findViewById(id).getBackground();
		// A view with no background reads as 0, the same value a fully transparent ColorDrawable
		// gives.
		return d == null ? 0 : d.getColor();
	}

	static int resColour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	/** The dialog that the last tap opened, whose content view the test works on. */
	static View dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails the test if the last tap opened no dialog or the dialog has been closed.
		assertTrue(d.isShowing());
		return d.getWindow().getDecorView();
	}

	static void condition(long id, String name, String value) {
		// Writes straight through DatabaseAdapter, so the screen finds the condition already
		// stored when it opens.
		DatabaseAdapter db = Screens.openDatabase();
		db.updateDnd4ePlayerCondition(id, name, value);
		db.close();
	}

	/** Opens the tab with the given tag and returns its fragment's view. */
	static View openTab(PlayGeneric a, String tag) {
		((TabHost) a.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Switching tabs adds the fragment through the fragment manager; idling lets that happen
		// so the lookup by tag finds it.
		Screens.idle();
		return a.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	@Test
	public void overviewShowsTheStoredValuesAndApAndPowerPointsStopAtZero() {
		long id = Screens.saveCharacter("Thorn", "Curr HP", "16", "Temp HP", "3", "Surges", "5");
		PlayGeneric a = play(id);
		View v = a.getWindow().getDecorView();
		assertEquals("Thorn", text(v, R.id.playerName));
		// The empty ad slot below leaves the Overview room on the screen.
		assertTrue(a.getSupportFragmentManager().findFragmentByTag("Overview").getView().getHeight() > 0);
		assertEquals("18", text(v, R.id.ac_value));
		assertEquals("15", text(v, R.id.ref_value));
		assertEquals("14", text(v, R.id.fort_value));
		assertEquals("13", text(v, R.id.will_value));
		assertEquals("16/30", text(v, R.id.hp_value));
		assertEquals("3", text(v, R.id.thp_value));
		assertEquals("5/8", text(v, R.id.surges_value));
		assertEquals("7", text(v, R.id.surge_value_value));
		assertEquals("1", text(v, R.id.ap_value));
		assertEquals("2/2", text(v, R.id.power_point_value));
		// At 16 of 30 hit points the character is above the bloodied line of 15, so the hit point
		// box has no colour.
		assertEquals(0, colour(v, R.id.hpView));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.alertMessage).getVisibility());

		// Action points go from 1 to 0 and stay at 0 on the second press; three presses take power
		// points from 2 to 0 and no lower, and both limits are stored.
		click(v, R.id.use_ap_button);
		click(v, R.id.use_ap_button);
		assertEquals("0", text(v, R.id.ap_value));
		for (int i = 0; i < 3; i++) {
			click(v, R.id.use_ppoint_button);
		}
		assertEquals("0/2", text(v, R.id.power_point_value));
		Map<String, String> s = Screens.attributes(id);
		assertEquals("0", s.get("AP"));
		assertEquals("0", s.get("Curr P Pt"));
	}

	@Test
	public void threeDeathSavesShowYouAreDead() {
		// Two death save boxes leave the alert hidden; the third shows You are dead and is stored
		// as DS 3 = true.
		long id = Screens.saveCharacter("Thorn", "Curr HP", "-2");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.ds_checkbox_1);
		click(v, R.id.ds_checkbox_2);
		assertEquals(View.INVISIBLE, v.findViewById(R.id.alertMessage).getVisibility());
		click(v, R.id.ds_checkbox_3);
		assertEquals(View.VISIBLE, v.findViewById(R.id.alertMessage).getVisibility());
		assertEquals("You are dead", text(v, R.id.alertMessage));
		assertEquals("true", Screens.attributes(id).get("DS 3"));
	}

	@Test
	public void secondWindSpendsASurgeAndBuffsEveryDefence() {
		long id = Screens.saveCharacter("Thorn", "Curr HP", "26");
		View v = play(id).getWindow().getDecorView();
		// Second wind spends a surge: 26 + 7 = 33 is capped at 30 hit points, surges drop from 8
		// to 7, and each defence gets +2, shown as text and as a green box.
		click(v, R.id.swind_checkbox);
		assertEquals("30/30", text(v, R.id.hp_value));
		assertEquals("7/8", text(v, R.id.surges_value));
		assertEquals("18+2", text(v, R.id.ac_value));
		assertEquals("13+2", text(v, R.id.will_value));
		assertEquals(resColour(R.color.green), colour(v, R.id.ref_value_box));
		assertTrue(((CheckBox) v.findViewById(R.id.swind_checkbox)).isChecked());
		assertEquals("true", Screens.attributes(id).get("2nd Wind"));
	}

	@Test
	public void extendedRestRestoresEverything() {
		// Every value below its maximum, a death save, a used second wind and a stored condition
		// give the rest something to reset in each field.
		long id = Screens.saveCharacter("Thorn", "Curr HP", "5", "Temp HP", "3", "Surges", "2",
			"Curr P Pt", "0", "DS 1", "true", "2nd Wind", "true");
		condition(id, "Dazed", "1");
		View v = play(id).getWindow().getDecorView();
		assertEquals("Ongoing Condition", text(v, R.id.alertMessage));
		// The rest refills hit points, surges and power points, clears temporary hit points and
		// the boxes, zeroes the Dazed condition and hides the alert.
		click(v, R.id.extended_rest_button);
		assertEquals("30/30", text(v, R.id.hp_value));
		assertEquals("8/8", text(v, R.id.surges_value));
		assertEquals("0", text(v, R.id.thp_value));
		assertEquals("2/2", text(v, R.id.power_point_value));
		assertFalse(((CheckBox) v.findViewById(R.id.ds_checkbox_1)).isChecked());
		assertFalse(((CheckBox) v.findViewById(R.id.swind_checkbox)).isChecked());
		assertEquals(View.INVISIBLE, v.findViewById(R.id.alertMessage).getVisibility());
		Map<String, String> s = Screens.attributes(id);
		assertEquals("30", s.get("Curr HP"));
		assertEquals("8", s.get("Surges"));
		assertEquals("0", Screens.conditions(id).get("Dazed"));
	}

	@Test
	public void takeDamageSpendsTempHpFirstAndStoresOngoingDamageAndConditions() {
		long id = Screens.saveCharacter("Thorn", "Curr HP", "21", "Temp HP", "5");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.damage_button);
		View d = dialog();
		type(d, R.id.damage_value, "8");
		// With the ongoing box checked, the 3 ongoing damage hits now as well as being stored.
		type(d, R.id.ongoing_value, "3");
		((CheckBox) d.findViewById(R.id.take_ongoing_value)).setChecked(true);
		Spinner spinner = (Spinner) d.findViewById(R.id.spinner1);
		assertEquals("Dazed", spinner.getItemAtPosition(1));
		spinner.setSelection(1);
		// Add with Dazed selected leads to Dazed = 1 in the stored conditions.
		click(d, R.id.add_button);
		click(d, R.id.done_button);

		// 3 ongoing and 8 damage: the 5 temporary hit points take the first 5. 15 of 30 is bloodied.
		assertEquals("15/30", text(v, R.id.hp_value));
		assertEquals("0", text(v, R.id.thp_value));
		assertEquals(resColour(R.color.red), colour(v, R.id.hpView));
		assertEquals("Ongoing Condition", text(v, R.id.alertMessage));
		Map<String, String> c = Screens.conditions(id);
		assertEquals("3", c.get("Ongoing"));
		assertEquals("1", c.get("Dazed"));
		assertEquals("15", Screens.attributes(id).get("Curr HP"));
	}

	@Test
	public void takeDamageOnlyLowersTempHpWhenItCoversTheDamage() {
		long id = Screens.saveCharacter("Thorn", "Temp HP", "10");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.damage_button);
		// Temporary hit points absorb all 4 damage: 10 - 4 = 6, and hit points stay 30/30.
		type(dialog(), R.id.damage_value, "4");
		click(dialog(), R.id.done_button);
		assertEquals("30/30", text(v, R.id.hp_value));
		assertEquals("6", text(v, R.id.thp_value));
	}

	@Test
	public void takeDamageAddsNothingOnceEveryConditionIsApplied() {
		long id = Screens.saveCharacter("Thorn");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.damage_button);
		View d = dialog();
		// Sixteen adds empty the spinner; the seventeenth finds nothing selected.
		for (int i = 0; i <= 16; i++) {
			click(d, R.id.add_button);
		}
		assertEquals(0, ((Spinner) d.findViewById(R.id.spinner1)).getCount());
		click(d, R.id.done_button);
		// Weakened is among the conditions the adds stored.
		assertEquals("1", Screens.conditions(id).get("Weakened"));
	}

	@Test
	public void healSurgeOnMeIsCappedAndSurgeForAnotherOnlySpendsOne() {
		long id = Screens.saveCharacter("Thorn", "Curr HP", "27", "Temp HP", "2");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.heal_button);
		View d = dialog();
		// Surge on me: 27 + 7 = 34 is capped at 30 and surges drop from 8 to 7; surge for another
		// only spends one more, leaving 6 with hit points unchanged.
		click(d, R.id.surge_button_me);
		assertEquals("30", text(d, R.id.chp_value));
		assertEquals("7", text(d, R.id.csurge_value));
		click(d, R.id.surge_button_other);
		assertEquals("6", text(d, R.id.csurge_value));
		// Added temporary hit points replace the stored 2 rather than adding to them: the result
		// is 4, not 6.
		type(d, R.id.add_thp_value, "4");
		click(d, R.id.done_button);
		assertEquals("30/30", text(v, R.id.hp_value));
		assertEquals("6/8", text(v, R.id.surges_value));
		assertEquals("4", text(v, R.id.thp_value));
		Map<String, String> s = Screens.attributes(id);
		assertEquals("30", s.get("Curr HP"));
		assertEquals("6", s.get("Surges"));
		assertEquals("4", s.get("Temp HP"));
	}

	@Test
	public void healRaisesNegativeHpToZeroFirst() {
		long id = Screens.saveCharacter("Thorn", "Curr HP", "-4");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.heal_button);
		// Healing starts from 0 when hit points are negative: -4 healed by 6 gives 6, not 2.
		type(dialog(), R.id.add_chp_value, "6");
		click(dialog(), R.id.done_button);
		assertEquals("6/30", text(v, R.id.hp_value));
	}

	@Test
	public void shortRestSpendsTheChosenSurgesAndClears() {
		long id = Screens.saveCharacter("Thorn", "Curr HP", "10", "Temp HP", "3", "Curr P Pt", "0");
		condition(id, "Buff AC", "2");
		condition(id, "Prone", "1");
		View v = play(id).getWindow().getDecorView();
		click(v, R.id.short_rest_button);
		View d = dialog();
		((SeekBar) d.findViewById(R.id.use_surges)).setProgress(2);
		// Two surges of 7 each on 10 hit points give the 24 that the dialog previews.
		assertEquals("Current HP: 24/30", text(d, R.id.chp_label));
		((CheckBox) d.findViewById(R.id.gain_ap)).setChecked(true);
		// Besides spending surges and gaining an action point, the short rest clears temporary hit
		// points, restores power points and zeroes the Buff AC and Prone conditions, so AC shows a
		// plain 18.
		click(d, R.id.done_button);
		assertEquals("24/30", text(v, R.id.hp_value));
		assertEquals("6/8", text(v, R.id.surges_value));
		assertEquals("2", text(v, R.id.ap_value));
		assertEquals("0", text(v, R.id.thp_value));
		assertEquals("2/2", text(v, R.id.power_point_value));
		assertEquals("18", text(v, R.id.ac_value));
		Map<String, String> c = Screens.conditions(id);
		assertEquals("0", c.get("Buff AC"));
		assertEquals("0", c.get("Prone"));
	}

	@Test
	public void tappingADefenceOpensTheBuffDialogAndDoneShowsTheBuff() {
		long id = Screens.saveCharacter("Thorn");
		View v = play(id).getWindow().getDecorView();
		// A +2 buff on AC shows as 18+2 on a green box and is stored as Buff AC = 2; a -1 on
		// Fortitude, opened from its title, shows 14-1 on red.
		click(v, R.id.ac_value_box);
		click(dialog(), R.id.plus2_button);
		click(dialog(), R.id.done_button);
		assertEquals("18+2", text(v, R.id.ac_value));
		assertEquals(resColour(R.color.green), colour(v, R.id.ac_value_box));
		assertEquals("2", Screens.conditions(id).get("Buff AC"));

		click(v, R.id.fort_value_title);
		assertEquals("Current value: 14", text(dialog(), R.id.buff_title2));
		click(dialog(), R.id.minus1_button);
		click(dialog(), R.id.done_button);
		assertEquals("14-1", text(v, R.id.fort_value));
		assertEquals(resColour(R.color.red), colour(v, R.id.fort_value_box));
	}

	@Test
	public void overviewMenuClearsConditionsAndBuffsAndOpensEdit() throws Exception {
		long id = Screens.saveCharacter("Thorn");
		condition(id, "Dazed", "1");
		condition(id, "Buff Will", "3");
		PlayGeneric a = play(id);
		View v = a.getWindow().getDecorView();
		assertEquals("13+3", text(v, R.id.will_value));

		// The Conditions tab was never opened.
		Screens.pickMenuItem(a, R.id.clear_conditions);
		assertEquals("0", Screens.conditions(id).get("Dazed"));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.alertMessage).getVisibility());

		// Clear buffs zeroes Buff Will, and the Will text drops from 13+3 to 13.
		Screens.pickMenuItem(a, R.id.clear_buffs);
		assertEquals("13", text(v, R.id.will_value));
		assertEquals("0", Screens.conditions(id).get("Buff Will"));

		// Edit stats opens the edit screen for the same character.
		Screens.pickMenuItem(a, R.id.edit_stats);
		EditGeneric edit = (EditGeneric) Screens.startNext(a);
		assertEquals("Thorn", text(edit.getWindow().getDecorView(), R.id.playerName));
	}

	@Test
	public void conditionsTabStoresItsBoxesAndAppliesTheOngoingDamage() {
		long id = Screens.saveCharacter("Thorn", "Temp HP", "1");
		condition(id, "Dazed", "1");
		PlayGeneric a = play(id);
		View v = a.getWindow().getDecorView();
		View tab = openTab(a, "Conditions");
		assertTrue(((CheckBox) tab.findViewById(R.id.dazed_checkbox)).isChecked());
		// Tapping Blinded stores that one box without touching the others: Dazed stays 1 and
		// Weakened stays 0.
		click(tab, R.id.blinded_checkbox);
		assertEquals("1", Screens.conditions(id).get("Blinded"));
		assertEquals("1", Screens.conditions(id).get("Dazed"));
		assertEquals("0", Screens.conditions(id).get("Weakened"));

		type(tab, R.id.damage_value, "4");
		// The 4 ongoing damage takes the 1 temporary hit point first, so 30 - 3 = 27; the 4 is
		// stored as Ongoing and the Overview shows 27/30.
		click(tab, R.id.damage_button);
		Map<String, String> s = Screens.attributes(id);
		assertEquals("27", s.get("Curr HP"));
		assertEquals("0", s.get("Temp HP"));
		assertEquals("4", Screens.conditions(id).get("Ongoing"));
		assertEquals("27/30", text(v, R.id.hp_value));
	}

	@Test
	public void conditionsTabShowsWhatTakeDamageStoredWhenOpenedAgain() {
		long id = Screens.saveCharacter("Thorn");
		PlayGeneric a = play(id);
		View v = a.getWindow().getDecorView();
		// Opening the tab before the damage means its fragment already exists; when reopened it
		// must show the Dazed that Take damage stored, and a later tap must keep it.
		openTab(a, "Conditions");
		openTab(a, "Overview");
		click(v, R.id.damage_button);
		((Spinner) dialog().findViewById(R.id.spinner1)).setSelection(1);
		click(dialog(), R.id.add_button);
		click(dialog(), R.id.done_button);

		View tab = openTab(a, "Conditions");
		assertTrue(((CheckBox) tab.findViewById(R.id.dazed_checkbox)).isChecked());
		click(tab, R.id.marked_checkbox);
		assertEquals("1", Screens.conditions(id).get("Dazed"));
		assertEquals("1", Screens.conditions(id).get("Marked"));
	}

	@Test
	public void editSkillsStoresThemAndTheSkillsTabShowsThem() {
		long id = Screens.saveCharacter("Thorn");
		PlayGeneric a = play(id);
		View v = openTab(a, "Skills");
		// Skills are edited through a menu dialog; after Save the open Skills tab shows the values
		// and trained boxes, and untouched skills show 0.
		Screens.pickMenuItem(a, R.id.edit_skills);
		View d = dialog();
		type(d, R.id.acrobatics_value, "7");
		((CheckBox) d.findViewById(R.id.acrobatics_trained)).setChecked(true);
		type(d, R.id.thievery_value, "3");
		click(d, R.id.save_button);
		assertEquals("7", text(v, R.id.acrobatics_value));
		assertTrue(((CheckBox) v.findViewById(R.id.acrobatics_trained)).isChecked());
		assertEquals("3", text(v, R.id.thievery_value));
		assertFalse(((CheckBox) v.findViewById(R.id.thievery_trained)).isChecked());
		assertEquals("0", text(v, R.id.arcana_value));
	}

	@Test
	public void notesAreAddedEditedAndDeleted() {
		long id = Screens.saveCharacter("Thorn");
		PlayGeneric a = play(id);
		View v = openTab(a, "Notes");
		ListView list = (ListView) v.findViewById(android.R.id.list);

		// Done on an empty note adds no row.
		click(v, R.id.insert_button);
		click(dialog(), R.id.done_button);
		assertEquals(0, list.getCount());

		click(v, R.id.insert_button);
		type(dialog(), R.id.note_text, "owes the innkeeper");
		click(dialog(), R.id.done_button);
		// Notes can be added from the tab's insert button or from the options menu.
		Screens.pickMenuItem(a, R.id.new_note);
		type(dialog(), R.id.note_text, "map to the ruins");
		click(dialog(), R.id.done_button);
		assertEquals(2, list.getCount());

		// A tap on a row opens that note for editing; the first row holds the first note added.
		shadowOf(list).performItemClick(0);
		Screens.idle();
		assertEquals("owes the innkeeper", text(dialog(), R.id.note_text));
		type(dialog(), R.id.note_text, "paid the innkeeper");
		click(dialog(), R.id.done_button);
		assertEquals("paid the innkeeper", list.getAdapter().getItem(0));

		// The long-click listener is called directly for the second row, and the confirmation's
		// positive button removes it from the list and the database.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		assertEquals(1, list.getCount());
		DatabaseAdapter db = Screens.openDatabase();
		assertEquals(1, db.fetchPlayerNotes(id).getCount());
		db.close();
	}

	@Test
	public void aListFragmentOpensTheDatabaseThroughItsActivity() {
		long id = Screens.saveCharacter("Thorn");
		PlayGeneric a = play(id);
		openTab(a, "Notes");
		ListFragment notes = (ListFragment) a.getSupportFragmentManager().findFragmentByTag("Notes");
		// DatabaseAdapter can be built from a fragment, reaching the database through the
		// fragment's activity.
		DatabaseAdapter db = new DatabaseAdapter(notes).open();
		assertEquals("Thorn", db.fetchPlayer(id).getString(1));
		db.close();
	}

	@Test
	public void closingThePlayScreenClosesItsDatabase() throws Exception {
		long id = Screens.saveCharacter("Thorn");
		ActivityController<PlayGeneric> c = Robolectric.buildActivity(PlayGeneric.class, playIntent(id)).setup();
		// Reflection reads the activity's dbHelper field and then that object's database field, so
		// the test depends on those private names.
		SQLiteDatabase db = (SQLiteDatabase) field(field(c.get(), "dbHelper"), "database");
		c.pause().stop().destroy();
		assertFalse(db.isOpen());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so each field must be declared
		// there and not in a superclass.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
