package com.ralderel.android.PCTracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;

import org.robolectric.Robolectric;

/**
 * Drives the app's screens in tests as Android does: activities start from intents, posted work
 * runs when the main looper idles, and menu items are picked from the menu the activity builds.
 */
final class Screens {
	private Screens() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> activity, Intent intent) {
		T a = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return a;
	}

	/** Starts the activity that the given one asked for last, with the intent it gave. */
	static Activity startNext(Activity from) throws ClassNotFoundException {
		Intent next = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return start(c, next);
	}

	/** Builds the options menu as the window does and picks the item with the given id. */
	static void pickMenuItem(Activity a, int id) {
		Menu menu = new MenuBuilder(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
		idle();
	}
}
