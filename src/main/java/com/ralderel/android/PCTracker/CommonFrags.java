/*
 * Builds the About and Help dialogs as support-library dialog fragments: a caller gets one from
 * newInstance and shows it, and the fragment makes its AlertDialog in onCreateDialog, so the text
 * is rebuilt from code and resources whenever the dialog is created.
 */
package com.ralderel.android.PCTracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialogs that every screen's options menu offers: About and Help. Each shows its own title, so
 * the title that callers pass is not used.
 */
public class CommonFrags {

	public static class AboutDialogFragment extends DialogFragment {
		public static AboutDialogFragment newInstance(int title, Context c) {
			return new AboutDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The message begins with the app_name string resource, which is where the About
			// dialog gets the app's name; the OK button needs no listener because an AlertDialog
			// closes itself after any button press.
			return new AlertDialog.Builder(getActivity())
				.setTitle("About")
				.setMessage(getString(R.string.app_name)
					+ "\nKeeps your tabletop role-playing characters (D&D 4e) at hand: hit points,"
					+ " surges, defences, buffs, conditions, skills and notes.")
				.setPositiveButton(R.string.alert_dialog_confirm, null)
				.create();
		}
	}

	public static class HelpDialogFragment extends DialogFragment {
		public static HelpDialogFragment newInstance(int title, Context c) {
			return new HelpDialogFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The Help text names the Create, Manage and Play screens.
			return new AlertDialog.Builder(getActivity())
				.setTitle("Help")
				.setMessage("Create: enter a new character's name and stats, then Save.\n"
					+ "Manage: edit, play or delete the characters you have saved.\n"
					+ "Play: pick a character and track its hit points, surges, conditions,"
					+ " skills and notes during the game.")
				.setPositiveButton(R.string.alert_dialog_confirm, null)
				.create();
		}
	}
}
