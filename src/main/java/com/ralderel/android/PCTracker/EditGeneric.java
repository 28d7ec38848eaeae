/*
 * Shows the D&D 4e edit form for one player, identified by a row id. onCreate first takes the id
 * from the saved state bundle and then lets the launching intent's extras override it. It passes
 * the result into a PlayerDnd4e.Edit fragment placed in the playerdetails container. Like the
 * creation screen, this activity locks portrait orientation and offers about and help dialogs from
 * its menu.
 */
package com.ralderel.android.PCTracker;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Edit a Player.
 */
public class EditGeneric extends FragmentActivity {

	private Long mRowId;
	private DatabaseAdapter dbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRowId = null;
		Bundle extras = getIntent().getExtras();
		// The restored id is read from the saved state under KEY_ROWID and stays null when there
		// is no saved state.
		mRowId = (savedInstanceState != null) ? (Long) savedInstanceState
				.getSerializable(DatabaseAdapter.KEY_ROWID) : null;
		// Whenever the intent carries any extras, getLong replaces the restored id. It yields 0 if
		// KEY_ROWID itself is missing from those extras.
		if (extras != null) {
			mRowId = extras.getLong(DatabaseAdapter.KEY_ROWID);
		}
		setContentView(R.layout.editgeneric);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//Create the fragment
		Fragment newFragment = new PlayerDnd4e.Edit(mRowId);
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    
	    //Now switch out the detail fragment.
	    ft.replace(R.id.playerdetails, newFragment);
	    // A new fragment is built on every onCreate, including after a recreation, and replace
	    // swaps out whatever the container already holds.
	    ft.commit();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Call super before
		super.onConfigurationChanged(newConfig);
		// Re-requesting portrait keeps the lock when the activity handles the configuration change
		// itself.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_generic_menu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rv;
	    switch (item.getItemId()) {
	        case R.id.about:
	            // create an about dialog
	            DialogFragment aboutFrag = CommonFrags.AboutDialogFragment.newInstance(R.string.play_label, this);
	            aboutFrag.show(getSupportFragmentManager(), "dialog");
	                
	            rv = true;
	            break;
	        case R.id.help:
	            // create a help dialog
	            DialogFragment helpFrag = CommonFrags.HelpDialogFragment.newInstance(R.string.play_label, this);
	            helpFrag.show(getSupportFragmentManager(), "dialog");
	                
	            rv = true;
	            break;
	        default:
	            rv = super.onOptionsItemSelected(item);
	    }
	    return rv;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
