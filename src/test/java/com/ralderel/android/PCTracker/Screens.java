package com.ralderel.android.PCTracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** The intent the launcher starts the app with: the manifest's MAIN/LAUNCHER activity. */
	static Intent launchIntent() {
		return RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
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

	static DatabaseAdapter openDatabase() {
		return new DatabaseAdapter(RuntimeEnvironment.getApplication()).open();
	}

	/**
	 * Stores a D&D 4e character through the app's DatabaseAdapter as the Create screen does, with
	 * the given attribute name and value pairs in place of the defaults.
	 */
	static long saveCharacter(String name, String... changes) {
		Map<String, String> a = new LinkedHashMap<String, String>();
		String[] defaults = {"AC", "18", "REF", "15", "FORT", "14", "WILL", "13", "Max HP", "30",
			"Curr HP", "30", "Temp HP", "0", "Max Surges", "8", "Surge Value", "7", "Surges", "8",
			"AP", "1", "Max P Pt", "2", "Curr P Pt", "2"};
		for (int i = 0; i < defaults.length; i += 2) {
			a.put(defaults[i], defaults[i + 1]);
		}
		for (int i = 0; i < changes.length; i += 2) {
			a.put(changes[i], changes[i + 1]);
		}
		DatabaseAdapter db = openDatabase();
		long id = db.createPlayer(name, name + " of the north", 1);
		db.updatePlayer(id, a.keySet().toArray(new String[0]), a.values().toArray(new String[0]), a.size());
		db.close();
		return id;
	}

	/** The player's stored attributes by name. */
	static Map<String, String> attributes(long id) {
		DatabaseAdapter db = openDatabase();
		Map<String, String> a = toMap(db.fetchPlayerAttributes(id), 1, 2);
		db.close();
		return a;
	}

	/** The player's stored conditions, buffs and ongoing damage by name. */
	static Map<String, String> conditions(long id) {
		DatabaseAdapter db = openDatabase();
		Map<String, String> c = toMap(db.fetchPlayerConditions(id), 1, 3);
		db.close();
		return c;
	}

	private static Map<String, String> toMap(Cursor c, int key, int value) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
			m.put(c.getString(key), c.getString(value));
		}
		c.close();
		return m;
	}
}
