/*
 * Lets the user pick a player type from a spinner and swaps the matching creation form into the
 * playerdetails container below it. The spinner is filled from Player.types. Each selection goes
 * through onItemSelected, which chooses a fragment by position, sets where focus moves after the
 * description field, and replaces the current form. Portrait orientation is requested both in
 * onCreate and on every configuration change. The options menu opens about and help dialogs.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

public class CreateGeneric extends FragmentActivity implements AdapterView.OnItemSelectedListener {

	private DatabaseAdapter dbHelper;
	String[] items = {"D&D 4e", "Eclipse Phase"};
	private EditText description;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creategeneric);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		description = (EditText)findViewById(R.id.playerDescription);

		 // Spinner Drop down elements
		Spinner spin = (Spinner) this.findViewById(R.id.playerType);
		// The adapter reads Player.types, so spinner positions follow that array's order, and
		// onItemSelected relies on that order to pick a form.
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,Player.types);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(aa); //this is the ArrayAdapter we created
		 
    
		// The listener is attached last, after the description field has been looked up, because
		// onItemSelected uses that field.
		spin.setOnItemSelectedListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Call super before
		super.onConfigurationChanged(newConfig);
		// Requesting portrait again keeps the lock in place when a configuration change is
		// delivered to this activity instead of recreating it.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		Fragment newFragment;
		
		// Only position 1 is matched; position 0 and any other index fall to the default. For
		// example, an index of 2 would still show the D&D 4e form.
		switch(position){
		case 1:
			//Eclipse Phase
			newFragment = new PlayerComingSoon.Create();
			description.setNextFocusDownId(View.NO_ID);
			break;
		default:
			//4e
			newFragment = new PlayerDnd4e.Create();
			// This focus link is set only for the 4e form. Choosing position 1 afterwards drops it.
			description.setNextFocusDownId(R.id.ac_value);
		}
		
		//Now switch out the detail fragment.
	    ft.replace(R.id.playerdetails, newFragment);
	    // replace removes the fragment already in the container, so repeated selections swap forms
	    // instead of stacking them.
	    ft.commit();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//DO nothing
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.create_generic_menu, menu);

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
	            // Unhandled items go to the superclass, and its result is returned.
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
