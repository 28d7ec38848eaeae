/*
 * Lists all saved players in rows built from manage_row, showing name, description and type. Each
 * row's edit, play and delete controls call the myClickHandler methods. Those methods find the
 * player by the name shown in the row and then act on its _id. The database helper is opened in
 * onCreate and closed in onDestroy. fillData re-queries and rebuilds the adapter after every
 * change and whenever a started activity returns a result.
 */
package com.ralderel.android.PCTracker;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class Manage extends ListActivity implements View.OnClickListener {

    /**
     * These request codes tell create and edit launches apart, but onActivityResult ignores them
     * and refreshes for either.
     */
    private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;

    /**
     * Id of the single context-menu item, placed just above Menu.FIRST.
     */
    private static final int DELETE_ID = Menu.FIRST + 1;
    private DatabaseAdapter dbHelper;

    private Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getListView().setDividerHeight(2);
        dbHelper = new DatabaseAdapter(this);
        dbHelper.open();
        fillData();
        // Registering the list means a long press on a row opens the delete context menu built
        // below.
        registerForContextMenu(getListView());
    }

		@Override
		public void onConfigurationChanged(Configuration	newConfig){
		       super.onConfigurationChanged(newConfig);
		       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		@Override
		public void onClick(View v) {
		}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.listmenu, menu);
        return true;
    }

    /**
     * Both this and onOptionsItemSelected send the insert item to createPlayer.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch(item.getItemId()) {
            case R.id.insert:
                createPlayer();
                return true;
        }

        return super.onMenuItemSelected(featureId, item);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.insert:
            createPlayer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void createPlayer() {
        Intent i = new Intent(this, CreateGeneric.class);
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent i = new Intent(this, CreateGeneric.class);
        // The adapter's row id, which comes from the _id column, is passed as a long extra to
        // CreateGeneric in edit mode.
        i.putExtra("_id", id);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The list is refreshed whatever the result code, so a cancelled edit also re-queries.
        fillData();
    }

    private void fillData() {
        // Get all of the players from the database and create the item list
    	cursor = dbHelper.fetchAllPlayers();
        startManagingCursor(cursor);

        // from and to pair up by position: name goes to playerName, description to
        // playerDescription, and type to playerType.
        String[] from = new String[] { "name","description","type" };
        int[] to = new int[] { R.id.playerName, R.id.playerDescription, R.id.playerType};

        // Now create a cursor adapter and set it to display using our row
        SimpleCursorAdapter players =
            new SimpleCursorAdapter(this, R.layout.manage_row, cursor, from, to);
        setListAdapter(players);
    }

    /**
     * The clicked view's parent is the row. Its first child layout's first TextView is taken to
     * hold the player name, and the player is looked up by that name. Here the text is passed
     * untrimmed, while the play and delete handlers trim it.
     */
    public void myClickHandlerEdit(View v) {
    	LinearLayout vwParentRow = (LinearLayout)v.getParent();
    	LinearLayout child = (LinearLayout) vwParentRow.getChildAt(0);
    	TextView grandchild = (TextView) child.getChildAt(0);
    	Cursor player = dbHelper.fetchPlayerId(grandchild.getText().toString());
      startManagingCursor(player);
    	String playerId = player.getString(player.getColumnIndexOrThrow("_id"));
    	// The id is parsed as an int and widened to long, so EditGeneric receives a long extra.
    	long id = Integer.parseInt(playerId);
    	// Launch the edit activity.
      Intent i = new Intent(Manage.this, EditGeneric.class);
      i.putExtra("_id", id);
      // A negative request code means Android returns no result, so onActivityResult and its
      // refresh do not run after editing.
      startActivityForResult(i, -1);
    }

    public void myClickHandlerPlay(View v) {
    	LinearLayout vwParentRow = (LinearLayout)v.getParent();
    	LinearLayout child = (LinearLayout) vwParentRow.getChildAt(0);
    	TextView grandchild = (TextView) child.getChildAt(0);
    	Cursor player = dbHelper.fetchPlayerId(grandchild.getText().toString().trim());
      startManagingCursor(player);
    	String playerId = player.getString(player.getColumnIndexOrThrow("_id"));
    	// Launch the play activity.
      Intent i = new Intent(this, PlayGeneric.class);
      // Play passes the id as an int extra, which is what PlayGeneric reads with getInt.
      i.putExtra("_id", Integer.parseInt(playerId));
    	startActivity(i);
    	// finish removes this list from the back stack, so Back from PlayGeneric does not return
    	// here.
    	finish();
    }

    /**
     * The name lookup and delete run only when the user confirms. Cancel has no listener and just
     * closes the dialog.
     */
    public void myClickHandlerDelete(final View v) {
    	new AlertDialog.Builder(this)
    	    .setIcon(android.R.drawable.ic_dialog_alert)
    	    .setTitle(R.string.delete_confirmation_title)
    	    .setMessage(R.string.delete_confirmation_msg)
    	    .setPositiveButton(R.string.alert_dialog_confirm, new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int which) {
    	        	LinearLayout vwParentRow = (LinearLayout)v.getParent();
    	        	LinearLayout child = (LinearLayout) vwParentRow.getChildAt(0);
    	        	TextView grandchild = (TextView) child.getChildAt(0);
    	        	Cursor player = dbHelper.fetchPlayerId(grandchild.getText().toString().trim());
    	        	startManagingCursor(player);
    	        	String playerId = player.getString(player.getColumnIndexOrThrow("_id"));
		    	        // After deleting, fillData rebuilds the list so the removed row
		    	        // disappears.
		    	        dbHelper.deleteDnd4ePlayer(Long.parseLong(playerId));
		    	        fillData();
    	        }
    	    })
    	    .setNegativeButton(R.string.alert_dialog_cancel, null)
    	    .show();
   }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, DELETE_ID, 0, R.string.menu_delete);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case DELETE_ID:
                // info.id is the adapter's id for the long-pressed row, which is the player's _id
                // column.
                AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
                dbHelper.deleteDnd4ePlayer(info.id);
                fillData();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null){
        	dbHelper.close();
        }
    }
}
