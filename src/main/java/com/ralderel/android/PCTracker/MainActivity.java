/*
 * The app's home screen: three buttons route to creating, managing or playing a character, and a
 * banner ad sits below them. The options menu shows about and help dialogs. Choosing Play opens
 * PlayAlertDialogFragment, which lists the saved players and starts PlayGeneric with the chosen
 * id, or starts CreateGeneric when no player exists. That fragment keeps its database helper in a
 * static field. newInstance opens the helper, or onCreateDialog opens it for a restored dialog,
 * and it is closed when an item is picked or the fragment is destroyed.
 */
package com.ralderel.android.PCTracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends FragmentActivity
  implements View.OnClickListener {

	private AdView adView;

	@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    // Portrait is requested here, and onConfigurationChanged requests it again, so the layout is
    // only built for one orientation.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    View createButton = findViewById(R.id.create_button);
    // All three buttons share this activity as listener; onClick tells them apart by view id.
    createButton.setOnClickListener(this);

    View manageButton = findViewById(R.id.manage_button);
    manageButton.setOnClickListener(this);

    View playButton = findViewById(R.id.play_button);
    playButton.setOnClickListener(this);

    //Ads
    AdRequest adRequest = new AdRequest();
		
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); // publisher id
		// Only the received and failed callbacks do anything, and they just log under the tag
		// "PC"; ad failures do not affect the rest of the screen.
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
		
		// The ad view is added to the adLayout container from the main layout before the ad is
		// requested.
		LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);
		layout.addView(adView);
		adView.loadAd(adRequest);
  }
	
	@Override
	public void onConfigurationChanged(Configuration	newConfig){
	       super.onConfigurationChanged(newConfig);
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	/**
	 * Posts an ongoing notification under the fixed id 1, so a second call replaces the first
	 * rather than adding another. Tapping it starts MainActivity through a PendingIntent with
	 * request code 0.
	 */
	private void notify_luser() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager 	mNotificationManager = (NotificationManager)
				getSystemService( ns );
		int icon = R.drawable.ic_launcher;
		CharSequence 	tickerText = "Opening app";
		long 		when = System.currentTimeMillis ();
		Notification 	notification = new Notification (icon, tickerText, when );
		// FLAG_ONGOING_EVENT keeps the notification in place when the user clears notifications.
		notification.flags = Notification.FLAG_ONGOING_EVENT;

		Context context = getApplicationContext();

		CharSequence contentTitle = "RPG PC Tracker";
		CharSequence contentText = "Get back to the game";
		Intent notificationIntent = new Intent(this, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		final int notify_ID = 1; //id
		mNotificationManager.notify( notify_ID, notification);

	}

	@Override
	public void onClick(View v) {
  	Intent intent;
  	DialogFragment newFragment;
  	switch(v.getId()){
  	case R.id.create_button:
  		intent = new Intent(this, CreateGeneric.class);
  		startActivity(intent);
  		break;
  	case R.id.manage_button:
  		intent = new Intent(this, Manage.class);
  		startActivity(intent);
  		break;
  	// newInstance opens the database helper before the dialog is shown; the dialog is added under
  	// the tag "dialog".
  	case R.id.play_button:
  		// Create the fragment and show it as a dialog.
  		newFragment = PlayAlertDialogFragment.newInstance(
  				 R.string.play_alert_dialog_label, this);
          newFragment.show(getSupportFragmentManager(), "dialog");
  		break;
  	default:
  		break;
  	}
   	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.mainactivity_menu, menu);
	    return true;
	}

	/* Handles item selections */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		DialogFragment newFragment; 
	    // About and help return true to consume the selection; any other item goes to the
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
	    }
	    return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Dialog listing every saved player by name. Picking one starts PlayGeneric with that player's
	 * id, and picking the "Create New" fallback starts CreateGeneric.
	 */
	public static class PlayAlertDialogFragment extends DialogFragment {

  	/**
  	 * This field is static, so every instance shares one helper. Each newInstance call, and each
  	 * restored dialog, replaces it.
  	 */
  	static DatabaseAdapter dbHelper;
  	/**
  	 * The title is stored under "title" in the arguments, but onCreateDialog sets its title from
  	 * R.string.choose_character_label and never reads it.
  	 */
  	public static PlayAlertDialogFragment newInstance(int title, Context c) {
  		// The helper is opened here. A dialog that the system restores gets no newInstance call,
  		// so onCreateDialog opens one for it.
  		dbHelper = new DatabaseAdapter(c);
  		dbHelper.open();
  		PlayAlertDialogFragment frag = new PlayAlertDialogFragment();
  		Bundle args = new Bundle();
          args.putInt("title", title);
          frag.setArguments(args);
          return frag;
  	}
   
  	@Override
  	public Dialog onCreateDialog(Bundle savedInstanceState) {
  		if (savedInstanceState != null) {
  			dbHelper = new DatabaseAdapter(getActivity());
  			dbHelper.open();
  		}
  		Cursor charCursor = dbHelper.fetchAllPlayers();
  		CharSequence[] items;
  		final Integer[] ids;
  		// A non-empty cursor fills two parallel arrays, so list position i shows items[i] and maps
  		// to ids[i]. For example, rows with _id 3 and 7 give ids {3, 7}.
  		if (charCursor.getCount() > 0){
  			ids = new Integer[charCursor.getCount()];
  			items = new CharSequence[charCursor.getCount()];
  			if (charCursor != null) {
          if (charCursor.moveToFirst()) {
              for (int i = 0; i < items.length; i++) {
              	int columnIndex = charCursor.getColumnIndexOrThrow("_id");
              	String idstr = charCursor.getString(columnIndex);
  	            // _id is read as text and parsed, so a value that is not an integer throws
  	            // NumberFormatException here.
  	            int id = Integer.parseInt(idstr);
  	            ids[i] = id;
                columnIndex = charCursor.getColumnIndexOrThrow("name");
                items[i] = charCursor.getString(columnIndex);
                charCursor.moveToNext();
              }
          }
  			}			
  		} else {
  			// With no players the list gets one "Create New" entry with id -1, which the click
  			// handler sends to CreateGeneric because -1 is not above 0.
  			items = new CharSequence[1];
  			ids = new Integer[1];
  			items[0] = "Create New";
  			ids[0] = -1;
  		}
        // The cursor can be closed here because the arrays already hold the strings and ids the
        // listener needs.
        charCursor.close(); 
  		
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.choose_character_label);
      // A checked index of -1 starts with nothing selected, and a single tap acts at once; there
      // is no confirm button.
      builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) {
          	Intent i;
            	// The id is put as an Integer extra, which matches PlayGeneric reading "_id" with
            	// getInt.
            	if (ids[item]>0){
		      			i = new Intent(getActivity(), PlayGeneric.class);
		      			i.putExtra("_id", ids[item]);
            	}
            	else {
		      			i = new Intent(getActivity(), CreateGeneric.class);            		
            	}
              startActivity(i);
              // The helper is closed before dismissing; onDestroy closes it again through the same
              // static field.
              dbHelper.close();
              dismiss();
          }
      });

      AlertDialog alert = builder.create();    
      return alert;

		}
  	
  	@Override
      public void onDestroy() {
          super.onDestroy();
          // The null check covers a fragment destroyed before any helper was assigned.
          if (dbHelper != null){
              dbHelper.close();
          }
      }
	}
	
	@Override
	public void onDestroy() {
		// The ad view is destroyed before super.onDestroy so it can release its resources while
		// the activity still exists.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
