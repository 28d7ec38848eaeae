/*
 * Tests the launch screen: its Create and Manage buttons, the Play chooser dialog with and without
 * stored characters and after the activity is recreated, the About and Help menu items, and the ad
 * view placed in the ad layout. Started intents are read from the activity's shadow rather than
 * run.
 */
package com.ralderel.android.PCTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		return Screens.start(MainActivity.class, Screens.launchIntent());
	}

	@Test
	public void createAndManageButtonsOpenTheirScreens() {
		MainActivity a = start();
		a.findViewById(R.id.create_button).performClick();
		// getNextStartedActivity takes the oldest queued intent off the shadow's list, so the
		// second call sees only the intent from the Manage button.
		assertEquals(CreateGeneric.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.manage_button).performClick();
		assertEquals(Manage.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		LinearLayout ad = (LinearLayout) a.findViewById(R.id.adLayout);
		assertTrue(ad.getChildAt(0) instanceof AdView);
	}

	@Test
	public void playWithNoCharactersOffersCreateNew() {
		MainActivity a = start();
		a.findViewById(R.id.play_button).performClick();
		// Idling runs the queued main-looper work before the latest dialog is read.
		Screens.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// With nothing stored the chooser holds the single Create New item, and picking it opens
		// the create screen.
		assertEquals(1, d.getListView().getCount());
		assertEquals("Create New", d.getListView().getAdapter().getItem(0));
		shadowOf(d.getListView()).performItemClick(0);
		assertEquals(CreateGeneric.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutAndHelpMenuItemsShowTheirDialogs() {
		MainActivity a = start();
		Screens.pickMenuItem(a, R.id.about);
		DialogFragment about = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		TextView message = (TextView) about.getDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("PC Tracker"));
		// The About fragment is dismissed and the looper idled before Help is picked, because both
		// are added under the tag dialog and the lookup must find the Help one.
		about.dismiss();
		Screens.idle();
		Screens.pickMenuItem(a, R.id.help);
		DialogFragment help = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
		message = (TextView) help.getDialog().findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains("Manage"));
	}

	@Test
	public void playListsTheSavedCharactersAndOpensTheOnePicked() {
		Screens.saveCharacter("Thorn");
		long mira = Screens.saveCharacter("Mira");
		MainActivity a = start();
		a.findViewById(R.id.play_button).performClick();
		Screens.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, d.getListView().getCount());
		assertEquals("Thorn", d.getListView().getAdapter().getItem(0));
		// Names come in the order they were saved.
		assertEquals("Mira", d.getListView().getAdapter().getItem(1));
		shadowOf(d.getListView()).performItemClick(1);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayGeneric.class.getName(), play.getComponent().getClassName());
		// The play intent carries the id as an int; assertEquals compares it with the long id
		// after widening.
		assertEquals(mira, play.getExtras().getInt("_id"));
	}

	@Test
	public void playDialogStillListsTheCharactersWhenTheSystemRestoresIt() {
		Screens.saveCharacter("Thorn");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, Screens.launchIntent()).setup();
		c.get().findViewById(R.id.play_button).performClick();
		Screens.idle();
		// Recreating after the chooser is shown checks that the restored dialog still has its list
		// of names.
		c.recreate();
		Screens.idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Thorn", d.getListView().getAdapter().getItem(0));
	}
}
