/*
 * Starts the app's entry activity under Robolectric from the package manager's launch intent, then
 * draws its window's decor view into a bitmap, saves it as a PNG and walks the view tree printing
 * visible texts. The bitmap takes the decor view's current size, so it depends on Screens.start
 * having set up the activity and idled the main looper first.
 */
package com.ralderel.android.PCTracker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as the launcher does (README: mvn test -Dtest=StartApp): the
 * activity that the manifest names for MAIN/LAUNCHER, a screenshot of its window in
 * target/screenshot.png, and the texts on the screen printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = Screens.launchIntent();
		ComponentName launcher = launch.getComponent();
		System.out.println("Launching " + launcher.getClassName());
		@SuppressWarnings("unchecked")
		Activity a = Screens.start((Class<? extends Activity>) Class.forName(launcher.getClassName()), launch);

		View root = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// Try-with-resources closes the stream even if compressing fails; the target directory
		// must already exist.
		try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
		printTexts(root);
	}

	private static void printTexts(View v) {
		// Returning here skips the whole subtree, so texts inside an invisible or gone parent are
		// never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
