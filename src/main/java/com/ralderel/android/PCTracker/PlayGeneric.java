/*
 * Play screen for one player. It reads the int "_id" extra, fetches the player to fill the name
 * header, and places a PlayerDnd4e.Play fragment for that id in the playerdetails container. A
 * banner ad and an about/help options menu are shown as well. View clicks that reach this
 * activity's onClick are forwarded to the fragment. The database helper is opened in onCreate and
 * closed in onDestroy.
 */
package com.ralderel.android.PCTracker;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class PlayGeneric extends FragmentActivity {
	
	private Fragment newFragment;
	private Long mRowId;
	private DatabaseAdapter dbHelper;
	private AdView adView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playgeneric);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Set up database for retreiving player data
        dbHelper = new DatabaseAdapter(this);
        dbHelper.open();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// getInt returns 0 if "_id" is missing or was not put as an int, so mRowId becomes 0
        	// in those cases. It stays null only when the intent has no extras at all.
        	mRowId = (long) extras.getInt("_id");
        }
    	TextView mNameText = (TextView) findViewById(R.id.playerName);
    	if (mRowId!=null) {
          Cursor playerCursor = dbHelper.fetchPlayer(mRowId);
          startManagingCursor(playerCursor);
          // When no player has that id, the header says so and mRowId is set to 0, and 0 is what
          // the fragment receives.
          if (playerCursor.getCount() == 0){
          	mNameText.setText("Player not Found");
          	mRowId = 0L;
          } else {
          	mNameText.setText(playerCursor.getString(
                      playerCursor.getColumnIndexOrThrow("name")));
          	playerCursor.getInt(
                    playerCursor.getColumnIndexOrThrow("player_type"));
          }
    	}

    	// A new fragment is built on every onCreate, and replace ensures the container holds only
    	// this one.
    	newFragment = new PlayerDnd4e.Play(mRowId);
    	FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

    	// Replace whatever is in the fragment_container view with this fragment
    	ft.replace(R.id.playerdetails, newFragment);

    	// Commit the transaction
    	ft.commit();
			
    	//Ads
      AdRequest adRequest = new AdRequest();
			
			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); // publisher id
			// The listener only logs ad results under "PC"; a failed ad leaves the rest of the
			// screen unchanged.
			AdListener listener = new AdListener() {
				@Override
				public void onDismissScreen(Ad ad) {
				}

				@Override
				public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
					Log.i("PC", "Ad failed: "+ad.toString()+error.toString());
				}

				@Override
				public void onLeaveApplication(Ad ad) {
				}

				@Override
				public void onPresentScreen(Ad ad) {
				}

				@Override
				public void onReceiveAd(Ad ad) {
					Log.i("PC", "Ad received: "+ad.toString());
				}
			};
			adView.setAdListener(listener);
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
			layout.addView(adView);
			adView.loadAd(adRequest);
    }

  	@Override
  	public void onConfigurationChanged(Configuration	newConfig){
  	       super.onConfigurationChanged(newConfig);
  	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  	}

  	@Override
  	protected void onDestroy() {
  		super.onDestroy();
  		// The player cursor is managed by the activity, so only the helper needs closing here.
  		dbHelper.close();
  	}
    
    
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
		   MenuInflater inflater = getMenuInflater();
		   inflater.inflate(R.menu.play_generic_menu, menu);
		   return true;
		}
		   
		   @Override
		   public boolean onOptionsItemSelected(MenuItem item) {
		       // Handle item selection
			     DialogFragment newFragment; 
		       // About and help are shown as dialogs tagged "dialog"; other items go to the
		       // superclass.
		       switch (item.getItemId()) {
		           case R.id.about:
		           	newFragment = CommonFrags.AboutDialogFragment.newInstance(
		   					R.string.play_label, this);
		   		    newFragment.show(getSupportFragmentManager(), "dialog");
		           	return true;
		           case R.id.help:
		           	newFragment = CommonFrags.HelpDialogFragment.newInstance(
		   					R.string.play_label, this);
		   		    newFragment.show(getSupportFragmentManager(), "dialog");
		           	return true;
		           default:
		           		return super.onOptionsItemSelected(item);
		       }
		   }

	  /**
	   * The cast holds because onCreate always assigns a PlayerDnd4e.Play to newFragment.
	   */
	  public void onClick(View v) {
			((PlayerDnd4e.Play) newFragment).onClick(v);
		}
	  

}
