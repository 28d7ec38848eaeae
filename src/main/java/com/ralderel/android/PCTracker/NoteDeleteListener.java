package com.ralderel.android.PCTracker;

import android.content.DialogInterface;

/**
 * Confirm handler for deleting one note: it deletes through the Notes' parent, then repopulates
 * the view so the note disappears.
 */
class NoteDeleteListener implements DialogInterface.OnClickListener{
	final PlayerDnd4e.Notes notes;
	private final Integer noteId;

	NoteDeleteListener(PlayerDnd4e.Notes n, Integer id){
		notes = n;
		noteId = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// deleteNote takes a long, so a null noteId throws NullPointerException when unboxed.
		notes.parent.deleteNote(noteId);
		notes.populateFields();
	}
}
